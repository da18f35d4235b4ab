/*
 * Builds a QR code bitmap that carries Wi-Fi join details in the WIFI: text format. The ssid and
 * password are escaped, ZXing encodes the text into a BitMatrix of the requested size, and each
 * module is painted black or white. An optional logo is drawn centred on a mutable copy. Any
 * exception is logged and becomes a null result.
 */
package com.pb.camera.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成给摄像头扫描的 Wi-Fi 二维码（WIFI:T:WPA;S:<ssid>;P:<密码>;;）
 */
public class GenerateDinCode {

    /**
     * @param logo 不为 null 时画在二维码中央
     * @return 生成失败时为 null
     */
    public static Bitmap createQRImage(String ssid, String pwd, int width, int height, Bitmap logo) {
        try {
            // The security type is WPA whatever the network uses. A null ssid or pwd passes
            // through escapeField as null and is written as the text "null".
            String content = "WIFI:T:WPA;S:" + escapeField(ssid) + ";P:" + escapeField(pwd) + ";;";
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A quiet zone of 1 module instead of ZXing's default 4 leaves more of the bitmap for
            // the code itself.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // One int per pixel, so 400 by 400 gives 160000 entries. The matrix was requested at
            // the same width and height, so x and y index both.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            if (logo != null) {
                // A bitmap built from a pixel array is immutable and a Canvas needs a mutable one,
                // hence the copy.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                // A logo larger than the code gets negative offsets and is clipped at the edges.
                new Canvas(bitmap).drawBitmap(logo, (width - logo.getWidth()) / 2f, (height - logo.getHeight()) / 2f, null);
            }
            return bitmap;
        } catch (Exception e) {
            Logger.e("GenerateDinCode", "createQRImage " + e);
            return null;
        }
    }

    private static String escapeField(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Backslash, semicolon, comma, colon and double quote each get a backslash before
            // them, so a;b becomes a\;b.
            if ("\\;,:\"".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
