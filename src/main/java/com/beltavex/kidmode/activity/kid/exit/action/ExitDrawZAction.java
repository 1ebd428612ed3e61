package com.beltavex.kidmode.activity.kid.exit.action;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;

import java.util.ArrayList;

/**
 * ExitDrawZAction implements the classic Lock Screen action of drawing Z.
 * <p>
 * This seems trite, but the initial setup, and the changing of TextViews,
 * etc., gets a little ugly.
 */
public class ExitDrawZAction extends ExitBaseAction {

	protected GestureOverlayView mGestures;
	protected View mZView;
	protected TextView mExitFooter;
	protected int mPromptResId;

	// This is used when checking the Z, it loads up the appropriate Zs
	private GestureLibrary mLibrary;

	@Override
	public void initializeUI(Activity a, int promptResId) {
		a.setContentView(R.layout.exit_draw_z);
		mPromptResId = promptResId;
		mGestures = (GestureOverlayView) a.findViewById(R.id.gestures);
		mExitFooter = (TextView) a.findViewById(R.id.exit_footer);
		mExitFooter.setText(mPromptResId);

		mZView = a.findViewById(R.id.the_big_Z);

		setupGestures();
	}

	/**
	 * Show the interface.
	 * <p>
	 * Enables the exit text, hides the big Z unless this is the first run,
	 * and starts a new timeout.
	 */
	@Override
	public void showInterface() {
		mExitFooter.setVisibility(View.VISIBLE);
		// On the first run the big Z stays visible; on later runs it is hidden.
		if (!App.instance().getSessionHandler().isFirstRun()) {
			hideZ();
		}
		// Opens the five-second window before any gesture; starting a stroke restarts it.
		setTimeout();
	}

	@Override
	public void hideInterface() {
		hideZ();
		mExitFooter.setVisibility(View.INVISIBLE);
		clearTimeout();
	}

	@Override
	public void destroy() {
		clearTimeout();
		mLibrary = null;
	}

	@Override
	public void saveState(Bundle bundle) {
		// nothing to save
	}

	@Override
	public void restoreState(Bundle bundle) {
		// nothing to restore
	}

	// Hide the big Z
	protected void hideZ() {
		mZView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Create all the listeners required for Gestures, and load Z in to identify
	 */
	protected void setupGestures() {
		mGestures.addOnGesturePerformedListener(new GesturePerformedListener());
		mGestures.addOnGesturingListener(new GesturingListener());
		// Must be loaded before gesturePerformed can recognize anything; destroy releases it.
		mLibrary = GestureLibraries.fromRawResource(App.instance(), R.raw.gestures);
		mLibrary.load();
	}

	/**
	 * Give user a toast that they were not close to a Z.
	 */
	@Override
	protected void onUncertain() {
		Toast.makeText(App.instance(), R.string.try_again, Toast.LENGTH_SHORT).show();
		// Toast first, then the base restarts the timeout and notifies the listener.
		super.onUncertain();
	}

	/**
	 * @param gesture from gestureOverlayView
	 */
	public void gesturePerformed(Gesture gesture) {
		ArrayList<Prediction> predictions = mLibrary.recognize(gesture);
		int size = predictions.size();
		// With no prediction at all, no callback fires and the running timeout is left alone.
		if (size > 0) {
			// Only the best prediction counts; a score above 2.0 approves, and anything lower
			// toasts and restarts the timeout.
			Prediction prediction = predictions.get(0);
			// i.e. "a big Z"
			if (prediction.score > 2.0) {
				onApproved();
			} else {
				onUncertain();
			}
		}
	}

//--------------------------------
//Listeners
//--------------------------------

	private class GesturingListener implements GestureOverlayView.OnGesturingListener {
		@Override public void onGesturingEnded(GestureOverlayView overlay) {/* nothing */}
		@Override public void onGesturingStarted(GestureOverlayView overlay) {
			// Beginning a stroke starts approval, which restarts the timeout.
			onStartApproval();
		}
	};

	private class GesturePerformedListener implements GestureOverlayView.OnGesturePerformedListener {
		@Override public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
			gesturePerformed(gesture);
		}
	};
}
