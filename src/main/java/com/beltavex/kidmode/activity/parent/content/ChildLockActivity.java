/*
 * Shows a parent screen that reports and manages the child lock, rebuilding it on every resume as
 * one of four lazily inflated views: unavailable, enabled, disabled or needs-clear. initializeUI
 * reads DeviceInfo, Preferences and the shared ChildLock to pick the view. It calls
 * setupHomeReplacement before those checks and removeHomeReplacement in a finally block. The exit
 * method the parent picks (draw Z, birth year or PIN) is held in mExitAction and mExitPinCode and
 * only written to Preferences when Done is pressed. Flow flags and the prompt state come from
 * intent extras and survive recreation through the saved-instance bundle.
 */
package com.beltavex.kidmode.activity.parent.content;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.Preferences;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.BeltavexActivity;
import com.beltavex.kidmode.features.DeviceInfo;
import com.beltavex.kidmode.i18n.I18nAlertDialogBuilder;
import com.beltavex.kidmode.i18n.I18nTextView;
import com.beltavex.kidmode.util.ChildLock;

import java.util.List;

public class ChildLockActivity extends BeltavexActivity {
   
   /**
    * Prompt states choose the title, summary, button text and yellow highlight in
    * childLockDisabled; any value outside 2–5 falls through to the PROMPT_DEFAULT branch there.
    */
   public static final int PROMPT_DEFAULT = 1;
   public static final int PROMPT_UPGRADE = 2;
   public static final int PROMPT_NATIVE_APPS = 3;
   public static final int PROMPT_FORGOT_CHECKBOX = 4;
   public static final int PROMPT_CLEAR_SUCCESS = 5;
   
   /**
    * Set after clearChildLock opens system Settings so the next resume can show
    * PROMPT_CLEAR_SUCCESS; cleared by childLockDisabled, by initializeUI's finally block and by
    * onNewIntent.
    */
   protected boolean mInClearFlow;
   /**
    * When set and the lock is already the default, initializeUI finishes the activity instead of
    * showing the enabled view; it also gates every flurryOnSignupFlow event.
    */
   protected boolean mInSignupFlow;
   
   /**
    * Each container stays null until its ViewStub is first inflated by the matching show method,
    * which is why every show method null-checks the other three before hiding them.
    */
   protected LinearLayout mUnavailableView;
   protected LinearLayout mEnabledView;
   protected LinearLayout mDisabledView;
   protected LinearLayout mClearView;
   
   protected TextView mTitle;
   
   protected int mPromptState;
   
   /**
    * Pending exit choice not yet saved to Preferences: 1 is draw Z, 2 birth year, 3 PIN. Any value
    * of 0 or below means nothing is pending, so currentExitAction falls back to the stored
    * preference.
    */
   protected int mExitAction;
   /**
    * Pending PIN from the PIN editor; -1 means none pending, and currentPinCode then reads the
    * stored PIN.
    */
   protected int mExitPinCode;
   
   protected static final int EXIT_ACTION_DEFAULT = -1; // Don't change this from -1
   
   // If the user clicks a radiobutton for PIN, but changes their mind
   // about entering a PIN, then we revert the radio button back to
   // this setting.
   private int mRestoreAction = EXIT_ACTION_DEFAULT;
   
   /**
    * Bundle keys written in onSaveInstanceState and read back in restoreState.
    */
   protected static final String SAVE_CLEAR_FLOW = "SAVE_CLEAR_FLOW";
   protected static final String SAVE_SIGNUP_FLOW = "SAVE_SIGNUP_FLOW";
   protected static final String SAVE_PROMPT_STATE = "SAVE_PROMPT_STATE";
   protected static final String SAVE_EXIT_ACTION = "SAVE_EXIT_ACTION";
   protected static final String SAVE_EXIT_PIN_CODE = "SAVE_EXIT_PIN_CODE";
   
