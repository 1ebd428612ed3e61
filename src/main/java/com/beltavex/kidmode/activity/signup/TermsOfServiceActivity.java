/*
 * Shows the terms-of-service title and text in the shared pd_text layout, with nothing to act on.
 */
package com.beltavex.kidmode.activity.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.BeltavexActivity;

/**
 * Shows the terms of service.
 */
public class TermsOfServiceActivity extends BeltavexActivity {

    public static void launch(Context ctx) {
        ctx.startActivity(new Intent().setClass(ctx, TermsOfServiceActivity.class));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the intro screens, this one never sets up the layout's button.
        setContentView(R.layout.pd_text);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.fre_terms_of_service);
        ((TextView) findViewById(R.id.text_body)).setText(R.string.terms_of_service_text);
    }
}
