package com.hlidskialf.android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * Stands in for com.hlidskialf.android.preference.SeekBarPreference, outside code that no package
 * registry serves: a dialog preference whose seek bar picks an int from 0 to android:max (100 when
 * not set) and persists it when the dialog is confirmed.
 */
public class SeekBarPreference extends DialogPreference {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final int mMax;
    private int mValue;
    private SeekBar mSeekBar;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMax = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
    }

    @Override
    protected View onCreateDialogView() {
        mSeekBar = new SeekBar(getContext());
        mSeekBar.setMax(mMax);
        mSeekBar.setProgress(getPersistedInt(mValue));
        return mSeekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        int value = mSeekBar.getProgress();
        if (positiveResult && callChangeListener(value)) {
            mValue = value;
            persistInt(value);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            mValue = getPersistedInt(mValue);
        } else {
            mValue = (Integer) defaultValue;
            persistInt(mValue);
        }
    }
}
