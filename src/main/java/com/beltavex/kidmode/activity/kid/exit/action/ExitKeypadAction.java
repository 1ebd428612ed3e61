package com.beltavex.kidmode.activity.kid.exit.action;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.i18n.I18nTextView;

import java.util.Calendar;

/**
 * ExitKeypadAction is a stepping stone for the Pin Code/Birth Year keypad unlock
 * <p>
 * It implements the complications of building a keypad lock action screen. It
 * is abstract because the User is required to supply some UI decoration, such
 * as in ExitPinCodeAction and ExitBirthYearAction.
 */
public abstract class ExitKeypadAction extends ExitBaseAction {

	protected I18nTextView mDigitDisplay;
	protected String mDigits;
	/**
	 * Hides ExitBaseAction.mListener; the base callbacks still notify the inherited
	 * ExitActionListener, not this click listener.
	 */
	protected KeypadClickListener mListener;
	protected TextView mPrompt;

	protected abstract void setContentView(Activity a);
	protected abstract void handleOK();

	/**
	 * Initializes the keypad and relies on abstract method setContentView.
	 * <p>
	 * Realize that the implying class should supply a View for the keypad,
	 * and a prompt in mPrompt. i18n: this is set through promptResId.
	 */
	@Override
	public void initializeUI(Activity a, int promptResId) {
		// The subclass layout must be set before any findViewById below.
		setContentView(a);
		mPrompt = (TextView)a.findViewById(R.id.exit_footer);
		mPrompt.setText(promptResId);
		mDigitDisplay = (I18nTextView)a.findViewById(R.id.exit_digits);
		mListener = new KeypadClickListener();
		a.findViewById(R.id.exit_digit_0).setOnClickListener(mListener);
		a.findViewById(R.id.exit_digit_1).setOnClickListener(mListener);
		a.findViewById(R.id.exit_digit_2).setOnClickListener(mListener);
		a.findViewById(R.id.exit_digit_3).setOnClickListener(mListener);
		a.findViewById(R.id.exit_digit_4).setOnClickListener(mListener);
		a.findViewById(R.id.exit_digit_5).setOnClickListener(mListener);
		a.findViewById(R.id.exit_digit_6).setOnClickListener(mListener);
		a.findViewById(R.id.exit_digit_7).setOnClickListener(mListener);
		a.findViewById(R.id.exit_digit_8).setOnClickListener(mListener);
		a.findViewById(R.id.exit_digit_9).setOnClickListener(mListener);
		a.findViewById(R.id.exit_digit_backspace).setOnClickListener(mListener);
		a.findViewById(R.id.exit_digit_OK).setOnClickListener(mListener);
		// Starts empty; restoreState can replace it, and showInterface displays whatever is held.
		mDigits = "";
	}

	@Override
	public void destroy() {
		clearTimeout();
	}

	/**
	 * Save the incomplete entry. This helps when a half-entered digit gets
	 * interrupted.
	 */
	@Override
	public void saveState(Bundle bundle) {
		bundle.putString("EXIT_KEYPAD", mDigits);
	}

	/**
	 * Restore a previous, incomplete, attempted entry.
	 */
	@Override
	public void restoreState(Bundle bundle) {
		if (bundle != null) {
			// A missing key gives null; falling back to an empty string keeps the length checks
			// and concat working.
			mDigits = bundle.getString("EXIT_KEYPAD");
			if (mDigits == null) {
				mDigits = "";
			}
		}
	}

	/**
	 * Append a digit to the entry, or call tooLong if the digit max
	 * is reached. (Presently there is room for only four digits.)
	 */
	protected void handleDigit(int digit) {
		// Length is taken before appending, so the first digit starts approval and each later
		// digit counts as uncertain; both restart the timeout.
		int len = mDigits.length();
		// A fifth digit is refused; by default tooLong reports not approved.
		if (len >= 4) {
			tooLong();
		} else {
			mDigits = mDigits.concat(Integer.toString(digit));
			updateDigitDisplay();
			if (len == 0) {
				onStartApproval();
			} else {
				onUncertain();
			}
		}
	}

