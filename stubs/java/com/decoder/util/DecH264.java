/*
 * Stand-in for the native H.264 decoder (com.decoder.util.DecH264). It decodes the frames of the
 * TUTK stand-in camera (com.tutk.IOTC.Camera), not real H.264: an Annex-B start code, an IDR NAL
 * header (0x65), then width and height (shorts), a colour seed and a frame number (ints, big-endian)
 * and flags (1 flip, 2 mirror, 4 night). The picture: eight colour bars ordered by the seed, a
 * grey block marking the top-left corner and a grey line moving with the frame number.
 */
package com.decoder.util;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class DecH264 {
    private static final int[] BARS = {0xFFFF, 0xFFE0, 0x07FF, 0x07E0, 0xF81F, 0xF800, 0x001F, 0x0000};
    private static final int MARK = 0x8410;

    public static int InitDecoder() {
        return 0;
    }

    public static int UninitDecoder() {
        return 0;
    }

    /**
     * Decodes frame into out as RGB565 (2 bytes a pixel, little-endian), leaving the rest of a
     * 4-byte-a-pixel picture zero, and puts width and height into framePara[2] and [3] (0 when the
     * frame holds no picture). Returns 1 for a picture, 0 otherwise.
     */
    public static int DecoderNal(byte[] frame, int len, int[] framePara, byte[] out) {
        framePara[2] = framePara[3] = 0;
        if (len < 18 || frame[0] != 0 || frame[1] != 0 || frame[2] != 0 || frame[3] != 1 || frame[4] != 0x65)
            return 0;
        ByteBuffer b = ByteBuffer.wrap(frame, 5, 13);
        int w = b.getShort() & 0xFFFF, h = b.getShort() & 0xFFFF, seed = b.getInt(), n = b.getInt(), flags = b.get();
        if (w == 0 || h == 0 || w * h * 4 > out.length)
            return 0;
        int[] bars = new int[8];
        for (int i = 0; i < 8; i++) {
            int c = BARS[(i + seed & 7)];
            if ((flags & 4) != 0) {
                int y = ((c >> 11) * 77 * 8 + (c >> 5 & 0x3F) * 150 * 4 + (c & 0x1F) * 29 * 8) >> 8;
                c = (y >> 3) << 11 | (y >> 2) << 5 | y >> 3;
            }
            bars[i] = c;
        }
        int line = n * 4 % w, i = 0;
        for (int y = 0; y < h; y++) {
            int sy = (flags & 1) != 0 ? h - 1 - y : y;
            for (int x = 0; x < w; x++) {
                int sx = (flags & 2) != 0 ? w - 1 - x : x;
                int c = sx < w / 8 && sy < h / 8 || sx >= line && sx < line + 2 ? MARK : bars[sx * 8 / w];
                out[i++] = (byte) c;
                out[i++] = (byte) (c >> 8);
            }
        }
        Arrays.fill(out, i, w * h * 4, (byte) 0);
        framePara[2] = w;
        framePara[3] = h;
        return 1;
    }
}
