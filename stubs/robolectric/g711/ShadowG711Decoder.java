/*
 * Stand-in for the native G.711 codec library libG711EnDe behind com.pb.camera.g711.G711Decoder,
 * as a Robolectric shadow: src/test/resources/robolectric.properties instruments G711Decoder
 * (which makes its System.loadLibrary a no-op) and names this class. A-law bytes decode to 16-bit
 * little-endian PCM, and back.
 */
package g711;

import com.pb.camera.g711.G711Decoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(G711Decoder.class)
public class ShadowG711Decoder {

    /** length A-law bytes of input to PCM in output; returns the PCM byte count. */
    @Implementation
    protected int VoiceDecode(byte[] input, byte[] output, int length) {
        int n = Math.min(length, output.length / 2);
        for (int i = 0; i < n; i++) {
            int a = (input[i] ^ 0x55) & 0xFF, seg = (a & 0x70) >> 4, v = (a & 0x0F) << 4;
            v = seg == 0 ? v + 8 : (v + 0x108) << (seg - 1);
            short pcm = (short) ((a & 0x80) != 0 ? v : -v);
            output[2 * i] = (byte) pcm;
            output[2 * i + 1] = (byte) (pcm >> 8);
        }
        return 2 * n;
    }

    /** length bytes of PCM in input to A-law in output; returns the A-law byte count. */
    @Implementation
    protected int VoiceEncode(byte[] input, byte[] output, int length) {
        int n = Math.min(length / 2, output.length);
        for (int i = 0; i < n; i++) {
            int pcm = (short) ((input[2 * i] & 0xFF) | input[2 * i + 1] << 8), mask = 0xD5, v = pcm >> 3, seg = 0;
            if (v < 0) {
                mask = 0x55;
                v = -v - 1;
            }
            while (seg < 8 && v > (0x20 << seg) - 1)
                seg++;
            output[i] = (byte) (seg == 8 ? 0x7F ^ mask : (seg << 4 | (seg < 2 ? v >> 1 : v >> seg) & 0xF) ^ mask);
        }
        return n;
    }
}
