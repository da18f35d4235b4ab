/* Stand-in for the TUTK IOTC SDK's st_LanSearchInfo2: one camera answering a LAN search. */
package com.tutk.IOTC;

public class st_LanSearchInfo2 {
    /** The camera's UID, exactly its characters (no NUL padding). */
    public byte[] UID;
}
