/*
 * Reuses the shared text layout: it fills the title and body and makes the layout's button visible
 * for this screen. A tap on the button starts BillingActivity on top of this screen, which stays
 * open beneath it.
 */
package com.beltavex.kidmode.activity.parent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beltavex.kidmode.R;

/**
 * The premium text, with an Upgrade button that opens the billing screen.
 */
public class UpsellActivity extends BaseActivity
{
    public static void launch(Context ctx)
    {
        ctx.startActivity(new Intent().setClass(ctx, UpsellActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pd_text);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.parent_dashboard_learn_more_title);
        ((TextView) findViewById(R.id.text_body)).setText(R.string.upsell_text);
        Button upgrade = (Button) findViewById(R.id.text_button);
        upgrade.setText(R.string.parent_dashboard_upgrade_now_title);
        upgrade.setVisibility(View.VISIBLE);
        upgrade.setOnClickListener(new UpgradeListener());
    }

    /**
     * An inner class rather than a static one, so it can pass the enclosing screen as the Context
     * for the launch.
     */
    protected class UpgradeListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            BillingActivity.launch(UpsellActivity.this);
        }
    }
}
