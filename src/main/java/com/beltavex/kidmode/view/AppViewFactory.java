package com.beltavex.kidmode.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.activity.parent.content.NativeAppReviewActivity;
import com.beltavex.kidmode.model.content.AppReview;
import com.beltavex.kidmode.model.content.InstalledApp;
import com.beltavex.kidmode.model.content.NativeApp;
import com.beltavex.kidmode.model.content.SuggestedApp;
import com.beltavex.kidmode.model.helper.NativeAppHelper;
import com.beltavex.lazylist.HTTPImageLoader;
import com.beltavex.lazylist.ImageLoader;

/**
 * Makes and binds app rows: icon, name, rating and, for installed apps when a check listener is
 * given, an approval check box whose tag is the app. Tapping a reviewed app opens its review.
 */
public class AppViewFactory implements CompoundButton.OnCheckedChangeListener {

	private final Context mContext;
	private final ImageLoader mLoader;
	private final NativeAppHelper mHelper;
	private final CompoundButton.OnCheckedChangeListener mCheckListener;

	/**
	 * @param loader Loads suggested apps' icons; null makes an HTTPImageLoader.
	 * @param checkListener Null leaves the rows without check boxes.
	 */
	public AppViewFactory(Context context, ImageLoader loader, CompoundButton.OnCheckedChangeListener checkListener) {
		mContext = context;
		mLoader = loader != null ? loader : new HTTPImageLoader(context);
		mHelper = new NativeAppHelper(context);
		mCheckListener = checkListener;
	}

	/**
	 * Shows the review's rating on a RatingBar, or hides it when there is no review.
	 */
	public static void applyRatings(View ratingView, AppReview review) {
		if (review != null) {
			((RatingBar) ratingView).setRating(review.getRating());
			ratingView.setVisibility(View.VISIBLE);
		} else {
			ratingView.setVisibility(View.GONE);
		}
	}

	/**
	 * @param convertView A row this factory made before, or null for a new one.
	 */
	public View bindView(View convertView, NativeApp app) {
		// The tag of a view made here is its Row; any other convertView fails this cast.
		Row row = convertView != null ? (Row) convertView.getTag() : new Row();
		row.mApp = app;
		row.mName.setText(app.getName());
		applyRatings(row.mRating, app.getReview());
		if (app instanceof SuggestedApp) {
			// The stub is shown until the download arrives.
			mLoader.displayImage(((SuggestedApp) app).getIcon(), row.mIcon, android.R.drawable.sym_def_app_icon);
		} else {
			// Drops the tag so an icon still loading for the row's last app is not set.
			row.mIcon.setTag(null);
			row.mIcon.setImageDrawable(mHelper.getNativeIcon((InstalledApp) app));
		}
		// Cleared before setChecked so that rebinding a recycled row does not report a change for
		// the app it showed before.
		row.mCheck.setOnCheckedChangeListener(null);
		if (mCheckListener != null && app instanceof InstalledApp) {
			row.mCheck.setVisibility(View.VISIBLE);
			row.mCheck.setChecked(((InstalledApp) app).isApproved());
			// The tag tells onCheckedChanged which app the box belongs to.
			row.mCheck.setTag(app);
			row.mCheck.setOnCheckedChangeListener(this);
		} else {
			row.mCheck.setVisibility(View.GONE);
		}
		return row.mView;
	}

	public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		((InstalledApp) btn.getTag()).setApproved(isChecked);
		// The app's state is already updated when the outer listener hears of the change.
		mCheckListener.onCheckedChanged(btn, isChecked);
	}

	public void destroy() {
		// Call this when the rows go away. Cached bitmaps are recycled, so no row may show them
		// afterwards.
		mLoader.stopThread();
		mLoader.recycleMemCache();
	}

	private class Row implements View.OnClickListener {
		final LinearLayout mView = new LinearLayout(mContext);
		final ImageView mIcon = new ImageView(mContext);
		final TextView mName = new TextView(mContext);
		final RatingBar mRating = new RatingBar(mContext, null, android.R.attr.ratingBarStyleSmall);
		final CheckBox mCheck = new CheckBox(mContext);
		NativeApp mApp;

		Row() {
			// A 48 dp square icon, converted to pixels for this screen.
			int icon = App.instance().deviceInfo().convertDpToPixel(48);
			LinearLayout text = new LinearLayout(mContext);
			text.setOrientation(LinearLayout.VERTICAL);
			text.addView(mName);
			text.addView(mRating);
			// Display only, so touching a row never changes the rating.
			mRating.setIsIndicator(true);
			mView.setGravity(Gravity.CENTER_VERTICAL);
			mView.addView(mIcon, new LinearLayout.LayoutParams(icon, icon));
			// Zero width with weight 1 lets the text take all the room between the icon and the
			// check box.
			mView.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			mView.addView(mCheck);
			mView.setTag(this);
			mView.setOnClickListener(this);
		}

		public void onClick(View v) {
			// Taps on apps without a review do nothing.
			if (mApp.getReview() != null) {
				NativeAppReviewActivity.launch(mContext, mApp, mApp.getReview());
			}
		}
	}

}
