// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable (whose native decoder can't
// load under Robolectric): it shows the picture's first frame, decoded by BitmapFactory, and
// does not animate.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable {
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private Bitmap mBitmap;
    /**
     * mRunning starts false, so isRunning() stays false until start() is called, unlike the
     * library's GifDrawable, which already reports itself running as soon as it is created.
     */
    private boolean mRunning;

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        InputStream in = assets.open(assetName);
        try {
            mBitmap = decoded(BitmapFactory.decodeStream(in), assetName);
        } finally {
            in.close();
        }
    }

    public GifDrawable(String filePath) throws IOException {
        mBitmap = decoded(BitmapFactory.decodeFile(filePath), filePath);
    }

    private static Bitmap decoded(Bitmap bitmap, String name) throws IOException {
        if (bitmap == null) {
            throw new IOException("cannot decode " + name);
        }
        return bitmap;
    }

    @Override
    public void start() {
        mRunning = true;
    }

    @Override
    public void stop() {
        mRunning = false;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    /** Frees the frame; the drawable draws nothing afterwards. */
    public void recycle() {
        mRunning = false;
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap == null ? -1 : mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap == null ? -1 : mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
