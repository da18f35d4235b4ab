/*
 * Stand-in for the TUTK IOTC/AV SDK: the cameras at the far end of its sessions, living in this JVM.
 * Every UID is a reachable camera except those listed (comma-separated) in the system property
 * iotc.offline.uids. A camera keeps its state per UID in memory, shared by all sessions to it.
 * An IO control request gets its reply (or replies) queued at once on the AV channel it was sent
 * on, for the next avRecvIOCtrl there. A channel whose stream was started (0x1FF video, 0x300
 * audio) delivers generated frames paced in real time: video 15 fps, audio G.711 A-law 8 kHz in
 * 40 ms frames. Channel 0 is the live view; PLAY_CHANNEL serves an SD-card recording after IO 794
 * PLAY_START. The camera's clock for its SD card is UTC: a recording's STimeDay holds its UTC time in its
 * fields, as the app reads it.
 */
package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class Camera {
    static final Object LOCK = new Object();
    static final int PLAY_CHANNEL = 2;
    private static final int LIVE = 0, PLAY = 1, TALK = 2;
    static final int AUDIO_MS = 40;
    private static final int FRAME_MS = 66, CLIP_MS = 60000, MAX_LAG_MS = 1000;
    private static final long DAY = 86400000L, EVENT_EVERY = 30 * 60000L;
    private static final int SD_TOTAL_MB = 30436, CLIP_MB = 8, EVENTS_PER_PACKET = 80;
    private static final String[] NEIGHBOUR_WIFI = {"TP-LINK_5F20", "ChinaNet-Home", "CMCC-8A3B"};

    private static final Map<String, Camera> CAMERAS = new HashMap<String, Camera>();
    /** UIDs of cameras that were connected or given a Wi-Fi, most recent first. */
    static final LinkedList<String> known = new LinkedList<String>();
    static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
    static final Map<Integer, Channel> channels = new HashMap<Integer, Channel>();

    static final class Session {
        String uid;
        int talkChannel = -1, servExits;
        /** The recording being played: its time (-1 when none), position (ms) at posAt, pause. */
        long playAt = -1, pos, posAt;
        boolean paused;
        int playReplyTo;
    }

    static final class Channel {
        final int avIndex, sid, kind;
        final Camera cam;
        final long t0 = System.currentTimeMillis();
        /** Replies: the IO type (4 bytes, little-endian) then the payload. */
        final ArrayDeque<byte[]> replies = new ArrayDeque<byte[]>();
        boolean video, audio;
        /** Stream position (ms) of the next video and audio frame. */
        long vNext, aNext;

        Channel(int avIndex, int sid, int kind, Camera cam) {
            this.avIndex = avIndex;
            this.sid = sid;
            this.kind = kind;
            this.cam = cam;
        }
    }

    final String uid;
    private String password = "12345678", ssid = "", wifiPassword = "";
    private byte wifiMode = 1, enctype, videoMode, environment, quality = 3;
    private int sensitivity = 50, recordType = 2, presets, beep = 1, otaStep;
    private boolean light = true, cruising;
    private int version = 0x01000206;
    private String otaVersion;
    /** The SD card holds the recordings made since then: a week when the camera is first seen. */
    private long formattedAt = (System.currentTimeMillis() / DAY - 7) * DAY;
    private final Map<String, Integer> image = new LinkedHashMap<String, Integer>();

    private Camera(String uid) {
        this.uid = uid;
        for (String k : new String[]{"brightness", "contrast", "saturation", "sharpness"})
            image.put(k, 128);
        image.put("bEnableWdr", 0);
    }

    static Camera of(String uid) {
        Camera c = CAMERAS.get(uid);
        if (c == null)
            CAMERAS.put(uid, c = new Camera(uid));
        return c;
    }

    static boolean offline(String uid) {
        for (String u : System.getProperty("iotc.offline.uids", "").split(","))
            if (u.trim().equalsIgnoreCase(uid))
                return true;
        return false;
    }

    static void remember(String uid) {
        known.remove(uid);
        known.addFirst(uid);
    }

    static int newSession() {
        synchronized (LOCK) {
            int sid = 0;
            while (sessions.containsKey(sid))
                sid++;
            sessions.put(sid, new Session());
            return sid;
        }
    }

    static int connect(String uid, int sid) {
        synchronized (LOCK) {
            Session s = sessions.get(sid);
            if (s == null)
                return IOTCAPIs.IOTC_ER_INVALID_SID;
            if (offline(uid))
                return IOTCAPIs.IOTC_ER_DEVICE_OFFLINE;
            s.uid = uid.toUpperCase();
            remember(s.uid);
            return sid;
        }
    }

    static void closeSession(int sid) {
        synchronized (LOCK) {
            sessions.remove(sid);
            for (Channel ch : new ArrayList<Channel>(channels.values()))
                if (ch.sid == sid)
                    channels.remove(ch.avIndex);
            LOCK.notifyAll();
        }
    }

    /** avClientStart: the camera serves channel 0, and PLAY_CHANNEL while a recording plays. */
    static int clientStart(int sid, String account, String password, int channel) {
        synchronized (LOCK) {
            Session s = sessions.get(sid);
            if (s == null || s.uid == null)
                return AVAPIs.AV_ER_INVALID_SID;
            if (offline(s.uid))
                return AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT;
            if (channel != 0 && (channel != PLAY_CHANNEL || s.playAt < 0))
                return AVAPIs.AV_ER_TIMEOUT;
            Camera c = of(s.uid);
            if (!"admin".equals(account) || !c.password.equals(password))
                return AVAPIs.AV_ER_WRONG_VIEWACCorPWD;
            return open(sid, channel == 0 ? LIVE : PLAY, c);
        }
    }

    /** avServStart: the camera connects to the phone's talk channel once told so by IO 848. */
    static int servStart(int sid, int channel, int timeoutSec) throws InterruptedException {
        synchronized (LOCK) {
            long end = System.currentTimeMillis() + timeoutSec * 1000L;
            Session s = sessions.get(sid);
            int exits = s == null ? 0 : s.servExits;
            while (s != null && s.uid != null && s.talkChannel != channel && s.servExits == exits && System.currentTimeMillis() < end) {
                LOCK.wait(Math.max(1, end - System.currentTimeMillis()));
                s = sessions.get(sid);
            }
            if (s == null || s.uid == null)
                return AVAPIs.AV_ER_INVALID_SID;
            if (s.servExits != exits)
                return AVAPIs.AV_ER_SERVER_EXIT;
            return s.talkChannel == channel ? open(sid, TALK, of(s.uid)) : AVAPIs.AV_ER_TIMEOUT;
        }
    }

    private static int open(int sid, int kind, Camera c) {
        int avIndex = 0;
        while (channels.containsKey(avIndex))
            avIndex++;
        channels.put(avIndex, new Channel(avIndex, sid, kind, c));
        return avIndex;
    }

    /** The channel of avIndex, or null when it is closed or its camera went offline. */
    static Channel channel(int avIndex) {
        Channel ch = channels.get(avIndex);
        return ch == null || offline(ch.cam.uid) ? null : ch;
    }

    static int error(int avIndex) {
        return channels.containsKey(avIndex) ? AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT : AVAPIs.AV_ER_INVALID_SID;
    }

    // ---------------- IO control ----------------

    private void reply(Channel ch, int type, byte[] data) {
        byte[] r = new byte[4 + data.length];
        System.arraycopy(Packet.le(4, type), 0, r, 0, 4);
        System.arraycopy(data, 0, r, 4, data.length);
        ch.replies.add(r);
        LOCK.notifyAll();
    }

    private static String text(byte[] q, int at, int max) {
        return CommApis.ByteToString(Arrays.copyOfRange(q, at, at + max));
    }

    /** Handles one request (q holds its bytes, zero-padded to at least 1024) sent on ch. */
    void handle(Channel ch, int type, byte[] q) {
        Session s = sessions.get(ch.sid);
        long now = System.currentTimeMillis();
        switch (type) {
            case 0x1FF:
                ch.video = true;
                ch.vNext = clock(ch, now);
                break;
            case 0x2FF:
                ch.video = false;
                break;
            case 0x300:
                ch.audio = true;
                ch.aNext = clock(ch, now);
                break;
            case 0x301:
                ch.audio = false;
                break;
            case 848:
                s.talkChannel = Packet.byteArrayToInt_Little(q, 0);
                LOCK.notifyAll();
                break;
            case 849:
                s.talkChannel = -1;
                break;
            case 784:
                recordType = Packet.byteArrayToInt_Little(q, 4);
                reply(ch, 785, Packet.le(8, 0));
                break;
            case 786:
                reply(ch, 787, Packet.le(8, 0, recordType));
                break;
            case 792:
                listEvents(ch, q, now);
                break;
            case 794:
                play(ch, s, q, now);
                break;
            case 800:
                quality = q[4];
                reply(ch, 801, Packet.le(8, 0));
                break;
            case 802:
                reply(ch, 803, Packet.le(8, 0, quality));
                break;
            case 804:
                sensitivity = Packet.byteArrayToInt_Little(q, 4);
                reply(ch, 805, Packet.le(8, 0));
                break;
            case 806:
                reply(ch, 807, Packet.le(8, 0, sensitivity));
                break;
            case 816:
                reply(ch, 817, deviceInfo(now));
                break;
            case 818: {
                boolean ok = text(q, 0, 32).equals(password) && text(q, 32, 32).length() > 0;
                if (ok)
                    password = text(q, 32, 32);
                reply(ch, 819, Packet.le(8, ok ? 0 : -1));
                break;
            }
            case 832:
                reply(ch, 833, wifiList());
                break;
            case 834:
                ssid = text(q, 0, 32);
                wifiPassword = text(q, 32, 32);
                wifiMode = q[64];
                enctype = q[65];
                remember(uid);
                reply(ch, 835, Packet.le(8, 0));
                break;
            case 836: {
                byte[] r = new byte[68];
                Packet.put(r, 0, 32, ssid.getBytes());
                Packet.put(r, 32, 32, wifiPassword.getBytes());
                r[64] = wifiMode;
                r[65] = enctype;
                r[66] = (byte) (ssid.isEmpty() ? 0 : 80);
                r[67] = (byte) (ssid.isEmpty() ? 0 : 1);
                reply(ch, 837, r);
                break;
            }
            case 864:
                environment = q[4];
                reply(ch, 865, Packet.le(8, 0));
                break;
            case 866:
                reply(ch, 867, Packet.le(8, 0, environment));
                break;
            case 880:
                videoMode = q[4];
                reply(ch, 881, Packet.le(8, 0));
                break;
            case 882:
                reply(ch, 883, Packet.le(8, 0, videoMode));
                break;
            case 1500:
                extended(q, now);
                break;
            case 1502: {
                StringBuilder detail = new StringBuilder();
                for (Map.Entry<String, Integer> e : image.entrySet())
                    detail.append(e.getKey()).append('=').append(e.getValue()).append(';');
                reply(ch, 1504, Arrays.copyOf(detail.append("EOF").toString().getBytes(), detail.length() + 1));
                break;
            }
            case 1505:
                otaVersion = text(q, 0, 32);
                otaStep = 0;
                reply(ch, 1506, Packet.le(4, 0));
                break;
            case 1507:
                reply(ch, 1508, Packet.le(4, otaVersion == null ? 1 : 0));
                break;
            case 1509:
                // The download ends on the second status query: 1 downloading, 0 done, 2 none.
                if (otaVersion != null && otaStep < 2)
                    otaStep++;
                reply(ch, 1510, Packet.le(4, otaVersion == null ? 2 : otaStep < 2 ? 1 : 0));
                break;
            case 1511:
                if (otaVersion != null && otaStep == 2)
                    otaStep = 3;
                reply(ch, 1512, Packet.le(4, otaStep >= 3 ? 0 : 1));
                break;
            case 1513:
                // The install ends on the second status query after 1511: 1 installing, 0 done.
                if (otaVersion != null && otaStep >= 3 && ++otaStep == 5) {
                    version = versionOf(otaVersion);
                    otaVersion = null;
                }
                reply(ch, 1514, Packet.le(4, otaVersion != null && otaStep >= 3 ? 1 : 0));
                break;
            case 1618: // the upload switch has no query, so the camera only acknowledges it
                reply(ch, 1619, Packet.le(4, 0));
                break;
            case 1620:
                reply(ch, 1621, ptz(Packet.byteArrayToInt_Little(q, 4), Packet.byteArrayToInt_Little(q, 8), Packet.byteArrayToInt_Little(q, 12)));
                break;
            case 1622:
                if (Packet.byteArrayToInt_Little(q, 4) == 1)
                    light = Packet.byteArrayToInt_Little(q, 8) != 0;
                reply(ch, 1623, Packet.le(4, light ? 1 : 9));
                break;
            case 1624: {
                int t = Packet.byteArrayToInt_Little(q, 4);
                if (t == 1)
                    beep = q[12];
                reply(ch, 1625, Packet.le(16, 0, t, 0, beep));
                break;
            }
            default:
                break;
        }
    }

    /** DeviceInfoResp: model[16] "M#T#S", vendor[16], version, channel, total MB, free MB, reserved[8]. */
    private byte[] deviceInfo(long now) {
        int used = (int) Math.min(SD_TOTAL_MB, (now - formattedAt) / EVENT_EVERY * CLIP_MB);
        byte[] r = Packet.le(56, 0, 0, 0, 0, 0, 0, 0, 0, version, 1, SD_TOTAL_MB, SD_TOTAL_MB - used);
        Packet.put(r, 0, 16, "PSH_H_V1.1#5#1".getBytes());
        Packet.put(r, 16, 16, "PB-IPC".getBytes());
        return r;
    }

    /** "a.b.c.d" as the version int the device info carries (a in the high byte). */
    private static int versionOf(String v) {
        String[] p = v.split("\\D+");
        int r = 0;
        for (int i = 0; i < 4; i++)
            r = r << 8 | (i < p.length && !p[i].isEmpty() ? Integer.parseInt(p[i]) & 0xFF : 0);
        return r;
    }

    /** ListWifiApResp: count, then 36-byte records {ssid[32], mode, enctype, signal, status}. */
    private byte[] wifiList() {
        List<String> names = new ArrayList<String>(Arrays.asList(NEIGHBOUR_WIFI));
        if (!ssid.isEmpty() && !names.contains(ssid))
            names.add(0, ssid);
        byte[] r = Packet.le(4 + 36 * names.size(), names.size());
        for (int i = 0; i < names.size(); i++) {
            int at = 4 + 36 * i;
            Packet.put(r, at, 32, names.get(i).getBytes());
            r[at + 32] = 1;
            r[at + 33] = names.get(i).equals(ssid) ? enctype : 6;
            r[at + 34] = (byte) (90 - 15 * i);
            r[at + 35] = (byte) (names.get(i).equals(ssid) ? 1 : 0);
        }
        return r;
    }

    /**
     * The recordings on the SD card between the request's start and end (UTC): one motion
     * event every 30 minutes, the day's first at midnight, the others at a minute and second drawn
     * from the date, made after the last format and not in the future. Replies {channel, total, index, endflag, count, reserved} and 12-byte
     * events {STimeDay, event, status, reserved[2]}, up to 80 per packet.
     */
    private void listEvents(Channel ch, byte[] q, long now) {
        long start = AVIOCTRLDEFs.STimeDay.millis(q, 4), end = AVIOCTRLDEFs.STimeDay.millis(q, 12);
        List<Long> times = new ArrayList<Long>();
        if (q[20] == AVIOCTRLDEFs.AVIOCTRL_EVENT_ALL || q[20] == AVIOCTRLDEFs.AVIOCTRL_EVENT_MOTIONDECT)
            for (long slot = start / EVENT_EVERY * EVENT_EVERY; slot <= end; slot += EVENT_EVERY) {
                long day = slot / DAY, k = slot % DAY / EVENT_EVERY;
                long t = slot + (day * 31 + 17) * k % 20 * 60000 + (day + 7) * k % 60 * 1000;
                if (t >= start && t <= end && t >= formattedAt && t <= now)
                    times.add(t);
            }
        int packets = Math.max(1, (times.size() + EVENTS_PER_PACKET - 1) / EVENTS_PER_PACKET);
        for (int p = 0; p < packets; p++) {
            int count = Math.min(EVENTS_PER_PACKET, times.size() - p * EVENTS_PER_PACKET);
            byte[] r = Packet.le(12 + 12 * count, 0, times.size());
            r[8] = (byte) p;
            r[9] = (byte) (p == packets - 1 ? 1 : 0);
            r[10] = (byte) count;
            for (int i = 0; i < count; i++) {
                System.arraycopy(AVIOCTRLDEFs.STimeDay.of(times.get(p * EVENTS_PER_PACKET + i)), 0, r, 12 + 12 * i, 8);
                r[20 + 12 * i] = AVIOCTRLDEFs.AVIOCTRL_EVENT_MOTIONDECT;
            }
            reply(ch, 793, r);
        }
    }

    /**
     * IO 794. START answers the channel (PLAY_CHANNEL) that serves the recording at the given
     * time, or -1 when the card has none then. PAUSE pauses; sent again it resumes and is answered
     * as START. SEEKTIME moves to param seconds into the recording. Replies {command, result}.
     */
    private void play(Channel ch, Session s, byte[] q, long now) {
        int command = Packet.byteArrayToInt_Little(q, 4), result = 0;
        if (command == AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START) {
            long at = AVIOCTRLDEFs.STimeDay.millis(q, 12);
            result = at < formattedAt || at > now ? -1 : PLAY_CHANNEL;
            if (result >= 0) {
                s.playAt = at;
                s.pos = 0;
                s.posAt = now;
                s.paused = false;
                s.playReplyTo = ch.avIndex;
                rewind(ch.sid, 0);
            }
        } else if (command == AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE) {
            if (s.playAt < 0) {
                result = -1;
            } else if (s.paused) {
                s.paused = false;
                s.posAt = now;
                command = AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START;
                result = PLAY_CHANNEL;
            } else {
                s.pos = clock(s, now);
                s.paused = true;
            }
        } else if (command == AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP) {
            s.playAt = -1;
        } else if (command == AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_SEEKTIME && s.playAt >= 0) {
            s.pos = Packet.byteArrayToInt_Little(q, 8) * 1000L;
            s.posAt = now;
            rewind(ch.sid, s.pos);
        }
        reply(ch, 795, Packet.le(8, command, result));
    }

    /** Moves the session's open playback channels to position pos of the recording. */
    private static void rewind(int sid, long pos) {
        for (Channel c : channels.values())
            if (c.sid == sid && c.kind == PLAY)
                c.vNext = c.aNext = pos;
    }

    /** IO 1500 private packets: sensor values ("name=value") and the SD card format. */
    private void extended(byte[] q, long now) {
        if (q[0] != AVIOCTRLDEFs.RC_EXTEND)
            return; // e.g. the phone's time (0x0a): the stand-in camera runs on the host clock
        int ex = Packet.byteArrayToInt_Little(q, 4);
        if (q[1] == AVIOCTRLDEFs.RC_EX_STORAGE && ex == AVIOCTRLDEFs.EX_STORAGE_FORMAT) {
            formattedAt = now;
        } else if (q[1] == AVIOCTRLDEFs.RC_EX_SENSOR && ex == AVIOCTRLDEFs.EX_SENSOR_SAVE) {
            String kv = text(q, 20, q.length - 20);
            int eq = kv.indexOf('='), e = eq + 1;
            while (e > 0 && e < kv.length() && Character.isDigit(kv.charAt(e)))
                e++;
            if (eq > 0 && e > eq + 1 && image.containsKey(kv.substring(0, eq)))
                image.put(kv.substring(0, eq), Integer.parseInt(kv.substring(eq + 1, e)));
        }
    }

    /**
     * IO 1620 answered {channel, ioType, result, preset bitmap}: result 0 done, -1 failed,
     * 3 cruising (a turn is refused), 4 resetting, 5 turning to the preset.
     */
    private byte[] ptz(int op, int p1, int p2) {
        int result = 0, bit = p2 >= 1 && p2 <= 6 ? 1 << (p2 - 1) : 0;
        if (op == 1) {
            result = cruising ? 3 : 0;
        } else if (op == 2) {
            cruising = false;
            result = 4;
        } else if (op == 3) {
            cruising = p2 == 1 && presets != 0;
            result = p2 == 1 && presets == 0 ? -1 : 0;
        } else if (op == 4) {
            if (bit == 0)
                result = -1;
            else if (p1 == 0)
                presets |= bit;
            else if (p1 == 2)
                presets &= ~bit;
            else
                result = (presets & bit) != 0 ? 5 : -1;
        }
        byte[] r = Packet.le(12, 0, op);
        r[8] = (byte) result;
        r[9] = (byte) presets;
        return r;
    }

    // ---------------- frames ----------------

    private static long clock(Session s, long now) {
        return s.paused ? s.pos : s.pos + now - s.posAt;
    }

    /** The stream position now: time since the live channel opened, or the recording's position. */
    static long clock(Channel ch, long now) {
        return ch.kind == PLAY ? clock(sessions.get(ch.sid), now) : now - ch.t0;
    }

    /** Whether a frame at stream position next is due; after the recording's end sends END once. */
    static boolean due(Channel ch, long next, long now) {
        Session s = sessions.get(ch.sid);
        if (ch.kind == PLAY && (s.playAt < 0 || next >= CLIP_MS)) {
            Channel live = channels.get(s.playReplyTo);
            if (s.playAt >= 0 && live != null)
                ch.cam.reply(live, 795, Packet.le(8, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END, 0));
            s.playAt = -1;
            return false;
        }
        return next <= clock(ch, now);
    }

    /** The next video frame of ch (its stream position in ch.vNext), info written into info. */
    static byte[] videoFrame(Channel ch, byte[] info, long now) {
        long p = clock(ch, now);
        if (p - ch.vNext > MAX_LAG_MS)
            ch.vNext = p - p % FRAME_MS;
        Camera c = ch.cam;
        int w = c.quality == 1 || c.quality == 2 ? 1280 : c.quality == 3 ? 720 : 352;
        int h = w == 1280 ? 720 : w == 720 ? 480 : 288;
        Session s = sessions.get(ch.sid);
        int seed = ch.kind == PLAY ? (int) (s.playAt / 1000) : c.uid.hashCode();
        int flags = c.videoMode & 3 | (c.environment == 3 ? 4 : 0);
        frameInfo(info, 78, 1, ch.kind == PLAY ? s.playAt + ch.vNext : ch.t0 + ch.vNext);
        byte[] frame = ByteBuffer.allocate(18).put(new byte[]{0, 0, 0, 1, 0x65}).putShort((short) w).putShort((short) h)
                .putInt(seed).putInt((int) (ch.vNext / FRAME_MS)).put((byte) flags).array();
        ch.vNext += FRAME_MS;
        return frame;
    }

    /** Audio frames buffered on ch now (at most a second's worth is kept). */
    static int audioFrames(Channel ch, long now) {
        long p = clock(ch, now);
        if (p - ch.aNext > MAX_LAG_MS)
            ch.aNext = p - MAX_LAG_MS;
        if (!due(ch, ch.aNext, now))
            return 0;
        return (int) ((Math.min(p, ch.kind == PLAY ? CLIP_MS - 1 : p) - ch.aNext) / AUDIO_MS) + 1;
    }

    /** The next audio frame: 40 ms of a soft 440 Hz tone, G.711 A-law. */
    static byte[] audioFrame(Channel ch, byte[] info) {
        frameInfo(info, 0x8A, 2, (ch.kind == PLAY ? sessions.get(ch.sid).playAt : ch.t0) + ch.aNext);
        byte[] a = new byte[AUDIO_MS * 8];
        for (int i = 0; i < a.length; i++)
            a[i] = alaw((int) (1000 * Math.sin((ch.aNext * 8 + i) * 2 * Math.PI * 440 / 8000)));
        ch.aNext += AUDIO_MS;
        return a;
    }

    /** FRAMEINFO_t: codec id (short), flags, camera index, online count, reserved, timestamp (ms). */
    private static void frameInfo(byte[] info, int codec, int flags, long timestamp) {
        byte[] f = Packet.le(16, codec | flags << 16, 1, 0, (int) timestamp);
        if (info != null)
            System.arraycopy(f, 0, info, 0, Math.min(16, info.length));
    }

    private static byte alaw(int pcm) {
        int mask = 0xD5, v = pcm >> 3, seg = 0;
        if (v < 0) {
            mask = 0x55;
            v = -v - 1;
        }
        while (seg < 8 && v > (0x20 << seg) - 1)
            seg++;
        if (seg == 8)
            return (byte) (0x7F ^ mask);
        return (byte) ((seg << 4 | (seg < 2 ? v >> 1 : v >> seg) & 0xF) ^ mask);
    }
}
