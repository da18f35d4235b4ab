/*
 * Relays a bitmap and its list position from a producer to a single TransferBitamap listener
 * through a lazily created shared instance. setBitmap scales a non-null bitmap to the window width
 * at 16:9 and recycles the source; a null bitmap is forwarded as null to signal failure.
 */
package com.pb.camera.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.pb.camera.application.App;
import com.pb.camera.minterface.TransferBitamap;

public class TransferBitmapUtils {


    /**
     * Created on the first getInstance call, without locking.
     */
    public static TransferBitmapUtils tbUtils;

    private TransferBitamap transferListener;


    /**
     * 设置图片mBitmap
     */
    public void setBitmap(Bitmap mBitmap, int position) {
        if (mBitmap == null) {
            Log.i("123", "传输失败");
            startTransferBitmap(null, position);
        } else {
            Log.i("123", "传输成功");
            int with = App.getInstance().getWindowWidht();
            // Height is width × 9 / 16 in integer math, so a width of 1080 gives 607.
            int heigth = with * 9 / 16;
            Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap, with, heigth, false);
            startTransferBitmap(bitmap, position);
            // The source is recycled after the scaled copy is delivered, unless scaling returned
            // the source itself, so callers must not use it afterwards.
            if (bitmap != mBitmap) {
                mBitmap.recycle();
            }
        }
    }

    public TransferBitamap getTransferListener() {
        return transferListener;
    }

    public void setTransferListener(TransferBitamap transferListener) {
        this.transferListener = transferListener;
    }

    private TransferBitmapUtils() {
    }


    public void startTransferBitmap(Bitmap mBitmap, int possion) {
        // With no listener set, the bitmap is simply dropped.
        if (transferListener != null) {
            transferListener.resultBitmap(mBitmap, possion);
        }
    }


    public static TransferBitmapUtils getInstance() {
        if (tbUtils == null) {
            tbUtils = new TransferBitmapUtils();
            return tbUtils;
        } else {
            return tbUtils;
        }
    }
}
