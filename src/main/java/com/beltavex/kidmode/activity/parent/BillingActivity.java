/*
 * Shows a fixed title and one of two texts, chosen by the premium flag of the stored user. With no
 * stored account, getUser gives a non-premium user, so the not-premium text shows. The flag is
 * read once in onCreate and is not refreshed while the screen is open.
 */
package com.beltavex.kidmode.activity.parent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.beltavex.kidmode.R;

/**
 * Says whether the account is premium.
 */
public class BillingActivity extends BaseActivity
{
    public static void launch(Context ctx)
    {
        ctx.startActivity(new Intent().setClass(ctx, BillingActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pd_text);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.parent_dashboard_billing_title);
        boolean premium = mSessionHandler.getUser().isPremium();
        ((TextView) findViewById(R.id.text_body)).setText(premium ? R.string.billing_premium : R.string.billing_not_premium);
    }
}
