package com.beltavex.kidmode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ImageView;

import com.beltavex.kidmode.util.ChangePageListener;

/**
 * Image view that turns horizontal flings into page changes on its ChangePageListener and consumes
 * every touch.
 */
public class ArtViewerImageView extends ImageView {
	
	private VelocityTracker mTracker;
	
	private ChangePageListener mListener;
	

	public ArtViewerImageView(Context context) {
		super(context);
	}

	public ArtViewerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ArtViewerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setChangePageListener(ChangePageListener listener) {
		mListener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
	    // Masking drops the pointer index bits so multi-touch actions still match the plain action
	    // constants.
	    switch (action & MotionEvent.ACTION_MASK) {
	    	case MotionEvent.ACTION_DOWN: {
	    		if (mTracker == null) {
	    			// Retrieve a new VelocityTracker object to watch the velocity of a motion.
	    			mTracker = VelocityTracker.obtain();
	    		}
	    		else {
	    			// clear the velocity tracker and start the measuring velocity again
	    			mTracker.clear();
	    		}
	    		
	    		// Add a user's movement to the tracker.
	    		mTracker.addMovement(event);
	    	}
	    	break;
	    	
	    	case MotionEvent.ACTION_MOVE: {
	    		// Assumes an ACTION_DOWN came first; a MOVE without one would find the tracker
	    		// null.
	    		mTracker.addMovement(event);
	    	}
	    	break;
	    	
	    	case MotionEvent.ACTION_UP: {
	    		// A fling must pass 200 pixels per second either way; slower swipes change
	    		// nothing.
	    		mTracker.computeCurrentVelocity(1000); // pixels per second
	    		float xVelocity = mTracker.getXVelocity();
	    		// Negative velocity is a leftward swipe.
	    		if (xVelocity < -200.0) {
					// move to the previous page
					if (mListener != null) {
						mListener.decrementPage();
					}
	    		}
	    		
	    		if (xVelocity > 200.0) {
					// move to the next page
					if (mListener != null) {
						mListener.incrementPage();
					}
				}
	    		// ACTION_UP flow into ACTION_CANCEL automatically, so recycle
	    		// the tracker
	    	}
	    	// Falls through from ACTION_UP on purpose so both paths recycle the tracker and null
	    	// it, letting the next DOWN obtain a fresh one.
	    	case MotionEvent.ACTION_CANCEL: {
	    		//return the velocity tracker
	    		mTracker.recycle();
	    		mTracker = null;
	    	}
	    	break;
	    }
	    
	    // consume every touch event
	    return true;
	}
	

}
