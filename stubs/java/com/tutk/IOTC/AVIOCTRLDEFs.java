/*
 * Stand-in for the TUTK IOTC SDK's AVIOCTRLDEFs as this app modified it: the IO control structures
 * and their byte layouts (ints little-endian). The Req classes build the request bytes that the
 * stand-in camera (Camera) reads; the Resp classes are filled by the app's ReceiveTask from the
 * replies, whose layouts Camera writes to match.
 */
package com.tutk.IOTC;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Defines the IO control type codes and the byte layouts of the camera's IO control messages:
 * static builders return each request's bytes, and the inner response classes are plain fields for
 * the app to fill from replies. Most request builders give Packet.le a total size and a few int
 * fields, while the password, Wi-Fi, event-list, beep and OTA builders copy strings or byte arrays
 * into fixed-width slots. STimeDay converts between UTC milliseconds and the 8-byte date, with the
 * weekday at byte 4. SAvEvent sorts recordings by a single number of seconds built from the year
 * down to the second.
 */
public class AVIOCTRLDEFs {

    public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 0x331;

    public static final int AVIOCTRL_VIDEOMODE_NORMAL = 0;
    public static final int AVIOCTRL_VIDEOMODE_FLIP = 1;
    public static final int AVIOCTRL_VIDEOMODE_MIRROR = 2;
    public static final int AVIOCTRL_VIDEOMODE_FLIP_MIRROR = 3;

    public static final int AVIOCTRL_RECORD_PLAY_PAUSE = 0;
    public static final int AVIOCTRL_RECORD_PLAY_STOP = 1;
    public static final int AVIOCTRL_RECORD_PLAY_STEPFORWARD = 2;
    public static final int AVIOCTRL_RECORD_PLAY_STEPBACKWARD = 3;
    public static final int AVIOCTRL_RECORD_PLAY_SEEKTIME = 6;
    public static final int AVIOCTRL_RECORD_PLAY_END = 7;
    public static final int AVIOCTRL_RECORD_PLAY_START = 0x10;

    public static final int AVIOCTRL_EVENT_ALL = 0;
    public static final int AVIOCTRL_EVENT_MOTIONDECT = 1;

    /*
     * IO 1500 private packets: TagPacket {rc, rcEx, 0x7f, length} then TagExtend {exCommand (int),
     * 12 bytes of 0x7f} then the data, so the data starts at byte 20 (the layout that
     * ControlTask.upLoadAvSet writes by hand: 6, 1, 127, length, 4, 0, 0, 0, ...).
     */
    public static final byte RC_EXTEND = 6;
    public static final byte RC_EX_SENSOR = 1;
    public static final byte RC_EX_STORAGE = 2;
    public static final int EX_SENSOR_SAVE = 4;
    public static final int EX_STORAGE_FORMAT = 1;

    /** 8 bytes: year (short), month 1-12, day, weekday, hour, minute, second (UTC). */
    public static class STimeDay {
        public short year;
        public byte month, day, hour, minute, second;

        public STimeDay(byte[] b) {
            year = (short) ((b[0] & 0xFF) | b[1] << 8);
            month = b[2];
            day = b[3];
            hour = b[5];
            minute = b[6];
            second = b[7];
        }

        public static byte[] parseContent(STimeDay t) {
            return new byte[]{(byte) t.year, (byte) (t.year >> 8), t.month, t.day, 0, t.hour, t.minute, t.second};
        }

        static byte[] of(long utcMillis) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTimeInMillis(utcMillis);
            int y = c.get(Calendar.YEAR);
            return new byte[]{(byte) y, (byte) (y >> 8), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                    (byte) (c.get(Calendar.DAY_OF_WEEK) - 1), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
        }

        static long millis(byte[] b, int at) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.clear();
            c.set((b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8, b[at + 2] - 1, b[at + 3], b[at + 5], b[at + 6], b[at + 7]);
            return c.getTimeInMillis();
        }
    }

    /** One recording on the SD card; ordered by time, equal when time and event type are. */
    public static class SAvEvent implements Comparable<SAvEvent> {
        public STimeDay utctime;
        public byte event;
        public byte status;

        private long key() {
            return ((((utctime.year * 13L + utctime.month) * 32 + utctime.day) * 24 + utctime.hour) * 60 + utctime.minute) * 60 + utctime.second;
        }

        @Override
        public int compareTo(SAvEvent o) {
            return Long.compare(key(), o.key());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SAvEvent && ((SAvEvent) o).key() == key() && ((SAvEvent) o).event == event;
        }

        @Override
        public int hashCode() {
            return (int) key() * 31 + event;
        }
    }

    public static class SWifiAp {
        public byte[] ssid;
        public byte mode, enctype, signal, status;
    }

    // ---------------- requests ----------------

    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlListWifiApReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlGetWifiReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** {channel, reserved[4]} for every Get...Req that takes a channel. */
    public static class SMsgAVIoctrlGetVideoModeReq {
        public static byte[] parseContent(int channel) {
            return Packet.le(8, channel);
        }
    }

