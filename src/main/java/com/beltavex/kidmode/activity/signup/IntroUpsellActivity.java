/*
 * Premium upsell step of the signup flow, shown in the shared pd_text layout, that hands off to
 * the thank-you screen and waits for it to return.
 */
package com.beltavex.kidmode.activity.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.BeltavexActivity;

/**
 * The premium intro, started for a result with request code 20. Continue opens the thank-you
 * screen, and this screen closes when that one returns.
 */
public class IntroUpsellActivity extends BeltavexActivity {

    public static void launchForResult(Activity ctx) {
        Intent i = new Intent().setClass(ctx, IntroUpsellActivity.class);
        ctx.startActivityForResult(i, 20);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pd_text);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.parent_dashboard_upgrade_now_title);
        ((TextView) findViewById(R.id.text_body)).setText(R.string.upsell_text);
        Button b = (Button) findViewById(R.id.text_button);
        b.setText(R.string.kid_continue);
        b.setVisibility(View.VISIBLE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result, so that its return reaches onActivityResult below.
                ContentUpsellThankYouActivity.launchForResult(IntroUpsellActivity.this);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 21 closes this screen. The result code is not looked at, so any return
        // with that code finishes it, including a cancelled one.
        if (requestCode == 21) {
            finish();
        }
    }
}
