/*
 * Stand-in for the TUTK IOTC SDK's AVFrame. The 16-byte frame info (FRAMEINFO_t) is: codec id
 * (short, little-endian) at 0, flags at 2 (1 = I-frame; for audio the sample format), camera index
 * at 3, online count at 4, reserved 5..11, timestamp in ms (int, little-endian) at 12.
 */
package com.tutk.IOTC;

public class AVFrame {
    public byte[] frmData;
    private final short codecId;
    private final int frmSize;

    public AVFrame(long frmNo, byte frmState, byte[] frmHead, byte[] frmData, int frmSize) {
        this.codecId = (short) ((frmHead[0] & 0xFF) | frmHead[1] << 8);
        this.frmData = frmData;
        this.frmSize = frmSize;
    }

    /** 78 (0x4E) is H.264. */
    public short getCodecId() {
        return codecId;
    }

    public int getFrmSize() {
        return frmSize;
    }
}
