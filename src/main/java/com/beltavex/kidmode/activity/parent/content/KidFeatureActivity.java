/*
 * Shared base of the per-kid screens. A subclass's launch passes its own class and a title
 * resource, which travel as intent extras. onCreate then puts that title and the kid's name into
 * the shared text layout.
 */
package com.beltavex.kidmode.activity.parent.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.parent.BaseActivity;
import com.beltavex.kidmode.i18n.I18nTextView;
import com.beltavex.kidmode.model.content.Kid;

/**
 * A per-kid dashboard screen that shows its title and the kid's name.
 */
public abstract class KidFeatureActivity extends BaseActivity
{
    protected static void launch(Activity activity, Kid kid, Class<? extends KidFeatureActivity> screen, int titleResId)
    {
        Intent intent = new Intent().setClass(activity, screen);
        intent.putExtra("EXTRA_KID", kid);
        intent.putExtra("EXTRA_TITLE", titleResId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pd_text);
        // Only launch fills these extras, so the screen expects to be started through it.
        Kid kid = (Kid) getIntent().getParcelableExtra("EXTRA_KID");
        ((TextView) findViewById(R.id.text_title)).setText(getIntent().getIntExtra("EXTRA_TITLE", 0));
        ((I18nTextView) findViewById(R.id.text_body)).setSafeText(kid.getName());
    }
}
