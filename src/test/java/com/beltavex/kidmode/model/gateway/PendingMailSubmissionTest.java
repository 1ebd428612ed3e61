/*
 * Round-trips a PendingMailSubmission with no duration or snapshot through an Intent written to a
 * Parcel and read back. It then checks equality, the retries count, and that attaching an upload
 * receipt leaves hashCode unchanged.
 */
package com.beltavex.kidmode.model.gateway;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import com.beltavex.kidmode.model.content.VideoMail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PendingMailSubmissionTest
{
    @Test
    public void aMailWithoutDurationOrSnapshotCrossesAnIntentWholeAndKeepsItsHashOnceUploaded()
    {
        PendingMailSubmission mail = new PendingMailSubmission(3, 7, "/videos/mail.mp4", null, null, 2, 1);
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("EXTRA_PENDING_MAIL", mail).writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0);
        PendingMailSubmission copy = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra("EXTRA_PENDING_MAIL");

        assertEquals(mail, copy);
        assertEquals(2, copy.getRetries());
        VideoMail receipt = new VideoMail();
        receipt.setId(40);
        copy.setUploadReceipt(receipt);
        // The hash after setUploadReceipt still matches the original's, so the receipt does not
        // change it.
        assertEquals(mail.hashCode(), copy.hashCode());
    }
}