	/**
	 * Backspace through the digits, if any are there.
	 * <p>
	 * If the length is already 0, then getting a backspace leads to
	 * a once activated, now unwanted keypad, which is very hard to get out
	 * of. So, instead, we consider a backspace at this point to be an
	 * exitKeypad.
	 */
	protected void handleBackspace() {
		int length = mDigits.length();
		// Backspace on an empty entry leaves the keypad instead of doing nothing.
		if (length == 0) {
			exitKeypad();
		} else {
			mDigits = mDigits.substring(0, mDigits.length() - 1);
			updateDigitDisplay();
			onUncertain();
		}
	}

	/**
	 * Show the interface.
	 * <p>
	 * Turns on the prompt text, brings a new timeout,
	 * and finally updates the digits (any saved entry keypad).
	 */
	@Override
	public void showInterface() {
		mPrompt.setVisibility(View.VISIBLE);
		// The timeout restarts every time the keypad is shown.
		setTimeout();
		updateDigitDisplay();
	}

	@Override
	public void hideInterface() {
		mPrompt.setVisibility(View.INVISIBLE);
		clearTimeout();
	}

	/**
	 * @returns integer representation of this year
	 */
	protected int currentYear() {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.YEAR);
	}

	/**
	 * @returns integer representation of compiled release
	 */
	protected int  buildYear() {
		// Read from a resource; the birth-year check uses it as a floor for the current year.
		return App.instance().getResources().getInteger(R.integer.build_year);
	}

	/**
	 * Update the TextView supplying the digits.
	 * <p>
	 * The format pads the digits with trailing spaces to a width of four.
	 */
	protected void updateDigitDisplay() {
		// Left-justified to width four, e.g. "12" shows as "12  ", so the display width stays
		// fixed.
		mDigitDisplay.setSafeText(String.format("%1$-4s", mDigits));
	}

	protected void tooLong() {
		failNoToast();
	}

	protected void exitKeypad() {
		failNoToast();
	}

	/** Toast a message, then leave keypad view. */
	protected void fail(int failedResId) {
		Toast.makeText(App.instance(), failedResId, Toast.LENGTH_LONG).show();
		onNotApproved();
	}

	/**
	 * Leave keypad view without a message.
	 */
	protected void failNoToast() {
		onNotApproved();
	}

	/**
	 * Handle a keypad entry or a backspace.
	 * <p>
	 * Default handles numbers, backspace, and ok.
	 * <p>
	 * Subclasses do not have to extends this method.
	 * <p>
	 * If the text view touched is the "OK", a goodness determination
	 * is made (was that a pin-code or a valid birth-year).
	 */
	protected void onKeypadInput(View view) {
		switch (view.getId()) {
		case R.id.exit_digit_1: handleDigit(1); break;
		case R.id.exit_digit_2: handleDigit(2); break;
		case R.id.exit_digit_3: handleDigit(3); break;
		case R.id.exit_digit_4: handleDigit(4); break;
		case R.id.exit_digit_5: handleDigit(5); break;
		case R.id.exit_digit_6: handleDigit(6); break;
		case R.id.exit_digit_7: handleDigit(7); break;
		case R.id.exit_digit_8: handleDigit(8); break;
		case R.id.exit_digit_9: handleDigit(9); break;
		case R.id.exit_digit_0: handleDigit(0); break;
		case R.id.exit_digit_backspace: handleBackspace(); break;
		case R.id.exit_digit_OK: handleOK(); break;
		// Views other than the twelve keys are ignored.
		default: // nothing
		}
	}

	/**
	 * OnClickListener for each of the keypad digits (touches).
	 */
	class KeypadClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			onKeypadInput(view);
		}
	}
}
