/*
 * Immutable carrier of one decoded frame: the pixel buffer, its width and height, and the
 * rgbFiveSixaFive flag that describes the pixel layout.
 */
package com.pb.camera.bean;

import java.nio.ByteBuffer;

/**
 * 解码后的一帧图像
 */
public class PlayByteBuffer {
    private ByteBuffer byteBuffer;
    private int bufferWidth;
    private int bufferHeight;
    private boolean rgbFiveSixaFive;

    public PlayByteBuffer(ByteBuffer byteBuffer, int bufferWidth, int bufferHeight, boolean rgbFiveSixaFive) {
        // The buffer is stored as given, not copied, so any later change to it by the producer
        // shows through getByteBuffer.
        this.byteBuffer = byteBuffer;
        this.bufferWidth = bufferWidth;
        this.bufferHeight = bufferHeight;
        this.rgbFiveSixaFive = rgbFiveSixaFive;
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public int getBufferWidth() {
        return bufferWidth;
    }

    public int getBufferHeight() {
        return bufferHeight;
    }

    public boolean isRgbFiveSixaFive() {
        return rgbFiveSixaFive;
    }
}