    public static class SMsgAVIoctrlGetEnvironmentReq {
        public static byte[] parseContent(int channel) {
            return Packet.le(8, channel);
        }
    }

    public static class SMsgAVIoctrlGetMotionDetectReq {
        public static byte[] parseContent(int channel) {
            return Packet.le(8, channel);
        }
    }

    public static class SMsgAVIoctrlGetRecordReq {
        public static byte[] parseContent(int channel) {
            return Packet.le(8, channel);
        }
    }

    public static class SMsgAVIoctrlGetStreamCtrlReq {
        public static byte[] parseContent(int channel) {
            return Packet.le(8, channel);
        }
    }

    /** {channel, mode (byte), reserved[3]} */
    public static class SMsgAVIoctrlSetVideoModeReq {
        public static byte[] parseContent(int channel, byte mode) {
            return Packet.le(8, channel, mode & 0xFF);
        }
    }

    public static class SMsgAVIoctrlSetEnvironmentReq {
        public static byte[] parseContent(int channel, byte mode) {
            return Packet.le(8, channel, mode & 0xFF);
        }
    }

    /** {channel, sensitivity 0-100 (0 = off)} */
    public static class SMsgAVIoctrlSetMotionDetectReq {
        public static byte[] parseContent(int channel, int sensitivity) {
            return Packet.le(8, channel, sensitivity);
        }
    }

    /** {channel, recordType (1 full time, 2 motion)} */
    public static class SMsgAVIoctrlSetRecordReq {
        public static byte[] parseContent(int channel, int recordType) {
            return Packet.le(8, channel, recordType);
        }
    }

    /** {channel, quality (byte), reserved[3]} */
    public static class SMsgAVIoctrlSetStreamCtrlReq {
        public static byte[] parseContent(byte channel, byte quality) {
            return Packet.le(8, channel, quality & 0xFF);
        }
    }

    /** {oldpasswd[32], newpasswd[32]} */
    public static class SMsgAVIoctrlSetPasswdReq {
        public static byte[] parseContent(String oldPwd, String newPwd) {
            byte[] b = new byte[64];
            Packet.put(b, 0, 32, oldPwd.getBytes());
            Packet.put(b, 32, 32, newPwd.getBytes());
            return b;
        }
    }

