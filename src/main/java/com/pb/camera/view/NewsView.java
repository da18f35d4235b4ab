/*
 * Draws a fixed-height row with an image on the left, and a black title above a grey description
 * to its right. Content comes from setters, from XML attributes (read only by the three-argument
 * constructor), or from setImageUrlAndLoad, which fetches the image through the shared
 * ImageLoader. Most setters call invalidate so that onDraw repaints. onMeasure takes the width
 * from the parent but always reports mHeight, 80dp from init. Nothing is drawn until the image,
 * title and description are all non-null.
 */
package com.pb.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pb.camera.R;
import com.pb.camera.constants.MyContants;
import com.pb.camera.more.utils.UIUtils;

public class NewsView extends View {

	private static final String TAG = "QingTingView";

	public NewsView(Context context) {
		super(context);
		init();
	}

	public NewsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The value -1 means "not set". init replaces a size still at -1 with 16sp for the title or
	 * 14sp for the description, so sizes read from XML before init survive. Field initialisers run
	 * before the constructor body, so the XML values overwrite -1 first.
	 */
	float mTitleTextSize = -1, mDesTextSize = -1;

	public NewsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.NewsView, defStyleAttr, 0);
		// Walks the attributes present in XML from last to first. getIndex gives each one's
		// position in the styleable array, and the switch compares the attribute id stored there.
		int index = typedArray.getIndexCount() - 1;
		while (index >= 0) {
			int attr = typedArray.getIndex(index);
			switch (R.styleable.NewsView[attr]) {
			case (R.attr.QingtingView1_isNeedTimeStamp):
				mIsNeedTimeStamp = typedArray.getBoolean(attr, false);
				break;
			case (R.attr.QingtingView1_DesTextSize):
				mDesTextSize = typedArray.getDimensionPixelSize(attr,
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_SP, 14, getResources()
										.getDisplayMetrics()));
				break;
			case (R.attr.QingtingView1_TitleTextSize):
				mTitleTextSize = typedArray.getDimensionPixelSize(attr,
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_SP, 16, getResources()
										.getDisplayMetrics()));
				break;
			case (R.attr.QingtingView1_ImageRes):
				mDrawable = typedArray.getDrawable(attr);
				break;
			}
			index--;
		}
		// The TypedArray is recycled after parsing, and init runs last so its -1 checks see any
		// sizes taken from XML.
		typedArray.recycle();
		init();
	}

	private void init() {
		mPaint = new Paint();
		if (mTitleTextSize == -1) {
			mTitleTextSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 16, getResources()
							.getDisplayMetrics());
		}
		if (mDesTextSize == -1) {
			mDesTextSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 14, getResources()
							.getDisplayMetrics());
		}
		// Defaults: a 10dp gap between the image and the text, and a fixed 80dp height that both
		// onMeasure and onDraw use.
		mDrawablePadding = UIUtils.dip2px(getContext(), 10);
		mHeight = UIUtils.dip2px(getContext(), 80);
	}

	public void setDrawablePadding(int drawablePadding) {
		mDrawablePadding = drawablePadding;
	}

	public boolean ismIsNeedTimeStamp() {
		return mIsNeedTimeStamp;
	}

	public void setIsNeedTimeStamp(boolean mIsNeedTimeStamp) {
		this.mIsNeedTimeStamp = mIsNeedTimeStamp;
	}

	public boolean ismIsNeedStar() {
		return mIsNeedStar;
	}

	public void setIsNeedStar(boolean mIsNeedStar) {
		this.mIsNeedStar = mIsNeedStar;
		invalidate();
	}

	public float getTitleTextSize() {
		return mTitleTextSize;
	}

	public void setTitleTextSize(float mTitleTextSize) {
		this.mTitleTextSize = mTitleTextSize;
		invalidate();
	}

	public float getDesTextSize() {
		return mDesTextSize;
	}

	public void setDesTextSize(float mDesTextSize) {
		this.mDesTextSize = mDesTextSize;
		invalidate();
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
		invalidate();
	}

	public String getDes() {
		return mDes;
	}

	private String mUrl;

	public void setImageUrlAndLoad(String imageUrl) {
		mUrl = imageUrl;
		ImageLoader.getInstance().loadImage(
				"http://" + MyContants.IMAGE_SERVER + "/" + imageUrl,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// ignore results of earlier requests superseded by a newer url
						if (imageUri.equals("http://" + MyContants.IMAGE_SERVER + "/"
								+ mUrl)) {
							mDrawable = new BitmapDrawable(loadedImage);
							// postInvalidate schedules the redraw from whatever thread delivers
							// the callback.
							postInvalidate();
						}
					}
				});
	}

	public void setDes(String mDes) {
		this.mDes = mDes;
		invalidate();
	}

	public void setImageDrawable(Drawable mDrawable) {
		this.mDrawable = mDrawable;
		invalidate();
	}

	/**
	 * Negative values throw a RuntimeException. Zero is accepted.
	 */
	public void setTimeStamp(long timeStamp) {
		if (timeStamp < 0) {
			throw new RuntimeException("wrong timeStamp");
		}
		this.mTimeStamp = timeStamp;
		invalidate();
	}

	/**
	 * A null bitmap throws before wrapping. Passing the resources to BitmapDrawable gives it the
	 * display density.
	 */
	public void setBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			throw new NullPointerException();
		}
		setImageDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
	}

	/**
	 * Only scores 1 to 10 are accepted. For example, 0 and 11 both throw a RuntimeException.
	 */
	public void setStar(int scorce) {
		if (scorce > 10 || scorce <= 0) {
			throw new RuntimeException("wrong score number");
		}
		this.mScore = scorce;
		invalidate();
	}

	private boolean mIsNeedTimeStamp;
	private boolean mIsNeedStar;
	private long mTimeStamp;
	private int mScore;
	private Paint mPaint;
	private Rect mBounds;
	private int mDrawablePadding;
	private Drawable mDrawable = null;
	private int mHeight, mWidth;
	private String mTitle;
	private String mDes;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawable == null || mTitle == null || mDes == null) {
			return;
		}
		// The image is only placed and drawn when it reports a nonzero intrinsic size. Example:
		// with mHeight 240px (80dp at density 3) and no bottom padding, height is 240, so the
		// bounds run from (paddingLeft, paddingTop) to (360, 240). right and bottom are absolute
		// coordinates, not sizes.
		if (mDrawable.getIntrinsicHeight() != 0
				&& mDrawable.getIntrinsicWidth() != 0) {
			int height = mHeight - getPaddingBottom();
			mDrawable.setBounds(getPaddingLeft(), getPaddingTop(),
					(int) (height * 1.5), height);
			mDrawable.draw(canvas);
			int startX = height + mDrawablePadding;
		}
		// Text starts at the drawable's right bound plus the gap, e.g. 360 + 30 = 390px. If the
		// image was skipped above, whatever bounds it already had are used.
		int startX = mDrawable.getBounds().right + mDrawablePadding;
		mPaint.setColor(0xff000000);
		mPaint.setTextSize(mTitleTextSize);
		Rect bound = new Rect();
		mPaint.getTextBounds(mTitle, 0, mTitle.length(), bound);
		// The baseline sits one title height below the top padding, so the top of the title lines
		// up roughly with the padding.
		canvas.drawText(mTitle, startX, bound.height() + getPaddingTop(),
				mPaint);
		int desHeight = UIUtils.dip2px(getContext(), 10);
		mPaint.setColor(Color.argb(0xff, 150, 150, 150));
		mPaint.setTextSize(mDesTextSize);
		Rect bound1 = new Rect();
		mPaint.getTextBounds(mDes, 0, mDes.length(), bound1);
		// The description baseline is the title height plus the description height plus a 10dp
		// gap, measured from the top padding.
		canvas.drawText(mDes, startX, bound.height() + bound1.height()
				+ desHeight + getPaddingTop(), mPaint);
		if (mIsNeedTimeStamp) {
			Rect bound0 = new Rect();
			mPaint.setTextSize(UIUtils.dip2px(getContext(), 11));
			mPaint.getTextBounds(mDes, 0, mDes.length(), bound0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width is used whatever the spec mode, and the height is always mHeight.
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(mWidth, mHeight);
	}
}
