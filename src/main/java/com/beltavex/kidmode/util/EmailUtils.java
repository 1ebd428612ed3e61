package com.beltavex.kidmode.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the mail app on a new message to one of the app's own addresses.
 */
public class EmailUtils {

    private static final String DOMAIN = "app-host.example";

    /**
     * For example user "support+android" writes to support+android@app-host.example.
     */
    public static void sendEmail(Context context, String user, String subject) {
        // SENDTO with a mailto URI lets only mail apps answer. user is not encoded, so it must
        // already be valid in an address.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + user + "@" + DOMAIN));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Throws ActivityNotFoundException when no app can send mail.
        context.startActivity(intent);
    }
}