    /** {ssid[32], password[32], mode, enctype, reserved[10]} */
    public static class SMsgAVIoctrlSetWifiReq {
        public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
            byte[] b = new byte[76];
            Packet.put(b, 0, 32, ssid);
            Packet.put(b, 32, 32, password);
            b[64] = mode;
            b[65] = enctype;
            return b;
        }
    }

    /** {channel, start (STimeDay), end (STimeDay), event, status, reserved[2]}; times in UTC. */
    public static class SMsgAVIoctrlListEventReq {
        public static byte[] parseConent(int channel, long startUtcMillis, long endUtcMillis, byte event, byte status) {
            byte[] b = Packet.le(24, channel);
            System.arraycopy(STimeDay.of(startUtcMillis), 0, b, 4, 8);
            System.arraycopy(STimeDay.of(endUtcMillis), 0, b, 12, 8);
            b[20] = event;
            b[21] = status;
            return b;
        }
    }

    /** {channel, command, param, the event's time (STimeDay), reserved[4]} */
    public static class SMsgAVIoctrlPlayRecord {
        public static byte[] parseContent(int channel, int command, int param, byte[] time) {
            byte[] b = Packet.le(24, channel, command, param);
            System.arraycopy(time, 0, b, 12, 8);
            return b;
        }
    }

    /** Indicator light (IO 1622): {channel, 1 = set / 2 = get, on (1) or off (0)}. */
    public static class SMsgMIO {
        public static byte[] parseContent(int channel, int on) {
            return Packet.le(12, channel, 1, on);
        }

        public static byte[] parseContent2(int channel) {
            return Packet.le(12, channel, 2);
        }
    }

    /**
     * Pan-tilt (IO 1620): {channel, ioType, p1, p2, p3}. ioType 1 turn (p1 = direction), 2 reset,
     * 3 cruise (p2 = 1 start / 0 stop, p3 = time), 4 preset (p1 = 0 save, 1 go to, 2 remove;
     * p2 = preset 1-6), 6 get the presets.
     */
    public static class SMsgMptz {
        public static byte[] parseContentTurn(int channel, int ioType, int direction) {
            return Packet.le(20, channel, ioType, direction);
        }

        public static byte[] parseContentReset(int channel, int ioType, int reset) {
            return Packet.le(20, channel, ioType, reset);
        }

        public static byte[] parseContentPre(int channel, int ioType, int state, int preset) {
            return Packet.le(20, channel, ioType, state, preset);
        }

        public static byte[] parseContentCruiseManual(int channel, int ioType, int merset, int action, int time) {
            return Packet.le(20, channel, ioType, merset, action, time);
        }

        public static byte[] parseContentGetPreset(int channel, int ioType) {
            return Packet.le(20, channel, ioType);
        }
    }

    /** Gateway beep (IO 1624): {channel, type (1 set, 2 get), reserved[4], data[256]}. */
    public static class SMsgIdrpengReq {
        public static byte[] parseContent(int channel, int type, byte[] data) {
            byte[] b = Packet.le(268, channel, type);
            Packet.put(b, 12, 256, data);
            return b;
        }
    }

    /** Upload switch (IO 1618): {channel, on (1) or off (0)}. */
    public static class SMsgUpload {
        public static byte[] parseContent(int channel, int on) {
            return Packet.le(8, channel, on);
        }
    }

    public static class TagExtend {
        public static byte[] parseContent(int exCommand, byte[] data) {
            byte[] b = Packet.le(16 + (data == null ? 0 : data.length), exCommand);
            for (int i = 4; i < 16; i++)
                b[i] = 0x7f;
            Packet.put(b, 16, b.length - 16, data);
            return b;
        }
    }

    public static class TagPacket {
        public static byte[] parseExContent(byte rc, byte rcEx, byte length, byte[] extend) {
            byte[] b = new byte[4 + extend.length];
            b[0] = rc;
            b[1] = rcEx;
            b[2] = 0x7f;
            b[3] = length;
            System.arraycopy(extend, 0, b, 4, extend.length);
            return b;
        }
    }

    /** OTA step 1 (IO 1505): {version[32], devType[32], path[256]}. */
    public static class ACCESS_OTA_FILE_CONFIG_REQ_CLASS {
        public byte[] parseContent(String version, String devType, String path) {
            byte[] b = new byte[320];
            Packet.put(b, 0, 32, version == null ? null : version.getBytes());
            Packet.put(b, 32, 32, devType == null ? null : devType.getBytes());
            Packet.put(b, 64, 256, path == null ? null : path.getBytes());
            return b;
        }
    }

    // ---------------- responses ----------------

    public class SMsgAVIoctrlDeviceInfoResp {
        public byte[] model, vendor;
        public String version;
        public int channel, total, free;
    }

    public class SMsgAVIoctrlListWifiApResp {
        public int number;
        public SWifiAp[] stWifiAps;
    }

    public class SMsgAVIoctrlListEventResp {
        public int total;
        public byte index, endflag, count;
        public List<SAvEvent> stEvents;
    }

    public class SMsgAVIoctrlEvent {
        public int channel, event;
        public STimeDay stTime;
    }

    public class SMsgAVIoctrlPlayRecordResp {
        public int command, result;
    }

    public class SMsgAVIoctrlGetVideoModeResp {
        public byte mode;
    }

    public class SMsgAVIoctrlGetEnvironmentResp {
        public byte mode;
    }

    public class SMsgAVIoctrlGetMotionDetectResp {
        public int sensitivity;
    }

    public class SMsgAVIoctrlGetRecordResp {
        public int recordType;
    }

    public class SMsgAVIoctrlGetStreamCtrlResp {
        public byte quality;
    }

    public class SMsgAVIoctrlSetVideoModeResp {
        public int result;
    }

    public class SMsgAVIoctrlSetEnvironmentResp {
        public int result;
    }

    public class SMsgAVIoctrlSetMotionDetectResp {
        public int result;
    }

    public class SMsgAVIoctrlSetRecordResp {
        public int result;
    }

    public class SMsgAVIoctrlSetStreamCtrlResp {
        public int result;
    }

    public class SMsgAVIoctrlSetPasswdResp {
        public int result;
    }

    public class SMsgAVIoctrlSetWifiResp {
    }

    public class SMsgAVIoctrlSetUploadInfoResp {
        public byte resp;
    }

    public class SMsgMptzResp {
        public int ioType, result, bitmap;
    }

    public class SMsgAVIoctrlGetWifiResp {
    }

    public class SMsgAVIoctrlGetFlowInfoResp {
    }

    public class SMsgAVIoctrlGetRcdDurationResp {
    }

    public class SMsgAVIoctrlSetRcdDurationResp {
    }

    public class SMsgAVIoctrlFormatExtStorageResp {
    }

    public class SMsgAVIoctrlGetAudioOutFormatResp {
    }

    public class SMsgAVIoctrlGetSupportStreamResp {
    }

    public static class SMshMIORes {
        public int result;
    }

    public static class SMsgIdrpengResp {
        public byte type;
        public byte[] datas = new byte[256];
    }

    public static class ACCESS_OTA_DEVICE_SET_CONFIG_INFO {
        public String detail;
    }

    public static class ACCESS_OTA_FILE_CONFIG_RESP_CLASS {
        public int result;
    }

    public static class ACCESS_OTA_FILE_DOWNLOAD_RESP_CLASS {
        public int result;
    }

    public static class ACCESS_OTA_FILE_OK_CHECK_RESP_CLASS {
        public int result;
    }

    public static class ACCESS_OTA_DEVICE_UPDATE_RESP_CLASS {
        public int result;
    }

    public static class ACCESS_OTA_DEVICE_UPDATE_CHECK_RESP_CLASS {
        public int result;
    }
}
