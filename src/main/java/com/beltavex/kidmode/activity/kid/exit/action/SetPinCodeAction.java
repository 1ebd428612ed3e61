package com.beltavex.kidmode.activity.kid.exit.action;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.widget.Toast;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.i18n.I18nTextView;

public class SetPinCodeAction extends ExitKeypadAction {
	private I18nTextView mValue;

	public int getCode() {
		// Valid only after a four-digit entry was approved; an empty entry makes parseInt throw.
		// Leading zeros drop, e.g. "0042" gives 42.
		return Integer.parseInt(mDigits);
	};

	@Override
	protected void setContentView(Activity a) {
		a.setContentView(R.layout.pd_pin_lock);
	}

	@Override
	public void initializeUI(Activity a, int promptResId) {
		super.initializeUI(a, promptResId);
		// Same view as mDigitDisplay, looked up again by the same id.
		mValue = (I18nTextView)a.findViewById(R.id.exit_digits);
		// Shows a single space rather than the four-wide padded blank.
		clearForm();
	}

	/** Override to prevent a timer. */
	@Override
	protected void setTimeout() {
		// DO NOTHING - no timer while setting the PIN
	}

	/** Override to prevent a timer. */
	@Override
	protected void clearTimeout() {
		// DO NOTHING - no timer while setting the PIN
	}

	/**
	 * Checks that a four digit entry is made, then reports it as approved.
	 */
	@Override
	protected void handleOK() {
		if (mDigits.length() != 4) {
			tooShort();
		} else {
			onApproved();
		}
	}

	/**
	 * Override of rather transparent parent implementation.
	 * <p>
	 * Make a noise, and clear the digit field.
	 */
	@Override
	protected void tooLong() {
		// Unlike the parent, this stays on the keypad: the entry is cleared so the user can start
		// again.
		clearForm();
		buzz();
		Toast.makeText(App.instance(), R.string.parent_dashboard_child_lock_exit_pin_code_long, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Something went awry, probably not enough taps on a keypad.
	 * <p>
	 * Vibrate and complain, then let parent try again.
	 */
	protected void tooShort() {
		clearForm();
		buzz();
		Toast.makeText(App.instance(), R.string.parent_dashboard_child_lock_exit_pin_code_short, Toast.LENGTH_SHORT).show();
	}


	/**
	 * When the digits are gone, and the user clicks backspace, proceeding could be
	 * catastrophic. This could inadvertently set to 0000 without realizing it or
	 * liking it, if you blindly proceed past a cleared keypad.
	 */
	@Override
	protected void exitKeypad() {
		// Reports not approved with a message, so an empty entry is never taken as a PIN.
		fail(R.string.parent_dashboard_child_lock_exit_pin_code_abort);
	}

	private void clearForm() {
		mDigits = "";
		mValue.setSafeText(" ");
	}

	private void buzz() {
		Vibrator vibro = (Vibrator)App.instance().getSystemService(Context.VIBRATOR_SERVICE);
		vibro.vibrate(200);
	}
}
