/*
 * Opens the system picker once, then on its result loads the chosen image downsampled and passes
 * its pixels to ZXing's QRCodeReader. The activity finishes as soon as the picker returns,
 * whatever the outcome.
 */
package com.pb.camera.setwifi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pb.camera.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 从相册选一张二维码图片并识别。Returns like InputCodeActivity: result code 0 with the text under
 * "code"; an unreadable picture returns an empty Bundle (the caller then shows scan_failed), and a
 * cancelled pick returns no data.
 */
public class ChooseImageActivity extends Activity {

    private static final String TAG = "ChooseImageActivity";
    /**
     * Request code used to recognise the picker's result.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    /** Longest side the picture is decoded at; a QR code stays readable well below this. */
    private static final int MAX_SIDE = 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the picker is still open and its result still
        // arrives here, so launching again would open a second picker.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored and the activity stays open.
        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        // Any other outcome, including a cancel, leaves the result unset, so the caller gets the
        // default RESULT_CANCELED with no data.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bundle b = new Bundle();
            String code = decode(data.getData());
            if (code != null) {
                b.putString("code", code);
            }
            Intent result = new Intent();
            result.putExtras(b);
            // Result code 0 has the same value as RESULT_CANCELED; the caller can tell the
            // outcomes apart only by whether data and a "code" entry are present.
            setResult(0, result);
        }
        finish();
    }

    private String decode(Uri uri) {
        Bitmap bitmap = loadBitmap(uri);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 1024×768 bitmap needs 786,432 ints, about 3 MB, a size that
        // MAX_SIDE keeps bounded.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The bitmap's memory is released as soon as its pixels are copied, before the slower QR
        // decode.
        bitmap.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes ZXing search longer for a code; CHARACTER_SET tells it how to read the
        // text bytes.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (ReaderException e) {
            Logger.d(TAG, "no QR code in " + uri);
            return null;
        }
    }

    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the image dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Power-of-two sampling: a 4000×3000 image fails at 4000 and at 2000, then passes at
            // 1000, so inSampleSize is 4 and the result is about 1000×750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            Logger.e(TAG, "cannot read " + uri + ": " + e);
            return null;
        }
    }
}
