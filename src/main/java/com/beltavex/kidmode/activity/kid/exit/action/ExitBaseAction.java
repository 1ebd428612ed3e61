package com.beltavex.kidmode.activity.kid.exit.action;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.beltavex.kidmode.App;

/**
 * ExitBaseAction is not much more than an interface, with a little managing
 * method.
 * <p>
 * Most things will extend from ExitKeypadAction. The PinCode and BirthYear
 * actions use a simple keypad to enter the data. ExitDrawZAction will handle
 * the Z.
 */
public abstract class ExitBaseAction {
	/**
	 * Callback interface for classes using ExitBaseAction.
	 */
	public static interface ExitActionListener {
		public void onStartApproval();
		public void onUncertain();
		public void onApproved();
		public void onNotApproved();
	};

	/**
	 * Optional; every callback checks for null before notifying anyone.
	 */
	protected ExitActionListener mListener = null;
	protected CountDownTimer mTimer = null;

	public static ExitBaseAction newInstance() {
		ExitBaseAction base = null;
		switch (App.instance().preferences().exitAction()) {
		case 1: base = new ExitDrawZAction();
			break;
		case 2: base = new ExitBirthYearAction();
			break;
		case 3: base = new ExitPinCodeAction();
			break;
		// any other value leaves the result null
		}
		return base;
	}

	public void setExitActionListener(ExitActionListener listener) {
		mListener = listener;
	}

	// Abstract methods that are dependent on technique
	public abstract void initializeUI(Activity a, int promptResId);

	public abstract void showInterface();

	public abstract void hideInterface();

	public abstract void destroy();

	public abstract void saveState(Bundle bundle);

	public abstract void restoreState(Bundle bundle);

	/**
	 * Start and uncertain events restart the timeout; approved and not-approved events stop it.
	 */
	protected void onStartApproval() {
		setTimeout();
		if (mListener != null) {
			mListener.onStartApproval();
		}
	}

	protected void onUncertain() {
		setTimeout();
		if (mListener != null) {
			mListener.onUncertain();
		}
	}

	protected void onApproved() {
		clearTimeout();
		if (mListener != null) {
			mListener.onApproved();
		}
	}

	protected void onNotApproved() {
		clearTimeout();
		if (mListener != null) {
			mListener.onNotApproved();
		}
	}

	/**
	 * Set the timeout.
	 * <p>
	 * There is a timeout built into the base lock actions. If nothing/wrong
	 * is entered after a bit of time (5 seconds presently), the action is
	 * treated as not approved. Any part of the process may restart the timer.
	 */
	protected void setTimeout() {
		// Cancels any running countdown so each restart gives a fresh five seconds and only one
		// timer can finish.
		clearTimeout();
		// Runs 5000 ms, ticking every 1000 ms; ticks are ignored and only the finish matters.
		mTimer = new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Nothing
			}
			@Override
			public void onFinish() {
				App.instance().flurry().event("exit_returned");
				// onNotApproved also clears mTimer, so no finished timer stays referenced.
				onNotApproved();
			}
		};
		mTimer.start();
	}

	/**
	 * Clear any previous timeout.
	 * <p>
	 * A timeout is considered in place when the ExitKeypadAction is showing.
	 * <p>
	 * Other Actions may decide not to implement this.
	 * See setTimeout override in SetPinCodeAction for an example.
	 */
	protected void clearTimeout() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = null;
	}
}
