/*
 * Stand-in for the TUTK IOTC SDK's IOTCAPIs: sessions to the stand-in cameras of Camera. Connecting
 * to a UID listed in the system property iotc.offline.uids fails with IOTC_ER_DEVICE_OFFLINE.
 */
package com.tutk.IOTC;

public class IOTCAPIs {
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_DEVICE_OFFLINE = -90;

    public static int IOTC_Initialize2(int udpPort) {
        return 0;
    }

    /** Closes every session and AV channel. */
    public static int IOTC_DeInitialize() {
        synchronized (Camera.LOCK) {
            Camera.sessions.clear();
            Camera.channels.clear();
            Camera.LOCK.notifyAll();
        }
        return 0;
    }

    public static int IOTC_Get_SessionID() {
        return Camera.newSession();
    }

    public static int IOTC_Connect_ByUID(String uid) {
        int sid = Camera.newSession(), result = Camera.connect(uid, sid);
        if (result < 0)
            Camera.closeSession(sid);
        return result;
    }

    /** Binds the session id from IOTC_Get_SessionID to the camera; returns it, or an error. */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        return Camera.connect(uid, sid);
    }

    /** Connecting takes no time here, so there is never a connect to stop. */
    public static void IOTC_Connect_Stop() {
    }

    public static int IOTC_Connect_Stop_BySID(int sid) {
        return 0;
    }

    public static void IOTC_Session_Close(int sid) {
        Camera.closeSession(sid);
    }

    /** Answers at once with the cameras known here (connected or given a Wi-Fi), most recent first. */
    public static st_LanSearchInfo2[] IOTC_Lan_Search2(int[] num, int timeoutMs) {
        synchronized (Camera.LOCK) {
            java.util.List<st_LanSearchInfo2> found = new java.util.ArrayList<st_LanSearchInfo2>();
            for (String uid : Camera.known)
                if (!Camera.offline(uid)) {
                    st_LanSearchInfo2 info = new st_LanSearchInfo2();
                    info.UID = uid.getBytes();
                    found.add(info);
                }
            num[0] = found.size();
            return found.toArray(new st_LanSearchInfo2[0]);
        }
    }
}
