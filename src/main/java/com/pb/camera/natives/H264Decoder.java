/*
 * Wraps the DecH264 native decoder; nativeInit and nativeDestroy call its init and uninit. Each
 * consumeNalUnitsFromDirectBuffer call decodes into a fixed scratch buffer. When a picture comes
 * out, it is converted to RGB565 in mFrame and mFrameReady is set. decodeFrameToDirectBuffer
 * copies mFrame out and clears the flag. None of this state is synchronized.
 */
package com.pb.camera.natives;

import com.decoder.util.DecH264;

/**
 * H.264 解码器，交给 com.decoder.util.DecH264 解码，输出 RGB565 图像
 */
public class H264Decoder {
    /**
     * Sized for 1920×1080 at 4 bytes per pixel; larger pictures are rejected after decoding.
     */
    private final byte[] mDecoded = new byte[1920 * 1080 * 4];
    /**
     * Entries 2 and 3 receive the decoded width and height; they are zeroed before each call, so a
     * call that yields no picture reads as 0×0.
     */
    private final int[] mFramePara = new int[4];
    /**
     * Latest RGB565 frame, 2 bytes per pixel; reallocated only when the pixel count changes.
     */
    private byte[] mFrame = new byte[0];
    private int mWidth;
    private int mHeight;
    private boolean mFrameReady;

    /**
     * @param colorFormat 输出格式，只支持 1（RGB565）
     */
    public H264Decoder(int colorFormat) {
    }

    public void nativeInit(int colorFormat) {
        DecH264.InitDecoder();
    }

    public void nativeDestroy() {
        DecH264.UninitDecoder();
    }

    /**
     * 解码一段 NAL 数据；返回负数表示失败
     */
    public int consumeNalUnitsFromDirectBuffer(byte[] nal, int len, int flags) {
        mFramePara[2] = 0;
        mFramePara[3] = 0;
        int ret = DecH264.DecoderNal(nal, len, mFramePara, mDecoded);
        if (ret < 0) {
            return ret;
        }
        int width = mFramePara[2];
        int height = mFramePara[3];
        // 1920×1080×4 = 8,294,400 bytes, exactly the buffer length; anything bigger returns -1 and
        // leaves the previous frame in mFrame.
        if (width * height * 4 > mDecoded.length) {
            return -1;
        }
        // A zero size means this input completed no picture, which still counts as success and
        // returns 0.
        if (width > 0 && height > 0) {
            mWidth = width;
            mHeight = height;
            toRgb565(width * height);
            mFrameReady = true;
        }
        return 0;
    }

    /**
     * 同 VideoDecoderThread 的判断：4 字节格式中间和末尾都为 0 时解码结果已是 RGB565，否则把 RGBA 转成 RGB565
     */
    private void toRgb565(int pixels) {
        if (mFrame.length != pixels * 2) {
            mFrame = new byte[pixels * 2];
        }
        // For 640×480 (307,200 pixels) the probe bytes are at 614,400 and 1,228,799, and the
        // direct copy moves 614,400 bytes.
        if (mDecoded[pixels * 4 / 2] == 0 && mDecoded[pixels * 4 - 1] == 0) {
            System.arraycopy(mDecoded, 0, mFrame, 0, pixels * 2);
            return;
        }
        for (int i = 0; i < pixels; i++) {
            int r = mDecoded[i * 4] & 0xff;
            int g = mDecoded[i * 4 + 1] & 0xff;
            int b = mDecoded[i * 4 + 2] & 0xff;
            // The low bits are dropped to fit 5-6-5: r=255, g=128, b=0 gives 31<<11 | 32<<5 | 0 =
            // 0xFC00, stored low byte first as 0x00, 0xFC.
            int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
            mFrame[i * 2] = (byte) pixel;
            mFrame[i * 2 + 1] = (byte) (pixel >> 8);
        }
        mDecoded[pixels * 4 / 2] = 0;
        mDecoded[pixels * 4 - 1] = 0;
    }

    public boolean isFrameReady() {
        return mFrameReady;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Bytes a caller's buffer needs for one frame; 0 before the first picture.
     */
    public int getOutputByteSize() {
        return mWidth * mHeight * 2;
    }

    /**
     * 把最近一帧复制到 buf，返回复制的字节数
     */
    public int decodeFrameToDirectBuffer(byte[] buf, int size) {
        // Copies the smallest of size, buf.length and the frame length, and clears the ready flag
        // even when the copy is short or the frame is empty.
        int count = Math.min(Math.min(size, buf.length), mFrame.length);
        System.arraycopy(mFrame, 0, buf, 0, count);
        mFrameReady = false;
        return count;
    }
}
