/* Stand-in for the TUTK IOTC SDK's CommApis. */
package com.tutk.IOTC;

public class CommApis {

    /** The C string in b: the bytes up to the first NUL. */
    public static String ByteToString(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0)
            n++;
        return new String(b, 0, n);
    }
}
