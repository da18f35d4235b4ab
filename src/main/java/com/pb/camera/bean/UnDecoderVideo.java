/*
 * Holds one undecoded frame as a frame number, a single byte value, two byte arrays and an int
 * result, set through the full constructor or the setters. The arrays are stored and returned by
 * reference, so changes a caller makes to an array after passing it in, or to one taken from a
 * getter, show up in this object.
 */
package com.pb.camera.bean;

/**
 * 没有被解码的视频信息
 */

public class UnDecoderVideo {
    private int frameNum;
    /**
     * Being a byte, num holds only values from -128 to 127.
     */
    private byte num;
    private byte[] frameInfo;
    private byte[] frameData;
    private int ret;

    public UnDecoderVideo() {
    }

    public UnDecoderVideo(int frameNum, byte num, byte[] frameInfo, byte[] frameData, int ret) {
        this.frameNum = frameNum;
        this.num = num;
        this.frameInfo = frameInfo;
        this.frameData = frameData;
        this.ret = ret;
    }

    public int getFrameNum() {
        return frameNum;
    }

    public void setFrameNum(int frameNum) {
        this.frameNum = frameNum;
    }

    public byte getNum() {
        return num;
    }

    public void setNum(byte num) {
        this.num = num;
    }

    public byte[] getFrameInfo() {
        return frameInfo;
    }

    public void setFrameInfo(byte[] frameInfo) {
        this.frameInfo = frameInfo;
    }

    public byte[] getFrameData() {
        return frameData;
    }

    public void setFrameData(byte[] frameData) {
        this.frameData = frameData;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
