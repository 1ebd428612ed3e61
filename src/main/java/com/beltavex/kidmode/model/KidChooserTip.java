/*
 * Produces the rotating tip text for the kid chooser screen. The constructor builds a list of tip
 * string ids from feature checks and loads a saved position from private preferences.
 * getNextMessage renders the tip at that position and then advances and saves it. Outside the
 * first run, the text is a prefix, a clickable styled link, and the selected tip. Position 0 is
 * only revisited before the first wrap, because wrapping restarts at 1.
 */
package com.beltavex.kidmode.model;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.Preferences;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.features.LocaleHelper;
import com.beltavex.kidmode.features.Market;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KidChooserTip
{
   protected Preferences mPrefs;
   protected int mLastTip;
   /**
    * The order is fixed: free tips, then books, premium and market tips only when available. This
    * means the same saved index can name a different tip if feature support changes.
    */
   protected List<Integer> mMessages = new ArrayList<Integer>();

   protected static final Integer[] MESSAGES_FREE =
   {
      R.string.parental_settings_tip_play_now,
      R.string.parental_settings_tip_apps,
      R.string.parental_settings_tip_edit_child,
      R.string.parental_settings_tip_settings
   };

   protected static final Integer[] MESSAGES_PREMIUM =
   {
      R.string.parental_settings_tip_controls,
      R.string.parental_settings_tip_block,
      R.string.parental_settings_tip_subjects,
      R.string.parental_settings_tip_upgrade,
   };

   protected static final Integer[] MESSAGES_BOOKS =
   {
      R.string.parental_settings_tip_books
   };

   protected static final Integer[] MESSAGES_MARKET =
   {
      R.string.parental_settings_tip_rate_us
   };

   protected static final int FIRST_MESSAGE = 0;
   /**
    * The position after wrapping, so index 0 is shown only while the position is still at its
    * initial 0.
    */
   protected static final int RESET_MESSAGE = 1;

   public KidChooserTip(final Preferences prefs)
   {
      mPrefs = prefs;
      // The position survives across instances and is read only here; increment writes it back.
      mLastTip = mPrefs.getPrivateValue("PREFS_KEY_LAST_KID_CHOOSER_TIP", 0);
      mMessages.addAll(Arrays.asList(MESSAGES_FREE));
      if (LocaleHelper.supportsStorybooks())
      {
         mMessages.addAll(Arrays.asList(MESSAGES_BOOKS));
      }
      if (LocaleHelper.supportsBilling())
      {
         mMessages.addAll(Arrays.asList(MESSAGES_PREMIUM));
      }
      Market market = App.instance().market();
      if (market.isEnabled())
      {
         mMessages.addAll(Arrays.asList(MESSAGES_MARKET));
      }
   }

   public CharSequence getNextMessage(final ClickableSpan clickSpan)
   {
      // Renders with the current position before advancing, so the first call shows position 0.
      CharSequence msg = getNextMessageInternal(clickSpan, mLastTip);
      increment();
      return msg;
   }

   protected CharSequence getNextMessageInternal(final ClickableSpan clickSpan, int tip)
   {
      // the first message is shown plain, and only on the first run
      App app = App.instance();
      Resources res = app.getResources();
      CharSequence string;
      // Only position 0 during the first run gives the plain text of index 0, with no link.
      if ((tip == FIRST_MESSAGE) && app.getSessionHandler().isFirstRun())
      {
         string = App.instance().getString(mMessages.get(0));
      }
      else
      {
         // bump it up if it's the first message
         int messageIndex = (tip == FIRST_MESSAGE) ? (tip + 1) : tip;

         SpannableStringBuilder builder = new SpannableStringBuilder();
         builder.append(app.getString(R.string.parental_settings_tip_prefix));
         builder.append(" ");
         String pd = app.getString(R.string.parental_settings_clickable_text);
         SpannableString span = new SpannableString(pd);
         // All four spans cover the whole link text with flags 0; the caller's clickSpan handles
         // taps.
         span.setSpan(clickSpan, 0, pd.length(), 0);
         span.setSpan(new UnderlineSpan(), 0, pd.length(), 0);
         span.setSpan(new StyleSpan(Typeface.BOLD), 0, pd.length(), 0);
         span.setSpan(new ForegroundColorSpan(res.getColor(R.color.z_dark_blue_link)), 0, pd.length(), 0);
         builder.append(span);
         builder.append(" ");
         builder.append(selectedMessage(messageIndex));
         string = builder;
      }
      return string;
   }

   protected void increment()
   {
      mLastTip = incrementInternal(mLastTip);
      mPrefs.editPrivateValue("PREFS_KEY_LAST_KID_CHOOSER_TIP", mLastTip, true);
   }

   protected String selectedMessage(int curMsg)
   {
      // Clamps a saved position that is beyond the current list, for example size 5 and saved 7
      // gives index 4.
      if (curMsg >= (mMessages.size() - 1))
      {
         curMsg = mMessages.size() - 1;
      }

      return App.instance().getString(mMessages.get(curMsg));
   }

   protected int incrementInternal(int curMsg)
   {
      // With 5 messages the position runs 0, 1, 2, 3, 4, then 1, 2, and so on.
      return (curMsg >= (mMessages.size() - 1)) ? RESET_MESSAGE : (curMsg + 1);
   }
}
