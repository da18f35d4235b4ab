package com.pb.camera.minterface;

import android.graphics.Bitmap;

/**
 * One-method transform; the input arrives as an already decoded Bitmap, not a path.
 */
public interface TransferBitamap {
    /**
     * 返回处理后的图片
     * @param imagePath 原图
     * @param componment 轴
     */
    Bitmap resultBitmap(Bitmap imagePath, int componment);
}
