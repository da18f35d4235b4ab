/* Stand-in for the TUTK IOTC SDK's Packet: little-endian helpers for the IO control structures. */
package com.tutk.IOTC;

public class Packet {

    public static int byteArrayToInt_Little(byte[] b) {
        return byteArrayToInt_Little(b, 0);
    }

    public static int byteArrayToInt_Little(byte[] b, int from) {
        return (b[from] & 0xFF) | (b[from + 1] & 0xFF) << 8 | (b[from + 2] & 0xFF) << 16 | b[from + 3] << 24;
    }

    /** A zeroed buffer of size bytes holding the given ints, little-endian, at offsets 0, 4, 8... */
    static byte[] le(int size, int... v) {
        byte[] b = new byte[size];
        for (int i = 0; i < v.length; i++)
            for (int k = 0; k < 4; k++)
                b[4 * i + k] = (byte) (v[i] >> 8 * k);
        return b;
    }

    /** Copies a string field into a fixed-size slot of dst (a char[max] of the C structure). */
    static void put(byte[] dst, int at, int max, byte[] src) {
        if (src != null)
            System.arraycopy(src, 0, dst, at, Math.min(src.length, max));
    }
}
