/*
 * Approves exit only for a four-digit year from 1900 up to ten years before the later of the
 * current and build years; other four-digit years fail with a toast, and shorter entries fail
 * silently.
 */
package com.beltavex.kidmode.activity.kid.exit.action;

import android.app.Activity;

import com.beltavex.kidmode.R;

/**
 * ExitBirthYearAction implements the exit check via the birth year.
 */
public class ExitBirthYearAction extends ExitKeypadAction {
	@Override
	protected void setContentView(Activity a) {
		a.setContentView(R.layout.exit_birth_year);
	}

	@Override
	protected void handleOK() {
		if (mDigits.length() != 4) {
			failNoToast();
		} else {
			int year = Integer.parseInt(mDigits);
			if (year < 1900) {
				fail();
			} else {
				int year_now = currentYear();
				int year_release = buildYear();
				// Using the build year as a floor keeps a device clock set too early from lowering
				// the age limit.
				if (year_now < year_release) {
					year_now = year_release;
				}
				if (year > (year_now - 10)) {
					fail();
				} else {
					onApproved();
				}
			}
		}
	}

	void fail() {
		fail(R.string.exit_birthyear_failed);
	}
}
