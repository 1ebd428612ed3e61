package com.beltavex.kidmode.activity.kid.exit;

import android.os.Bundle;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.BeltavexAsyncTask;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.BeltavexActivity;
import com.beltavex.kidmode.activity.kid.exit.action.ExitBaseAction;
import com.beltavex.kidmode.activity.parent.ParentDashboardActivity;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.model.gateway.User;

/**
 * The launcher. It guards the parent area with the stored exit action; approval opens the
 * parent dashboard.
 */
public class ExitActivity extends BeltavexActivity implements ExitBaseAction.ExitActionListener {

	protected ExitBaseAction mAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAction = ExitBaseAction.newInstance();
		mAction.setExitActionListener(this);
		mAction.initializeUI(this, R.string.exit_prompt);
		// savedInstanceState is null on a fresh start. The UI is initialized before state is
		// restored and shown.
		mAction.restoreState(savedInstanceState);
		mAction.showInterface();
		// Without a token there is no account to refresh, so no request is sent.
		if (App.instance().getSessionHandler().hasToken()) {
			// Run in parallel so it does not queue behind other AsyncTasks.
			new UserTask().executeInParallel();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mAction.saveState(outState);
	}

	@Override
	protected void onDestroy() {
		// The action is torn down before the activity's own teardown.
		mAction.destroy();
		super.onDestroy();
	}

	@Override
	public void onStartApproval() {
		// nothing until the action decides
	}

	@Override
	public void onUncertain() {
		// nothing until the action decides
	}

	@Override
	public void onApproved() {
		ParentDashboardActivity.launch(this);
		// Finished so Back from the dashboard does not land on the gate again.
		finish();
	}

	/**
	 * Offers a fresh attempt, as a gate just opened: an empty entry and the prompt.
	 */
	@Override
	public void onNotApproved() {
		// An empty Bundle clears what was entered, unlike a saved state.
		mAction.restoreState(new Bundle());
		mAction.showInterface();
	}

	/**
	 * Keeps the account (email, premium) as the server has it, and the newest version code of the
	 * app where App.appVersionCurrent() reads it.
	 */
	private static class UserTask extends BeltavexAsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				User user = App.instance().getRESTGateway().getUser();
				App.instance().getSessionHandler().setUser(user);
				// Written after the account and committed. A failed request above skips both
				// writes.
				App.instance().preferences().editPrivateValue(App.PREFS_KEY_LATEST_VERSION, user.getLatestVersion(), true);
			} catch (GatewayException e) {
				// the stored account stays
			}
			return null;
		}
	}
}