   /**
    * Every launchForResult overload starts this screen with request code 19.
    */
   public static void launchForResult(Activity activity, int promptState) {
      final Intent i = buildIntent(activity, promptState, false);
      activity.startActivityForResult(i, 19);
   }
   
   public static void launchForResult(Activity activity, int promptState, boolean inSignupFlow) {
      final Intent i = buildIntent(activity, promptState, inSignupFlow);
      activity.startActivityForResult(i, 19);
   }

   public static void launchForResult(Activity activity) {
      launchForResult(activity, PROMPT_DEFAULT);
   }
   
   /**
    * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one; that
    * instance then receives the new extras through onNewIntent.
    */
   public static void launch(Activity activity, int promptState, boolean inSignup) {
      final Intent i = buildIntent(activity, promptState, inSignup);
      i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      activity.startActivity(i);
   }
   
   /**
    * These two extras are the only inputs restoreState reads from an Intent.
    */
   private static Intent buildIntent(Activity activity, int promptState, boolean inSignup) {
      final Intent i = new Intent().setClass(activity, ChildLockActivity.class);
      i.putExtra("EXTRA_HBL_PROMPT_STATE", promptState);
      i.putExtra("EXTRA_HBL_SIGNUP", inSignup);
      return i;
   }
   
   @Override
   public void onCreate(Bundle savedInstance) {
      super.onCreate(savedInstance);

      setContentView(R.layout.pd_child_lock);
      
      // Defaults are set first so that restoreState only has to override what the intent or saved
      // bundle actually supplies.
      mInClearFlow = false;
      mInSignupFlow = false;
      
      mPromptState = PROMPT_DEFAULT;
      mExitAction = EXIT_ACTION_DEFAULT;
      mExitPinCode = -1;
      
      // Extras are applied before the saved bundle, so the saved bundle wins after recreation. For
      // example, an extra prompt of 3 with a saved prompt of 5 leaves mPromptState at 5.
      restoreState(getIntent(), savedInstance);
      
      mTitle = (TextView)findViewById(R.id.parent_dashboard_child_lock_header);
      // The result is set to OK up front, so every way of leaving the screen returns RESULT_OK to
      // a caller that used launchForResult.
      setResult(RESULT_OK);      
   }
   
