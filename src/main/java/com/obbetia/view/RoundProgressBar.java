/*
 * Draws a circular progress indicator. onDraw paints the full ring, then the part done, then an
 * optional percentage, all from attributes read once in the constructor. setProgress stores the
 * value and requests a redraw, and progress is always drawn relative to max.
 */
package com.obbetia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obbetia.smarthome_tv.R;

/**
 * Progress ring of the download overlay (download_apk): the ring in roundColor, the part done from
 * the top clockwise in roundProgressColor (a filled sector with style FILL), the percentage in the
 * middle when textIsDisplayable.
 */
public class RoundProgressBar extends View {

	private static final int STROKE = 0;
	/**
	 * Values of the style attribute: 0 draws an arc, 1 a filled sector.
	 */
	private static final int FILL = 1;

	private Paint paint = new Paint();
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.GRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		// The TypedArray must be recycled once all attributes are read.
		a.recycle();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Inset by half the stroke so the ring stays inside the view: a 200 by 100 view with width
		// 10 gives centre (100, 50) and radius 45.
		float radius = Math.min(cx, cy) - roundWidth / 2;
		paint.setStrokeWidth(roundWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setColor(roundProgressColor);
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
		}
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The arc starts at -90 degrees, the top, and sweeps clockwise: progress 25 of max 100
		// gives 90 degrees. useCenter is true only for FILL.
		canvas.drawArc(oval, -90, 360f * progress / max, style == FILL, paint);

		if (textIsDisplayable) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			// The percentage is truncated to a whole number: progress 33 of max 200 gives 3300 /
			// 200 = 16%. Adding textSize / 3 lowers the baseline so the text sits near the centre.
			canvas.drawText(progress * 100 / max + "%", cx, cy + textSize / 3, paint);
		}
	}

	public int getMax() {
		return max;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate works from any thread, unlike invalidate.
		postInvalidate();
	}
}
