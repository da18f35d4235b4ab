/*
 * Adapter over natives.H264Decoder. It adds a long-flags overload that narrows the flags to int,
 * and a decode that takes the whole buffer length.
 */
package com.pb.camera.vedio;

/**
 * VideoDecoderThread 使用的解码器接口，同 natives.H264Decoder
 */
public class H264Decoder extends com.pb.camera.natives.H264Decoder {

    public H264Decoder(int colorFormat) {
        super(colorFormat);
    }

    public int consumeNalUnitsFromDirectBuffer(byte[] nal, int len, long flags) {
        // The cast keeps only the low 32 bits, so 1L << 32 arrives as 0.
        return consumeNalUnitsFromDirectBuffer(nal, len, (int) flags);
    }

    public long decodeFrameToDirectBuffer(byte[] buf) {
        return decodeFrameToDirectBuffer(buf, buf.length);
    }
}
