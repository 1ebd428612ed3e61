package com.beltavex.kidmode.activity.kid.exit.action;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.broker.DataListener;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.i18n.I18nAlertDialogBuilder;
import com.beltavex.kidmode.i18n.I18nTextView;
import com.beltavex.kidmode.model.gateway.User;

/**
 * ExitPinCodeAction handles the entry of a specific four-digit PIN code
 * to access the management panels.
 */
public class ExitPinCodeAction extends ExitKeypadAction {
	protected PinCodeCompleteListener mPinCodeListener = new PinCodeCompleteListener();

	/**
	 * Also supplies the Context for the forgot-PIN dialog.
	 */
	I18nTextView mForgotLink;

	@Override
	protected void setContentView(Activity a) {
		a.setContentView(R.layout.exit_pin_code);
		mForgotLink = (I18nTextView)a.findViewById(R.id.forgot_pin_link);
		mForgotLink.underline();
		mForgotLink.setOnClickListener(new ForgotLinkListener());
	}

	/**
	 * The configured Pin Code (or what the user sets up).
	 * <p>
	 * Any code is accepted when no PIN is stored.
	 */
	@Override
	protected void handleOK() {
		// Short or empty entries leave without a message; exactly four digits always parse.
		if (mDigits.length() != 4) {
			failNoToast();
		} else {
			int entered = Integer.parseInt(mDigits);
			int stored = App.instance().preferences().exitPinCode();
			// A stored value of zero or less means no PIN is set, so any four digits pass.
			// Otherwise values compare as numbers, e.g. entry "0042" matches stored 42.
			if ((stored > 0) && (entered != stored)) {
				fail(R.string.exit_pincode_failed);
			} else {
				onApproved();
			}
		}
	}

//---------------------------------------
// Forgot PIN
//---------------------------------------

	/**
	 * Forgot the PIN Code, try to ask the server to provide it.
	 * <p>
	 * Pauses the timer (it resumes when the user addresses the message posted).
	 */
	protected void forgotPIN() {
		// Stops the timeout so it cannot fire while the dialog is up; the dialog's OK button
		// restarts it.
		clearTimeout();
		if (App.instance().deviceInfo().hasNetworkConnection(App.instance())) {
			requestPinCode();
		} else {
			// Without a network the request is skipped and the offline message is shown.
			askViaEmail();
		}
	}

	/**
	 * Request the PIN Code from the server.
	 * <p>
	 * The listener posts a dialog with the outcome.
	 */
	protected void requestPinCode() {
		int stored = App.instance().preferences().exitPinCode();
		// The result arrives through mPinCodeListener, which shows one of the two dialogs.
		App.instance().getDataBroker().requestPinCode(stored, mPinCodeListener);
	}

	/**
	 * Alert the parent that the request is in process.
	 * <p>
	 * The timeout is not restarted until the dialog accept button is pressed.
	 */
	protected void pinCodeRequestSent() {
		User user = App.instance().getSessionHandler().getUser();
		String email = "";
		// With no user or no email, the message gets an empty string as its format argument.
		if (user != null && !TextUtils.isEmpty(user.getEmail())) {
			email = user.getEmail();
		}
		postAlertDialog(R.string.exit_pincode_forgot_request_connected, email);
	}

	/**
	 * Shown when no network access is available or the request failed.
	 */
	protected void askViaEmail() {
		postAlertDialog(R.string.exit_pincode_forgot_request_unconnected);
	}

	/**
	 * Surfaces the alert dialog with a selected message and its format arguments.
	 */
	protected void postAlertDialog(int textResId, Object... values) {
		I18nAlertDialogBuilder builder = new I18nAlertDialogBuilder(mForgotLink.getContext());
		builder.setTitle(R.string.exit_pincode_forgot_request_title);
		builder.setMessage(textResId, values);
		// Not cancelable, so OK is the only way out, and OK always restarts the timeout.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new LinkForgotDoneListener());
		builder.show();
	}

	private class LinkForgotDoneListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			setTimeout();
		}
	}

//------------------------------------
// Request PIN Code
//------------------------------------

	/**
	 * Listener for a failed or successful request for the PIN code.
	 */
	private class PinCodeCompleteListener implements DataListener<Void> {
		@Override
		public void onSuccess(Object ignore) {
			pinCodeRequestSent();
		}

		@Override
		public void onFailure(GatewayException ge) {
			// A failed request shows the same message as having no network.
			askViaEmail();
		}

		@Override
		public boolean force() {
			return false;
		}

		@Override
		public boolean cancelled() {
			return false;
		}

		@Override
		public void cancel() {
			// nothing
		}
	};

	private class ForgotLinkListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			forgotPIN();
		}
	}
}
