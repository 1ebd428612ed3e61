/*
 * Draws a pie from the list given to setModel. Each redraw sums the weights and gives each slice
 * an angle in proportion to its weight.
 */
package com.beltavex.kidmode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Pie chart of weighted, coloured slices, drawn clockwise from twelve o'clock.
 */
public class PieView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private List<Slice> mSlices;

	public PieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setModel(List<Slice> slices) {
		mSlices = slices;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setModel has been given a list.
		if (mSlices == null) {
			return;
		}
		int total = 0;
		for (Slice slice : mSlices) {
			total += slice.mWeight;
		}
		// The pie is the largest square that fits inside the padding, anchored top-left; for
		// example, 300x200 with 10 padding all round gives 280 by 180, so a 180-pixel circle.
		int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		mBounds.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + size, getPaddingTop() + size);
		// drawArc measures angles clockwise from three o'clock, so -90 starts at twelve.
		float start = -90;
		for (Slice slice : mSlices) {
			// For example, weights 1 and 3 sweep 90 and 270 degrees.
			float sweep = 360f * slice.mWeight / total;
			mPaint.setColor(slice.mColor);
			canvas.drawArc(mBounds, start, sweep, true, mPaint);
			start += sweep;
		}
	}

	public static class Slice {
		final int mWeight;
		final int mColor;

		public Slice(int weight, int color) {
			mWeight = weight;
			mColor = color;
		}
	}

}
