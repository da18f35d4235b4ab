/*
 * Exposes native G.711 encode and decode, loading G711EnDe when the class initializes.
 */
package com.pb.camera.g711;

public class G711Decoder {
    public native int VoiceDecode(byte[] input, byte[] output, int length);

    public native int VoiceEncode(byte[] input, byte[] output, int length);

    static {
        System.loadLibrary("G711EnDe");
    }
}
