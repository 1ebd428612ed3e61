package com.beltavex.kidmode.i18n;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the app's strings, with format arguments and a few text styles.
 */
public class I18nTextView extends TextView {

    public I18nTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the text exactly as given, such as names the user typed.
     */
    public void setSafeText(CharSequence text) {
        setText(text);
    }

    public void setText(int resId, Object... args) {
        setText(getContext().getString(resId, args));
    }

    public void underline() {
        // This underlines all the text through the paint, unlike underlineBetween.
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Makes the text bold up to the first end string, e.g. the first line for "\n".
     */
    public void boldFromStartTo(String end) {
        // Only the first match counts. The bold span ends just before it, so the end string itself
        // stays plain; no match leaves the text unchanged.
        int to = getText().toString().indexOf(end);
        if (to >= 0) {
            setSpan(new StyleSpan(Typeface.BOLD), 0, to);
        }
    }

    /**
     * Underlines the text between the first start string and the end string after it, e.g. a
     * quoted name for "\"" and "\"".
     */
    public void underlineBetween(String start, String end) {
        String text = getText().toString();
        int from = text.indexOf(start);
        if (from >= 0) {
            // Skip past the start string so the underline begins after it, and so that a start and
            // end that are the same, such as a quote, cannot match the same character.
            from += start.length();
            int to = text.indexOf(end, from);
            if (to >= 0) {
                setSpan(new UnderlineSpan(), from, to);
            }
        }
    }

    private void setSpan(Object span, int from, int to) {
        // Wrapping the current text keeps spans set earlier, so bold and underline can be stacked.
        SpannableString text = new SpannableString(getText());
        text.setSpan(span, from, to, 0);
        setText(text);
    }
}
