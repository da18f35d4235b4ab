/*
 * Hosts a NumberPicker as its first child and draws two grey 5px lines across the full width,
 * framing one item height centred vertically. Both constructors that take attributes call
 * setWillNotDraw(false) so this container still draws.
 */
package com.pb.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.simonvt.numberpicker.NumberPicker;

public class NpLinearLayout extends LinearLayout {

	public NpLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setColor(Color.parseColor("#9B9B9B"));
		paint.setStrokeWidth(5);
		setWillNotDraw(false);
	}

	public NpLinearLayout(Context context) {
		// Delegates to the two-argument constructor, so it gets the same paint setup.
		this(context, null);
	}

	public NpLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Creates the paint that the lines are drawn with.
		paint = new Paint();
		int drawableColor = Color.parseColor("#9B9B9B");
		paint.setColor(drawableColor);
		paint.setStrokeWidth(5);
		setWillNotDraw(false);
	}

	private Paint paint;
	private boolean flag;
	private int top;
	private int bottom;

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// compute the selection lines once, around the picker's middle item
		if (!flag) {
			// The first child must be a NumberPicker, or the cast throws. Example: height 300 and
			// item height 100 give lines at 100 and 200. These values are cached on the first draw
			// and not recomputed later.
			NumberPicker np = (NumberPicker) getChildAt(0);
			int ileHeight = np.getItemHeight();
			top = getHeight() / 2 - ileHeight / 2;
			bottom = getHeight() / 2 + ileHeight / 2;
			this.flag = true;
		}
		// The lines are drawn after super.dispatchDraw, so they sit on top of the children.
		canvas.drawLine(0, top, getWidth(), top, paint);
		canvas.drawLine(0, bottom, getWidth(), bottom, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
