/*
 * Stand-in for the TUTK IOTC SDK's AVAPIs (AV channels over IOTC sessions), talking to the
 * stand-in cameras of Camera. Error codes are TUTK's. IO control replies are queued the moment
 * avSendIOCtrl returns; the receive calls never block except avRecvIOCtrl (up to its timeout) and
 * avServStart (until the camera, told by IO 848, joins the talk channel).
 */
package com.tutk.IOTC;

public class AVAPIs {
    public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_TIMEOUT = -20011;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_LOSED_THIS_FRAME = -20014;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;
    public static final int AV_ER_SERVER_EXIT = -20017;

    public static int avInitialize(int maxChannelNum) {
        return maxChannelNum;
    }

    public static int avDeInitialize() {
        synchronized (Camera.LOCK) {
            Camera.channels.clear();
            Camera.LOCK.notifyAll();
        }
        return 0;
    }

    public static void showErrorMsg(String tag, int errorCode) {
        System.out.println(tag + ": IOTC/AV error " + errorCode);
    }

    public static int avClientStart(int sid, String account, String password, int timeoutSec, int[] servType, int channel) {
        return Camera.clientStart(sid, account, password, channel);
    }

    public static int avClientStart2(int sid, String account, String password, int timeoutSec, int[] servType, int channel, int[] resend) {
        return Camera.clientStart(sid, account, password, channel);
    }

    public static void avClientStop(int avIndex) {
        avServStop(avIndex);
    }

    /** The phone serves channel (the talk channel) to the camera of session sid. */
    public static int avServStart(int sid, byte[] account, byte[] password, int timeoutSec, int servType, int channel) {
        try {
            return Camera.servStart(sid, channel, timeoutSec);
        } catch (InterruptedException e) {
            return AV_ER_TIMEOUT;
        }
    }

    public static void avServStop(int avIndex) {
        synchronized (Camera.LOCK) {
            Camera.channels.remove(avIndex);
            Camera.LOCK.notifyAll();
        }
    }

    /** Makes a waiting avServStart of the session return AV_ER_SERVER_EXIT. */
    public static void avServExit(int sid, int channel) {
        synchronized (Camera.LOCK) {
            Camera.Session s = Camera.sessions.get(sid);
            if (s != null)
                s.servExits++;
            Camera.LOCK.notifyAll();
        }
    }

    /** Sends len bytes of buf (all of it when len is past its end); the reply is queued at once. */
    public static int avSendIOCtrl(int avIndex, int ioType, byte[] buf, int len) {
        synchronized (Camera.LOCK) {
            Camera.Channel ch = Camera.channel(avIndex);
            if (ch == null)
                return Camera.error(avIndex);
            int n = buf == null ? 0 : len < 0 || len > buf.length ? buf.length : len;
            byte[] q = new byte[Math.max(n, 1024)];
            if (n > 0)
                System.arraycopy(buf, 0, q, 0, n);
            ch.cam.handle(ch, ioType, q);
            return 0;
        }
    }

    public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int bufMaxSize, int timeoutMs) {
        synchronized (Camera.LOCK) {
            long end = System.currentTimeMillis() + timeoutMs;
            Camera.Channel ch;
            while ((ch = Camera.channel(avIndex)) != null && ch.replies.isEmpty() && System.currentTimeMillis() < end) {
                try {
                    Camera.LOCK.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (ch == null)
                return Camera.error(avIndex);
            byte[] r = ch.replies.poll();
            if (r == null)
                return timeoutMs > 0 ? AV_ER_TIMEOUT : AV_ER_DATA_NOREADY;
            ioType[0] = Packet.byteArrayToInt_Little(r);
            int n = Math.min(r.length - 4, Math.min(bufMaxSize, buf.length));
            System.arraycopy(r, 4, buf, 0, n);
            return n;
        }
    }

    public static int avSendIOCtrlExit(int avIndex) {
        return 0;
    }

    /** The next video frame, or AV_ER_DATA_NOREADY until it is due (15 fps once 0x1FF started it). */
    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufMaxSize, int[] outBufSize, int[] outFrmSize,
                                       byte[] pFrmInfoBuf, int inFrmInfoBufSize, int[] outFrmInfoBufSize, int[] pFrmNo) {
        synchronized (Camera.LOCK) {
            Camera.Channel ch = Camera.channel(avIndex);
            if (ch == null)
                return Camera.error(avIndex);
            long now = System.currentTimeMillis();
            if (!ch.video || !Camera.due(ch, ch.vNext, now))
                return AV_ER_DATA_NOREADY;
            byte[] info = new byte[16];
            byte[] frame = Camera.videoFrame(ch, info, now);
            if (frame.length > Math.min(bufMaxSize, buf.length))
                return AV_ER_BUFPARA_MAXSIZE_INSUFF;
            System.arraycopy(frame, 0, buf, 0, frame.length);
            System.arraycopy(info, 0, pFrmInfoBuf, 0, Math.min(16, Math.min(inFrmInfoBufSize, pFrmInfoBuf.length)));
            outBufSize[0] = outFrmSize[0] = frame.length;
            outFrmInfoBufSize[0] = 16;
            pFrmNo[0] = java.nio.ByteBuffer.wrap(frame, 13, 4).getInt();
            return frame.length;
        }
    }

    /** How many audio frames are waiting (40 ms each, once 0x300 started the audio). */
    public static int avCheckAudioBuf(int avIndex) {
        synchronized (Camera.LOCK) {
            Camera.Channel ch = Camera.channel(avIndex);
            if (ch == null)
                return Camera.error(avIndex);
            return ch.audio ? Camera.audioFrames(ch, System.currentTimeMillis()) : 0;
        }
    }

    /** The next audio frame: 320 bytes of G.711 A-law, 8 kHz mono (frame info codec 0x8A). */
    public static int avRecvAudioData(int avIndex, byte[] buf, int bufMaxSize, byte[] pFrmInfoBuf, int inFrmInfoBufSize, int[] pFrmNo) {
        synchronized (Camera.LOCK) {
            Camera.Channel ch = Camera.channel(avIndex);
            if (ch == null)
                return Camera.error(avIndex);
            if (!ch.audio || Camera.audioFrames(ch, System.currentTimeMillis()) == 0)
                return AV_ER_DATA_NOREADY;
            byte[] info = new byte[16];
            pFrmNo[0] = (int) (ch.aNext / Camera.AUDIO_MS);
            byte[] frame = Camera.audioFrame(ch, info);
            if (frame.length > Math.min(bufMaxSize, buf.length))
                return AV_ER_BUFPARA_MAXSIZE_INSUFF;
            System.arraycopy(frame, 0, buf, 0, frame.length);
            System.arraycopy(info, 0, pFrmInfoBuf, 0, Math.min(16, Math.min(inFrmInfoBufSize, pFrmInfoBuf.length)));
            return frame.length;
        }
    }

    /** Audio from the phone to the camera, on the talk channel from avServStart. */
    public static int avSendAudioData(int avIndex, byte[] data, int dataSize, byte[] frameInfo, int frameInfoSize) {
        synchronized (Camera.LOCK) {
            return Camera.channel(avIndex) == null ? Camera.error(avIndex) : 0;
        }
    }
}
