/*
 * Thank-you screen that is started for a result; its continue button finishes it and returns to
 * the caller.
 */
package com.beltavex.kidmode.activity.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.BeltavexActivity;

public class ContentUpsellThankYouActivity extends BeltavexActivity {

    /*
     * Start the activity with the expectation of a result
     */
    public static void launchForResult(Activity ctx) {
        Intent i = new Intent().setClass(ctx, ContentUpsellThankYouActivity.class);
        // The caller receives the outcome in its onActivityResult under request code 21.
        ctx.startActivityForResult(i, 21);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.intro_upsell_thank_you);
        
        // initialize the click listener for the continue button
        Button b = (Button) findViewById(R.id.intro_disclaimer_continue);
        b.setOnClickListener(new ContinueClickListener());
    }
    
    /**
     * Listener for the continue button.
     */
    private class ContinueClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            moveOn();
        }
    }
    
    /**
     * Finishes without setting a result, so the caller gets RESULT_CANCELED with no data;
     * subclasses can override this to act before leaving.
     */
    protected void moveOn() {
        finish();
    }
    
}
