/*
 * Base screen for entering a kid's name, birth month and year, and photo, shared by subclasses
 * that supply the layout, a parent container and their own setup. onCreate inflates the subclass
 * layout, binds the common controls, runs the subclass setup and only then fills the month and
 * year spinners. Tapping the photo label or background starts image selection, and
 * onActivityResult loads the picked image into mPhoto and shows it on the photo button. Subclasses
 * check names with validateName and read the chosen birth date through getDateOfBirth, which
 * depends on the spinner items built in populateSpinners.
 */
package com.beltavex.kidmode.activity.parent.family;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.parent.BaseActivity;
import com.beltavex.kidmode.i18n.I18nTextView;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.kidmode.util.ClearKeyboardListener;
import com.beltavex.lazylist.util.ImageUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class KidMgmtActivity extends BaseActivity {
    /**
     * Ordered January to December so that an index matches both the spinner position and the
     * zero-based Calendar month.
     */
    private static final int[] MONTHS_RES_IDS = {R.string.month_january, R.string.month_february, R.string.month_march, 
        R.string.month_april, R.string.month_may, R.string.month_june, R.string.month_july, R.string.month_august, 
        R.string.month_september, R.string.month_october, R.string.month_november, R.string.month_december,
    };
    /**
     * Inclusive bounds checked by validateName; a minimum of 1 only rejects the empty string.
     */
    protected static final int KID_MIN_CHARS = 1;
    protected static final int KID_MAX_CHARS = 64;
    
    protected ImageView mPhotoButton;
    protected EditText mKidName;
    protected Spinner mKidMonth;
    protected Spinner mKidYear;
    
    protected List<CharSequence> mMonths;
    protected List<CharSequence> mYears;
    
    /**
     * Last picked image, null until a selection comes back in onActivityResult.
     */
    protected Bitmap mPhoto;

    protected abstract void setup();
    /**
     * The layout must contain the kid_add_photo, kid_add_photo_text, kid_photo_background,
     * kid_name, kid_month and kid_year views, because initializeControls looks them up and casts
     * them.
     */
    protected abstract int getResourceLayout();
    /**
     * May return null, in which case no touch listener for clearing the keyboard is attached.
     */
    protected abstract View getParentContainer();
    
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The layout must be set before initializeControls looks views up; setup runs next so it
        // can use the bound fields, but the spinners have no adapter until populateSpinners runs
        // after it.
        setContentView(getResourceLayout());
        initializeControls();
        setup();
        populateSpinners();
    }
    
    /**
     * Shows a toast and returns false when the name is empty or longer than 64 characters, so a
     * 65-character name gets kid_name_long; the argument must not be null.
     */
    protected boolean validateName(String kidname) {
        boolean success = false;
        if (kidname.length() < KID_MIN_CHARS) {
            Toast.makeText(this, R.string.kid_name_short, Toast.LENGTH_LONG).show();
        } else if (kidname.length() > KID_MAX_CHARS) {
            Toast.makeText(this, R.string.kid_name_long, Toast.LENGTH_LONG).show();
        } else {
            success = true;
        }
        return success;
    }
    
    private void initializeControls() {

        mPhotoButton = (ImageView) findViewById(R.id.kid_add_photo);
        
        TakePhotoClickListener photoListener = new TakePhotoClickListener();
        // The label and the photo background share one listener, so tapping either one starts
        // takePhoto.
        findViewById(R.id.kid_add_photo_text).setOnClickListener(photoListener);
        ((I18nTextView) findViewById(R.id.kid_add_photo_text)).underline();
        findViewById(R.id.kid_photo_background).setOnClickListener(photoListener);
        
        mKidName = (EditText) findViewById(R.id.kid_name);
        
        mKidMonth = (Spinner) findViewById(R.id.kid_month);
        mKidYear = (Spinner) findViewById(R.id.kid_year);
        
        View v = getParentContainer();
        if (null != v) {
            ClearKeyboardListener listener = new ClearKeyboardListener((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
            v.setOnTouchListener(listener);
        }
    }
    
    /**
     * Builds the first day of the chosen month: spinner position 2 becomes Calendar month 2
     * (March), and the selected year string is parsed. This relies on populateSpinners having
     * filled both spinners, with the years stored as strings.
     */
    protected String getDateOfBirth() {
        Calendar calendar = Calendar.getInstance();
        int month = mKidMonth.getSelectedItemPosition();
        int year = Integer.parseInt((String) mKidYear.getSelectedItem());
        calendar.set(year, month, 1);
        return Kid.BIRTHDAY_FORMAT.format(calendar.getTime());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // result of the image selection started by takePhoto()
        if (requestCode == 2) {
            if ((resultCode == RESULT_OK) && (data != null) && (data.getData() != null)) {
                
                mApplication.flurry().event("kid_photo_success");
                Uri photoUri = data.getData();
                // The thumbnail loader is tried first at size 256, and the full-image loader is
                // the fallback when it returns null.
                mPhoto = ImageUtils.loadScaledThumbnailImage(this, photoUri, 256);
                
                if (mPhoto == null) {
                    mPhoto = ImageUtils.loadScaledFullImage(this, photoUri, 256);
                }
                
                mPhotoButton.setImageBitmap(mPhoto);
                
            } else {
                
                // Reached on cancel or when no URI came back; mPhoto keeps its previous value.
                mApplication.flurry().event("kid_photo_failure");
                Toast.makeText(this, R.string.kid_photo_error, Toast.LENGTH_LONG).show();
                
            }
        }
    }
    
    protected void populateSpinners() {
        // add the months
        mMonths = new ArrayList<CharSequence>();
        for (int i = 0; i < 12; i++) {
            mMonths.add(getString(MONTHS_RES_IDS[i]));
        }
        ArrayAdapter<CharSequence> monthAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, mMonths);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mKidMonth.setAdapter(monthAdapter);
        
        // add the last 12 years to birth year form element
        int year = Calendar.getInstance().get(Calendar.YEAR);
        mYears = new ArrayList<CharSequence>();
        for (int i = 0; i < 12; ++i) {
            mYears.add(Integer.toString(year));
            --year;
        }
        ArrayAdapter<CharSequence> yearAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, mYears);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mKidYear.setAdapter(yearAdapter);
    }
    
    /**
     * Records an event, then starts KidImageSelectActivity for a result that onActivityResult
     * handles.
     */
    protected void takePhoto() {
        mApplication.flurry().event("kid_take_photo");
        onLowMemory();
        System.gc();
        KidImageSelectActivity.launchForResult(this);
    }

    private class TakePhotoClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view) {
            takePhoto();
        }
    }
    
    
}
