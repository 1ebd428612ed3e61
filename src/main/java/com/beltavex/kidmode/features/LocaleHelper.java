package com.beltavex.kidmode.features;

import java.util.Locale;

/**
 * Features that depend on the device's language: storybooks, video mail and premium content are
 * only made in English.
 */
public class LocaleHelper {

    public static boolean supportsStorybooks() {
        return isEnglish();
    }

    public static boolean supportsVideoMail() {
        return isEnglish();
    }

    public static boolean supportsBilling() {
        return isEnglish();
    }

    private static boolean isEnglish() {
        // Only the language code is compared, so any English region, such as en_GB or en_US,
        // counts as English; the default locale is read on every call.
        return Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());
    }
}
