/*
 * A Gallery whose long presses do nothing: onLongPress is overridden with an empty body and no
 * super call, so Gallery's own long-press handling never runs.
 */
package com.beltavex.kidmode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class PlaygroundGallery extends Gallery {

	public PlaygroundGallery(Context context) {
		super(context);
	}
	
	public PlaygroundGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlaygroundGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
    public void onLongPress(MotionEvent e) {
		// do nothing
    }
}
