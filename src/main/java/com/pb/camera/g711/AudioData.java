/*
 * Holder pairing a byte array with the number of valid bytes in it; AudioPlayer writes only size
 * bytes, so the array may be longer.
 */
package com.pb.camera.g711;

/**
 * 一段音频数据及其长度
 */
public class AudioData {
    private int size;
    private byte[] realData;

    public AudioData() {
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public byte[] getRealData() {
        return realData;
    }

    public void setRealData(byte[] realData) {
        this.realData = realData;
    }
}
