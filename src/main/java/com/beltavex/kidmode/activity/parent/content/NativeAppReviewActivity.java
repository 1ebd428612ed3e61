/*
 * Shows the review screen for one native app. launch packs the app and its review into intent
 * extras, and onCreate unpacks them, attaches the review to the app and calls showReview once.
 * showReview fills the icon, title, rating, styled description, safety sentence and subject rows
 * with a pie chart, and adds a market button and a clickable developer link when promoted apps are
 * enabled. Every generate helper reads the review through mApp, so mApp must hold its review
 * before showReview runs. The image loader thread started in onCreate is stopped in onDestroy.
 */
package com.beltavex.kidmode.activity.parent.content;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.parent.BaseActivity;
import com.beltavex.kidmode.i18n.I18nTextView;
import com.beltavex.kidmode.model.content.AppReview;
import com.beltavex.kidmode.model.content.InstalledApp;
import com.beltavex.kidmode.model.content.NativeApp;
import com.beltavex.kidmode.model.content.SuggestedApp;
import com.beltavex.kidmode.model.content.enums.Subject;
import com.beltavex.kidmode.model.helper.NativeAppHelper;
import com.beltavex.kidmode.view.AppViewFactory;
import com.beltavex.kidmode.view.PieView;
import com.beltavex.lazylist.HTTPImageLoader;
import com.beltavex.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAppReviewActivity extends BaseActivity 
{
    /**
     * Loads remote icons for suggested apps; its worker thread is stopped in onDestroy.
     */
    protected ImageLoader   mLoader;
    protected NativeApp     mApp;
    protected NativeAppHelper mAppHelper;
    
    /**
     * Cache built on first use by subjectViewMap and reused by later calls.
     */
    protected Map<Subject, int[]> mSubjectViewMap;
    
    /**
     * The app and review travel as separate parcelable extras; onCreate reads them back under the
     * same two keys and joins them.
     */
    public static void launch(Context ctx, NativeApp app, AppReview review)
    {
        Intent it = new Intent().setClass(ctx, NativeAppReviewActivity.class);
        it.putExtra("EXTRA_NATIVE_APP", app);
        it.putExtra("EXTRA_NATIVE_APP_REVIEW", review);
        ctx.startActivity(it);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pd_native_apps_review);
        
        mLoader = new HTTPImageLoader(this);
        
        // The review must be attached before showReview, because the description, safety, subject
        // and developer helpers all read it through mApp.getReview().
        mApp = getIntent().getParcelableExtra("EXTRA_NATIVE_APP");
        AppReview review = getIntent().getParcelableExtra("EXTRA_NATIVE_APP_REVIEW");
        mApp.setReview(review);
        
        mAppHelper = new NativeAppHelper(this);
        
        showReview(mApp);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The null check covers an activity destroyed before onCreate assigned the loader.
        if (mLoader != null) mLoader.stopThread();
    }
    
    /**
     * Clickable span over the developer name; a click opens the market's developer page for the
     * review's developer, passing the app's package as well.
     */
    private class DeveloperSpan extends ClickableSpan
    {
        @Override
        public void onClick(View v)
        {
            App.instance().market().openToDeveloperDetail(NativeAppReviewActivity.this, 
                mApp.getReview().getDeveloper(), mApp.getPackage());
        }
    }

    /**
     * Fills every section of the layout from the app's attached review; the subject rows and the
     * developer link are shown only when their conditions hold.
     */
    protected void showReview(NativeApp app)
    {
        AppReview review = app.getReview();
        ImageView appIcon = (ImageView)findViewById(R.id.kid_native_apps_details_icon);
        setIcon(appIcon, app);
        
        I18nTextView title = (I18nTextView)findViewById(R.id.kid_native_apps_details_title);
        title.setSafeText(review.getName());
        
        AppViewFactory.applyRatings(findViewById(R.id.parent_dashboard_native_apps_rating), review);

        I18nTextView desc = (I18nTextView)findViewById(R.id.kid_native_apps_details_desc);
        desc.setSafeText(generateDescription());
                
        I18nTextView safety = (I18nTextView)findViewById(R.id.kid_native_apps_safety);
        safety.setSafeText(generateSafetyText());
        
        generateSubjects();
        
        I18nTextView developer = (I18nTextView)findViewById(R.id.kid_native_apps_view_more);
        
        ImageView marketBtn = (ImageView) findViewById(R.id.kid_native_apps_details_add);
        // The market button and developer link appear only with promoted apps enabled; the
        // LinkMovementMethod is needed for the DeveloperSpan in the text to receive taps.
        if (App.instance().market().promotedAppsEnabled())
        {
            marketBtn.setVisibility(View.VISIBLE);
            marketBtn.setOnClickListener(new MarketListener());
            developer.setVisibility(View.VISIBLE);
            developer.setMovementMethod(LinkMovementMethod.getInstance());
            developer.setSafeText(generateDeveloperText());
        }
        else
        {
            marketBtn.setVisibility(View.GONE);
            developer.setVisibility(View.GONE);
        }
    }
    
    /**
     * Suggested apps get their icon from a URL through the image loader; any other app is cast to
     * InstalledApp and its icon comes from the helper, so a NativeApp of neither type fails with a
     * ClassCastException.
     */
    private void setIcon(ImageView iconView, NativeApp app) 
    {
        if (app instanceof SuggestedApp) {
            mLoader.displayImage(((SuggestedApp)app).getIcon(), iconView);
        }
        else 
        {
            iconView.setImageDrawable(mAppHelper.getNativeIcon((InstalledApp)app));
        }
    }
    
    /**
     * Records an app_install_intent analytics event tagged with the app_review location, then
     * opens the store page for the app's package.
     */
    private class MarketListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            App.instance().flurry().event("app_install_intent", "location", "app_review");
            App.instance().market().openToPackageDetail(NativeAppReviewActivity.this, mApp.getPackage());
        }
    }
    
    /**
     * For each subject with a positive weight, shows its title and description views and adds a
     * pie slice with that weight in the subject's colour; views of other subjects keep their
     * layout visibility. A subject missing from the map yields a null array, which is dereferenced
     * only when its weight is positive.
     */
    private void generateSubjects()
    {
        Resources res = getResources();
        List<PieView.Slice> slices = new ArrayList<PieView.Slice>();
        Map<Subject, int[]> viewMap = subjectViewMap();
        
        for (Map.Entry<Subject, Integer> entry : mApp.getReview().getWeights().entrySet())
        {
            Subject subj = entry.getKey();
            int[] viewIds = viewMap.get(subj);
            if (entry.getValue() > 0) {
                findViewById(viewIds[0]).setVisibility(View.VISIBLE);
                findViewById(viewIds[1]).setVisibility(View.VISIBLE);
                slices.add(new PieView.Slice(entry.getValue(), subj.color(res)));
            }
        }
        
        String s = "Slice=" + Integer.toString(slices.size());

        // The pie gets a model only with two or more slices: weights Math 3, Reading 0, Science 2
        // give two slices and a chart, while Math alone gives one slice and leaves the pie
        // untouched.
        if (slices.size() > 1) {
            PieView pie = (PieView)findViewById(R.id.pie);
            pie.setModel(slices);    
        }
    }
    
    /**
     * Each entry holds {title view id, description view id} in that order, which generateSubjects
     * relies on as index 0 and index 1; protected so a subclass can supply its own mapping.
     */
    protected Map<Subject, int[]> subjectViewMap() 
    {
        if (mSubjectViewMap == null)
        {
            mSubjectViewMap = new HashMap<Subject, int[]>();
            mSubjectViewMap.put(Subject.Math, new int[] {R.id.kid_native_apps_math_title, R.id.kid_native_apps_math_desc});
            mSubjectViewMap.put(Subject.Reading, new int[] {R.id.kid_native_apps_reading_title, R.id.kid_native_apps_reading_desc});
            mSubjectViewMap.put(Subject.Science, new int[] {R.id.kid_native_apps_science_title, R.id.kid_native_apps_science_desc});
            mSubjectViewMap.put(Subject.Life, new int[] {R.id.kid_native_apps_life_skills_title, R.id.kid_native_apps_life_skills_desc});
            mSubjectViewMap.put(Subject.Social, new int[] {R.id.kid_native_apps_social_studies_title, R.id.kid_native_apps_social_studies_desc});
            mSubjectViewMap.put(Subject.Creative, new int[] {R.id.kid_native_apps_creative_title, R.id.kid_native_apps_creative_desc});
            mSubjectViewMap.put(Subject.Cognitive, new int[] {R.id.kid_native_apps_cognitive_title, R.id.kid_native_apps_cognitive_desc});
        }
        return mSubjectViewMap;
    }
    
    /**
     * Builds the view-more label, a space, then the developer name carrying click, underline, bold
     * and link-colour spans that cover the whole name.
     */
    private CharSequence generateDeveloperText()
    {
        Resources res = getResources();
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(res.getString(R.string.kid_native_apps_review_view_more));
        builder.append(" ");
        
        String dev = mApp.getReview().getDeveloper();
        int len = dev.length();
        SpannableString span = new SpannableString(dev);

        span.setSpan(new DeveloperSpan(), 0, len, 0);
        span.setSpan(new UnderlineSpan(), 0, len, 0);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, len, 0);
        span.setSpan(new ForegroundColorSpan(res.getColor(R.color.z_dark_blue_link)), 0, len, 0);

        builder.append(span);
        
        return builder;
    }
    
    /**
     * Builds the safety label, a space and the violence text; when the review has ads it adds the
     * comma_and string, a space and the ad-state text, and always ends with the period string.
     */
    protected CharSequence generateSafetyText()
    {
        Resources res = getResources();
        AppReview review = mApp.getReview();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        
        builder.append(res.getString(R.string.kid_native_apps_safety));
        builder.append(" ");
        builder.append(review.getViolence().text(res));
        
        if (review.hasAds())
        {
            builder.append(res.getString(R.string.comma_and));
            builder.append(" ");
            builder.append(review.getAdState().text(res));
        }
        builder.append(res.getString(R.string.period));
        
        return builder;
    }
    
    /**
     * Joins the review description and a space, then the ages label with its range in grey, then
     * the cost text in bold.
     */
    private CharSequence generateDescription()
    {
        Resources res = getResources();
        AppReview review = mApp.getReview();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        
        builder.append(review.getDescription()).append(" ");
        
        SpannableStringBuilder ageBuilder = new SpannableStringBuilder();
        // With min age 4 and max age 8 this appends " ( 4-8 ) " after the ages label, and the grey
        // span covers the whole age part.
        ageBuilder.append(getString(R.string.ages)).append(" ( ");
        ageBuilder.append(Integer.toString(review.getMinAge())).append("-");
        ageBuilder.append(Integer.toString(review.getMaxAge())).append(" ) ");

        ageBuilder.setSpan(new ForegroundColorSpan(res.getColor(R.color.z_grey_text)), 
                0, ageBuilder.length(), 0);
        builder.append(ageBuilder);
        
        SpannableString costSpan = new SpannableString(review.getCost().text());
        costSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, review.getCost().text().length(), 0);
        
        builder.append(costSpan);
        
        return builder;
    }
}
