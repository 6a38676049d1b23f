/*
 * Draws a horizontal bar whose filled length is a percentage of the view's width. setProgress
 * stores the value and requests a redraw, and onDraw paints one stroke as tall as the view.
 */
package com.zallato.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineProgressBar extends View {

	private int mMax;
	private float mProgress;
	private int mColor;
	private Paint mPaint = new Paint();

	public LineProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineProgressBar(Context context) {
		this(context, null);
	}

	public LineProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setColor(int color) {
		this.mColor = color;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = mPaint;
		mMax = getWidth();
		paint.setColor(mColor);
		paint.setStyle(Paint.Style.STROKE); // 空心
		paint.setStrokeWidth(getHeight());
		paint.setAntiAlias(true);
		// The stroke runs along the vertical middle from x=0 to progress percent of the width,
		// e.g. progress 40 on a 500 px wide view ends at x=200.
		canvas.drawLine(0, getHeight() / 2f, mProgress / 100 * mMax, getHeight() / 2f, paint);
	}

	public synchronized float getProgress() {
		return mProgress;
	}

	/**
	 * 百分百
	 */
	public synchronized void setProgress(float progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Values above 100 are clamped, so 150 draws a full bar.
		if (progress > 100) {
			progress = 100;
		}
		if (progress <= 100) {
			mProgress = progress;
			postInvalidate();
		}
	}
}
