/*
 * Two-level cache for bitmaps: one process-wide instance keeps decoded bitmaps in memory, bounded
 * by their byte size, and mirrors each one as a PNG file in a camera_pictures folder. Reads try
 * memory first, then the file, and decoded files go back into memory. Writes go to both places.
 */
package com.pb.camera.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 摄像头截图的缓存：内存 LruCache（按字节计，最多可用内存的 1/8）加磁盘目录
 */
public class BitmapLruCache extends LruCache<String, Bitmap> {
    private static BitmapLruCache instance;
    private final File dir;

    private BitmapLruCache(File dir) {
        // The limit is in bytes because sizeOf returns getByteCount; for example, a 256 MB heap
        // limit gives a 32 MB budget.
        super((int) (Runtime.getRuntime().maxMemory() / 8));
        this.dir = dir;
    }

    /**
     * The first call fixes the directory, preferring external cache storage and falling back to
     * internal. Later calls ignore their activity.
     */
    public static synchronized BitmapLruCache getDefaultBitmapLruCache(Activity activity) {
        if (instance == null) {
            File root = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
            instance = new BitmapLruCache(new File(root, "camera_pictures"));
        }
        return instance;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    public Bitmap getBitmapFromMemCacheOrSd(String key) {
        Bitmap bitmap = get(key);
        if (bitmap == null) {
            File file = new File(dir, key);
            if (file.exists()) {
                // decodeFile returns null for a file it cannot read; then nothing is cached and
                // null is returned.
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    put(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * The memory put happens first, so when the directory or file write fails the bitmap stays in
     * memory while the IOException reaches the caller. The key is used as the file name.
     */
    public void addBitmapToMemoryCacheAndSd(String key, Bitmap bitmap) throws IOException {
        put(key, bitmap);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        FileOutputStream out = new FileOutputStream(new File(dir, key));
        try {
            // PNG is lossless, so the quality value 100 has no effect. The stream is closed in
            // finally even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