   @Override
   public void onResume() {
      super.onResume();
      // The UI is rebuilt on each resume, so returning from Settings, the resolver or the PIN
      // editor re-evaluates the lock state.
      initializeUI();
   }
   
   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // setIntent makes later getIntent calls see the new extras. The null bundle means only the
      // extras are applied, so the pending exit choice and PIN are kept.
      setIntent(intent);
      mInClearFlow = false;
      restoreState(intent, null);
   }
   
   protected void restoreState(Intent i, Bundle savedInstance) {
      // hasExtra guards keep the current value when an extra is absent, rather than resetting it
      // to the default.
      if (i.hasExtra("EXTRA_HBL_PROMPT_STATE")) {
         mPromptState = i.getIntExtra("EXTRA_HBL_PROMPT_STATE", PROMPT_DEFAULT);
      }
      
      if (i.hasExtra("EXTRA_HBL_SIGNUP")) {
         mInSignupFlow = i.getBooleanExtra("EXTRA_HBL_SIGNUP", false);
      }
      
      if (savedInstance != null) {
         mInClearFlow = savedInstance.getBoolean(SAVE_CLEAR_FLOW, false);
         mInSignupFlow = savedInstance.getBoolean(SAVE_SIGNUP_FLOW, false);
         mPromptState = savedInstance.getInt(SAVE_PROMPT_STATE, PROMPT_DEFAULT);
         mExitAction = savedInstance.getInt(SAVE_EXIT_ACTION, EXIT_ACTION_DEFAULT);
         // The PIN falls back to EXIT_ACTION_DEFAULT, whose value of -1 matches the "no pending
         // PIN" value that onCreate sets.
         mExitPinCode = savedInstance.getInt(SAVE_EXIT_PIN_CODE, EXIT_ACTION_DEFAULT);
      }
   }
   
   @Override
   protected void onSaveInstanceState(Bundle outState) {
      outState.putBoolean(SAVE_CLEAR_FLOW, mInClearFlow);
      outState.putBoolean(SAVE_SIGNUP_FLOW, mInSignupFlow);
      outState.putInt(SAVE_PROMPT_STATE, mPromptState);
      outState.putInt(SAVE_EXIT_ACTION, mExitAction);
      outState.putInt(SAVE_EXIT_PIN_CODE, mExitPinCode);
   }   
   
   private void initializeUI() {
      // Devices that do not support child lock only ever see the unavailable view; the
      // home-replacement calls below are skipped for them.
      if (!mApplication.deviceInfo().supportsChildLock()) {
         childLockUnavailable();
      } else {
         try {
            final ChildLock cl = App.instance().childLock();
            // Home replacement is set up before the default checks and always removed in the
            // finally block, even if a check throws.
            attemptToGrabHomeButton();
            if (mApplication.preferences().childLockEnabled()) {
               // Pref on but a different home app is the default: the pref is turned off and the
               // clear view is shown. Pref on and this app is the default: sign-up finishes, or
               // the enabled view is shown. Pref on but neither case holds: the pref is turned off
               // and the disabled view is shown.
               if (cl.hasDifferentDefault(mApplication)) {
                  disableChildLockPref();
                  childLockNeedsClear();
               } else if (cl.isDefault(mApplication)) {
                  if (mInSignupFlow) {
                     // finish sign-up
                     finishSignupFlow();
                  } else {
                     childLockEnabled();
                  }
               } else {
                  disableChildLockPref();
                  childLockDisabled();
               }
            } else {
               // Pref off: the last session is recorded as unlocked, then the clear view is shown
               // if another home default exists, otherwise the disabled view.
               mSessionHandler.setChildLockLastSession(false);
               if (cl.hasDifferentDefault(mApplication)) {
                  childLockNeedsClear();
               } else {
                  childLockDisabled();
               }
            }
         } finally {
            relinquishHomeButton();
            // Reset here, after childLockDisabled has already read the flag during this pass.
            mInClearFlow = false;
         }
      }
   }
   
   protected void childLockUnavailable() {
      showUnavailableView();
      mTitle.setText(R.string.parent_dashboard_child_lock_unavailable);
      Button b;
      b = (Button)mUnavailableView.findViewById(R.id.parent_dashboard_child_lock_continue_button);
      b.setOnClickListener(new AbortListener());   
   }
   
   /**
    * The null check matters because a ViewStub can be inflated only once; after that the stub is
    * replaced in the hierarchy and the inflated layout is reused.
    */
   private void showUnavailableView() {
      if (mUnavailableView == null) {
         ViewStub stub = (ViewStub) findViewById(R.id.child_lock_unavailable_stub);
         mUnavailableView = (LinearLayout)stub.inflate();
      }
      mUnavailableView.setVisibility(View.VISIBLE);
      if (mEnabledView != null) {
         mEnabledView.setVisibility(View.GONE);
      }
      if (mDisabledView != null) {
         mDisabledView.setVisibility(View.GONE);
      }
      if (mClearView != null) {
         mClearView.setVisibility(View.GONE);
      }
   }
   
   private void abortChildLock() {
      // Aborting turns the pref off and removes home replacement before finishing, so nothing is
      // left half-enabled.
      disableHomeButtonEntirely();
      finish();
   }
   
   protected void childLockEnabled() {
      showEnabledView();
      // One listener serves all three exit radio buttons; chooseExitAction tells them apart by
      // view id.
      ExitActionListener exitListener = new ExitActionListener();
      mTitle.setText(R.string.parent_dashboard_child_lock_title_enabled);
      I18nTextView link = (I18nTextView)mEnabledView.findViewById(R.id.parent_dashboard_child_lock_disable_link);
      link.setOnClickListener(new DisableListener());
      link.underline();
      View doneButton = mEnabledView.findViewById(R.id.parent_dashboard_child_lock_done_button);
      doneButton.setOnClickListener(new DoneListener());
      
      RadioButton exitPinCode = (RadioButton)mEnabledView.findViewById(R.id.parent_dashboard_child_lock_exit_pin_code);
      // The PIN description, edit link and value are shown only when PIN lock is supported. The
      // PIN radio button's click listener below is attached in either case.
      if (App.instance().deviceInfo().supportsPinLock(this)) {
         exitPinCode.setVisibility(View.VISIBLE);
         mEnabledView.findViewById(R.id.parent_dashboard_child_lock_exit_pin_code_desc).setVisibility(View.VISIBLE);
         mEnabledView.findViewById(R.id.parent_dashboard_child_lock_exit_pin_code_edit).setVisibility(View.VISIBLE);
      
         EditPinCodeListener editListener = new EditPinCodeListener();
         
         link = (I18nTextView)mEnabledView.findViewById(R.id.parent_dashboard_child_lock_exit_pin_code_edit_link);
         link.setOnClickListener(editListener);
         link.underline();
         link.setVisibility(View.VISIBLE);
         
         I18nTextView value = (I18nTextView)mEnabledView.findViewById(R.id.parent_dashboard_child_lock_exit_pin_code_value);
         // Tapping the displayed PIN also opens the edit warning, just like the edit link.
         value.setClickable(true);
         value.setOnClickListener(editListener);
         
         setPinCodeText();
      }
      
      RadioButton exitDrawZ = (RadioButton)mEnabledView.findViewById(R.id.parent_dashboard_child_lock_exit_draw_z);
      RadioButton exitBirthYear = (RadioButton)mEnabledView.findViewById(R.id.parent_dashboard_child_lock_exit_birth_year);
      
      exitDrawZ.setOnClickListener(exitListener);
      exitBirthYear.setOnClickListener(exitListener);
      exitPinCode.setOnClickListener(exitListener);
      
      // The checked radio comes from the pending choice if there is one, otherwise from
      // Preferences. Values other than 1–3 leave no radio checked.
      int exitAction = currentExitAction();
      switch(exitAction) {
         case 1:
            exitDrawZ.setChecked(true);
            break;
         case 2:
            exitBirthYear.setChecked(true);
            break;
         case 3:
            exitPinCode.setChecked(true);
            break;
      };
      
      mSessionHandler.setChildLockLastSession(true);
   }
   
   private void showEnabledView() {
      if (mEnabledView == null) {
         ViewStub stub = (ViewStub) findViewById(R.id.child_lock_enabled_stub);
         mEnabledView = (LinearLayout)stub.inflate();
      }
      mEnabledView.setVisibility(View.VISIBLE);
      if (mUnavailableView != null) {
         mUnavailableView.setVisibility(View.GONE);
      }
      if (mDisabledView != null) {
         mDisabledView.setVisibility(View.GONE);
      }
      if (mClearView != null) {
         mClearView.setVisibility(View.GONE);
      }
   }
   
   private void disableChildLock() {
      // Cancel does nothing. Confirm turns the pref off, removes home replacement and re-runs
      // initializeUI, which then shows the disabled or clear view because the pref is now false.
      I18nAlertDialogBuilder builder = new I18nAlertDialogBuilder(this);
      builder.setTitle(R.string.parent_dashboard_child_lock_turn_off_dialog_title);
      builder.setMessage(R.string.parent_dashboard_child_lock_turn_off_dialog_message);
      builder.setNegativeButton(R.string.cancel, null);
      builder.setPositiveButton(R.string.parent_dashboard_child_lock_turn_off_dialog_button, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            disableHomeButtonEntirely();
            initializeUI();
         }});
      builder.show();
   }
   
   private void editPinCode() {
      // A warning dialog precedes the PIN editor; only Continue goes on to launchPinCodeEditor.
      final I18nAlertDialogBuilder builder = new I18nAlertDialogBuilder(this);
      builder.setTitle(R.string.warning);
      builder.setMessage(R.string.parent_dashboard_child_lock_exit_pin_code_warning);
      builder.setCancelable(true);
      builder.setNegativeButton(R.string.cancel, null);
      builder.setPositiveButton(R.string.kid_continue, new PinCodeDialogEditListener());
      builder.show();      
   }
   
   private void launchPinCodeEditor() {
      // The current choice is saved first, so a cancelled PIN editor can put the previous radio
      // back.
      mRestoreAction = currentExitAction();
      PinLockActivity.launchForResult(this);
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only positive result codes are taken as a PIN, since RESULT_OK is -1 and RESULT_CANCELED
      // is 0. For example, a result of 731 sets a pending action of 3 and a PIN of 731, and the
      // next onResume shows "0731" with the PIN radio checked.
      if (requestCode == 24) {
         if (resultCode > 0) {
            mExitAction = 3;
            mExitPinCode = resultCode;            
         } else {
            // With no PIN stored or pending, the radio that was checked before the editor opened
            // is re-checked. A saved choice of 3 or -1 leaves id at -1, so nothing is changed.
            if (currentPinCode() < 0) {
               int id = -1;
               switch (mRestoreAction) {
                  case 1:
                     id = R.id.parent_dashboard_child_lock_exit_draw_z;
                     break;
                  case 2:
                     id = R.id.parent_dashboard_child_lock_exit_birth_year;
                     break;
               };
               if (id > 0) {
                  RadioButton rb = (RadioButton)findViewById(id);
                  rb.setChecked(true);
               }
            }
         }
      }
   }
   
   private void setPinCodeText() {
      I18nTextView value = (I18nTextView)mEnabledView.findViewById(R.id.parent_dashboard_child_lock_exit_pin_code_value);
      int code = currentPinCode();
      if (code < 0) {
         clearPinCodeText();
      } else {
         // Zero-pads to four digits: 42 becomes "0042", while 12345 stays "12345".
         String codeText = String.format("%1$04d", code);
         value.setSafeText(codeText);
      }
   }
   
   private void clearPinCodeText() {
      I18nTextView value = (I18nTextView)mEnabledView.findViewById(R.id.parent_dashboard_child_lock_exit_pin_code_value);
      // Four spaces are used as a blank placeholder. The width is fixed from the measured width of
      // "5555 ", rounded to nearest: 61.3 becomes 61 and 61.6 becomes 62.
      value.setSafeText("    ");
      float newWidth = value.getPaint().measureText("5555 ");
      ViewGroup.LayoutParams params = value.getLayoutParams();
      params.width = (int)(newWidth + 0.5);
      value.setLayoutParams(params);
   }
   
   private void chooseExitAction(View v) {
      // Choosing PIN with no PIN yet does not set the action; it opens the warning dialog. The
      // action becomes 3 only when the editor returns a positive code.
      switch (v.getId()) {
      case R.id.parent_dashboard_child_lock_exit_draw_z:
         mExitAction = 1;
         break;
      case R.id.parent_dashboard_child_lock_exit_birth_year:
         mExitAction = 2;
         break;
      case R.id.parent_dashboard_child_lock_exit_pin_code:
         if (currentPinCode() < 0) {
            editPinCode();
         } else {
            mExitAction = 3;
         }
         break;
      }
   }
   
   private void doneChildLock() {
      final Preferences prefs = App.instance().preferences();
      // The toast appears only when the pref is on, but the exit choice below is committed either
      // way.
      if (prefs.childLockEnabled()) {
         Toast.makeText(this.getApplicationContext(), R.string.parent_dashboard_child_lock_title_enabled, Toast.LENGTH_LONG).show();
      }
      // This commits the ExitAction changes to preferences
      switch (mExitAction) {
         // For 1 and 2 the action alone is saved. For 3 the action is saved, and a pending PIN is
         // saved and both pending fields are reset to -1. For example, a pending 3 with PIN 731
         // stores exitAction 3 and exitPinCode 731.
         case 1:
         case 2:
            prefs.setExitAction(mExitAction);
            break;
         case 3:
            prefs.setExitAction(mExitAction);
            if (mExitPinCode != -1) {
               prefs.setExitPinCode(mExitPinCode);
               mExitAction = -1;
               mExitPinCode = -1;
            }
            break;
         default:
            break;
            
      };
      // The analytics event reflects the stored action after the commit, so it is still sent when
      // nothing was pending.
      switch (prefs.exitAction()) {
         case 1:
            App.instance().flurry().event("exit_draw_z");
            break;
         case 2:
            App.instance().flurry().event("exit_birth_year");
            break;
         case 3:
            App.instance().flurry().event("exit_pin_code");
            break;
         default:
            break;
      }
      finish();
   }
   
   private int currentExitAction() {
      // A pending positive choice wins; otherwise the stored preference is used. For example, -1
      // returns whatever Preferences holds.
      return (mExitAction > 0) ? mExitAction : App.instance().preferences().exitAction();
   }
   
   private int currentPinCode() {
      // Same precedence as currentExitAction; a pending value of 0 also counts as none pending.
      return (mExitPinCode > 0) ? mExitPinCode : App.instance().preferences().exitPinCode();
   }
   
   protected void childLockDisabled() {
      showDisabledView();
      I18nTextView summary = (I18nTextView)mDisabledView.findViewById(R.id.parent_dashboard_child_lock_disabled_summary);
      Button enableBtn = (Button)mDisabledView.findViewById(R.id.parent_dashboard_child_lock_enable_button);
      enableBtn.setOnClickListener(new EnableListener());
      
      // This converts the pending clear flow into a lasting prompt change, so later rebuilds also
      // show the clear-success text.
      if (mInClearFlow) {
         // if they visited android Settings then they should see the clear-success prompt
         mPromptState = PROMPT_CLEAR_SUCCESS;
         mInClearFlow = false;
      }
      
      // Each prompt sets the highlight, title, summary and button label together; the upgrade,
      // forgot and clear-success prompts use the yellow highlight.
      switch (mPromptState) {
      case PROMPT_UPGRADE:
         setDisabledYellowHighlight();
         mTitle.setText(R.string.parent_dashboard_child_lock_upgrade_title);
         summary.setText(R.string.parent_dashboard_child_lock_upgrade_summary);
         enableBtn.setText(R.string.parent_dashboard_child_lock_turn_on);
         break;
      case PROMPT_NATIVE_APPS:
         clearDisabledYellowHighlight();
         mTitle.setText(R.string.parent_dashboard_child_lock_turn_on_native);
         summary.setText(R.string.parent_dashboard_child_lock_disabled_summary);
         summary.boldFromStartTo("\n");
         enableBtn.setText(R.string.parent_dashboard_child_lock_turn_on);
         flurryOnSignupFlow("fre_lock_tutorial");
         break;
      case PROMPT_FORGOT_CHECKBOX:
         setDisabledYellowHighlight();
         mTitle.setText(R.string.parent_dashboard_child_lock_title_forgot);
         summary.setText(R.string.parent_dashboard_child_lock_forgot_summary);
         enableBtn.setText(R.string.parent_dashboard_child_lock_turn_on_forgot);
         break;
      case PROMPT_CLEAR_SUCCESS:
         setDisabledYellowHighlight();
         mTitle.setText(R.string.parent_dashboard_child_lock_title_clear_success);
         summary.setText(R.string.parent_dashboard_child_lock_clear_success_summary);
         summary.underlineBetween("\"", "\"");
         enableBtn.setText(R.string.parent_dashboard_child_lock_turn_on_forgot);
         break;
      case PROMPT_DEFAULT:
      default:
         clearDisabledYellowHighlight();
         mTitle.setText(R.string.parent_dashboard_child_lock_turn_on_default);
         summary.setText(R.string.parent_dashboard_child_lock_disabled_summary);
         summary.boldFromStartTo("\n");
         enableBtn.setText(R.string.parent_dashboard_child_lock_turn_on);
         break;
      }
   }
   
   private void showDisabledView() {
      if (mDisabledView == null) {
         final ViewStub stub = (ViewStub) findViewById(R.id.child_lock_disabled_stub);
         mDisabledView = (LinearLayout)stub.inflate();
      }
      mDisabledView.setVisibility(View.VISIBLE);
      if (mUnavailableView != null) {
         mUnavailableView.setVisibility(View.GONE);
      }
      if (mEnabledView != null) {
         mEnabledView.setVisibility(View.GONE);
      }
      if (mClearView != null) {
         mClearView.setVisibility(View.GONE);
      }
   }
   
   private void enableChildLock() {
      // The attempt count is raised before handing off to ChildLockResolverActivity; the outcome
      // is picked up by initializeUI on the next resume.
      flurryOnSignupFlow("fre_lock_attempt");
      App.instance().childLock().incrementAttemptCount();
      ChildLockResolverActivity.launch(this, mInSignupFlow);
   }
   
   /**
    * The highlight is the two hairlines plus the summary background colour;
    * clearDisabledYellowHighlight reverses all three.
    */
   protected void setDisabledYellowHighlight() { 
      findViewById(R.id.parent_dashboard_child_lock_disabled_hairline_top).setVisibility(View.VISIBLE);
      findViewById(R.id.parent_dashboard_child_lock_disabled_hairline_bottom).setVisibility(View.VISIBLE);
      findViewById(R.id.parent_dashboard_child_lock_disabled_summary_bg).setBackgroundResource(R.color.z_lt_yellow_bg);
   }
   
   protected void clearDisabledYellowHighlight() {
      findViewById(R.id.parent_dashboard_child_lock_disabled_hairline_top).setVisibility(View.GONE);
      findViewById(R.id.parent_dashboard_child_lock_disabled_hairline_bottom).setVisibility(View.GONE);
      findViewById(R.id.parent_dashboard_child_lock_disabled_summary_bg).setBackgroundResource(R.color.z_white);
   }
   
   protected void childLockNeedsClear() {
      showClearView();
      // The label stays empty when no resolver list, first entry or label is available; only the
      // first entry in the list is used.
      String homeButtonOwnerName = "";
      List<ResolveInfo> resolvers = App.instance().childLock().getAllHomeButtonApps(App.instance());
      if (resolvers != null) {
         ResolveInfo info = resolvers.get(0);
         if (info != null) {
            CharSequence label = info.loadLabel(App.instance().getPackageManager());
            if (label != null) {
               homeButtonOwnerName = label.toString();
            }
         }
      }
      
      I18nTextView summary = (I18nTextView)mClearView.findViewById(R.id.parent_dashboard_child_lock_clear_home_summary);
      // The home app's label fills the format argument of the summary string.
      summary.setText(R.string.parent_dashboard_child_lock_clear_home_summary, homeButtonOwnerName);
      
      mTitle.setText(R.string.parent_dashboard_child_lock_clear_home);
      
      I18nTextView link = (I18nTextView)mClearView.findViewById(R.id.parent_dashboard_child_lock_disable_link);
      // In the clear view the link aborts, turning the pref off and finishing, instead of opening
      // the turn-off dialog.
      link.setOnClickListener(new AbortListener());
      link.underline();
      
      View clearButton = mClearView.findViewById(R.id.parent_dashboard_child_lock_clear_button);
      clearButton.setOnClickListener(new ClearListener());
   }
   
   private void showClearView() {
      if (mClearView == null) {
         final ViewStub stub = (ViewStub) findViewById(R.id.child_lock_clear_stub);
         mClearView = (LinearLayout)stub.inflate();
      }
      mClearView.setVisibility(View.VISIBLE);
      if (mUnavailableView != null) {
         mUnavailableView.setVisibility(View.GONE);
      }
      if (mEnabledView != null) {
         mEnabledView.setVisibility(View.GONE);
      }
      if (mDisabledView != null) {
         mDisabledView.setVisibility(View.GONE);
      }
   }
   
   private void clearChildLock() {
      final DeviceInfo di = mApplication.deviceInfo();
      // The package of the first home-button app is the one whose Settings details page is opened.
      final String packageName = App.instance().childLock().getAllHomeButtonApps(mApplication).get(0).activityInfo.packageName;
      Intent i;
      
      // Above SDK 8 the public app-details action with a package: URI is used. Otherwise the
      // Settings InstalledAppDetails component is targeted directly, with the package passed under
      // both extra names.
      if (di.getSDKVersion() > 8) {
         i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:"+packageName));
      } else {
         i = new Intent(Intent.ACTION_VIEW);
         i.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
         i.putExtra("pkg", packageName);
         i.putExtra("com.android.settings.ApplicationPkgName", packageName);
      }
      
      Toast t = Toast.makeText(this.getApplicationContext(), R.string.parent_dashboard_child_lock_clear_reminder, Toast.LENGTH_LONG);
      t.show();
      
      startActivity(i);
      // The flag is set after Settings starts, so the resume on return shows PROMPT_CLEAR_SUCCESS
      // if the lock is then disabled.
      mInClearFlow = true;
   }
   
   protected void attemptToGrabHomeButton() {
      App.instance().childLock().setupHomeReplacement(App.instance());
   }
   
   protected void relinquishHomeButton() {
      App.instance().childLock().removeHomeReplacement(App.instance());
   }
   
   /**
    * Both the stored pref and the session's last-lock flag are turned off together.
    */
   protected void disableChildLockPref() {
      mApplication.preferences().enableChildLock(false);
      mSessionHandler.setChildLockLastSession(false);
   }
   
   protected void disableHomeButtonEntirely() {
      disableChildLockPref();
      relinquishHomeButton();
   }
   
   //Flurry Helper Methods
   
   protected void flurryOnSignupFlow(String event) {
      // Analytics events are sent only during the sign-up flow.
      if (mInSignupFlow) {
         App.instance().flurry().event(event);
      }
   }
   
   protected void flurryOnSignupFlow(String event, String param, String value) {
      if (mInSignupFlow) {
         App.instance().flurry().event(event, param, value);
      }
   }
   
   private void finishSignupFlow() {
      final ChildLock cl = App.instance().childLock();
      // The attempt count is reported as a string parameter and then reset; finish returns the
      // RESULT_OK set in onCreate.
      flurryOnSignupFlow("fre_lock_success", "attempt_count", Integer.toString(cl.getAttemptCount()));
      cl.clearAttemptCount();
      finish();
   }
   
   /**
    * The listener classes are thin adapters that forward clicks to the matching private methods.
    */
   private class EnableListener implements View.OnClickListener {
      @Override
      public void onClick(View v) {
         enableChildLock();
      }   
   }
   
   private class DisableListener implements View.OnClickListener {
      @Override
      public void onClick(View v) {
         disableChildLock();
      }      
   }
   
   private class AbortListener implements View.OnClickListener {
      @Override
      public void onClick(View v) {
         abortChildLock();
      }      
   }
   
   private class ClearListener implements View.OnClickListener {
      @Override
      public void onClick(View v) {
         clearChildLock();
      }         
   }
   
   private class ExitActionListener implements View.OnClickListener {
      @Override
      public void onClick(View v) {
         chooseExitAction(v);
      }
   }
   
   private class DoneListener implements View.OnClickListener {
      @Override
      public void onClick(View v) {
         doneChildLock();
      }
   }
   
   private class PinCodeDialogEditListener implements DialogInterface.OnClickListener {
      @Override
      public void onClick(DialogInterface dialog, int which) {
         launchPinCodeEditor();
      }
   }
   
   private class EditPinCodeListener implements View.OnClickListener {
      @Override
      public void onClick(View v) {
         editPinCode();
      }
   }
}
