/*
 * Value object for a video mail awaiting upload: the kid and relative ids, the video and snapshot
 * file paths, a duration, a retry count and a status. It can travel between Android components as
 * a Parcelable, and an upload receipt can be attached later. equals and hashCode cover every field
 * except the receipt. isValid, snapshotValid and videoValid let callers check the data and the
 * files before submitting. The receipt is neither parcelled nor compared, so it exists only on the
 * instance that received setUploadReceipt.
 */
package com.beltavex.kidmode.model.gateway;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.beltavex.kidmode.model.content.VideoMail;

import java.io.File;
import java.util.Arrays;

/**
 * Data of a video mail waiting to be submitted.
 */
public class PendingMailSubmission implements Parcelable
{
    private Integer kidId;
    private Integer relativeId;
    private String videoMessagePath;
    private Integer videoDuration;
    private String snapshotPath;

    /**
     * Starts as a blank VideoMail until setUploadReceipt replaces it; getVideoSlug and getId read
     * from it.
     */
    private VideoMail receipt;

    private int retries;
    /**
     * Stored, compared and parcelled as given; this class attaches no meaning to its values.
     */
    private int status;

    public PendingMailSubmission(final Integer kidId,
                                 final Integer relativeId,
                                 final String videoMessagePath,
                                 final Integer videoDuration,
                                 final String snapshotPath)
    {
        // A new submission starts with zero retries and status 0.
        this(kidId, relativeId, videoMessagePath, videoDuration, snapshotPath, 0, 0);
    }

    public PendingMailSubmission(final Integer kidId,
                                 final Integer relativeId,
                                 final String videoMessagePath,
                                 final Integer videoDuration,
                                 final String snapshotPath,
                                 final int retries,
                                 final int status)
    {
        this.kidId = kidId;
        this.relativeId = relativeId;
        this.videoMessagePath = videoMessagePath;
        this.videoDuration = videoDuration;
        this.snapshotPath = snapshotPath;
        this.receipt = new VideoMail();
        this.retries = retries;
        this.status = status;
    }

    @Override
    public boolean equals(final Object o)
    {
        boolean result = false;
        if (o instanceof PendingMailSubmission)
        {
            PendingMailSubmission other = (PendingMailSubmission) o;
            // The receipt is not compared. The ids and video path must be non-null here, or this
            // throws NullPointerException; duration and snapshot may be null.
            result = this.kidId.equals(other.kidId) &&
                     this.relativeId.equals(other.relativeId) &&
                     (this.videoDuration == null ? other.videoDuration == null
                                                 : this.videoDuration.equals(other.videoDuration)) &&
                     this.videoMessagePath.equals(other.videoMessagePath) &&
                     TextUtils.equals(this.snapshotPath, other.snapshotPath) &&
                     this.retries == other.retries &&
                     this.status == other.status;
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        // Hashes the fields equals compares, so the receipt is left out here too.
        return Arrays.hashCode(new Object[] { kidId, relativeId, videoMessagePath, videoDuration,
                                              snapshotPath, retries, status });
    }

    @Override
    public String toString()
    {
        return "kidId = " + kidId +
               " relativeId = " + relativeId +
               " videoMessagePath = " + videoMessagePath +
               " videoDuration = " + videoDuration +
               " snapshotPath = " + snapshotPath +
               " receipt = " + receipt +
               " retries = " + retries +
               " status = " + status;
    }

    public Integer getKidId()
    {
        return kidId;
    }

    public Integer getRelativeId()
    {
        return relativeId;
    }

    public String getVideoMessagePath()
    {
        return videoMessagePath;
    }

    public Integer getVideoDuration()
    {
        return videoDuration;
    }

    public String getSnapshotPath()
    {
        return snapshotPath;
    }

    public boolean isValid()
    {
        // Checks only the ids and the video path, not the files, the duration or the snapshot. An
        // instance that passes can call equals and writeToParcel without NullPointerException.
        return kidId != null &&
               relativeId != null &&
               videoMessagePath != null &&
               relativeId >= 0 &&
               kidId >= 0;
    }

    public boolean snapshotValid()
    {
        // File.length returns 0 for a missing file, so a missing file and an empty file both fail.
        return (snapshotPath != null) && (new File(snapshotPath).length() > 0);
    }

    public boolean videoValid()
    {
        return (videoMessagePath != null) && (new File(videoMessagePath).length() > 0);
    }

    public void setUploadReceipt(final VideoMail receipt)
    {
        this.receipt = receipt;
    }

    public String getVideoSlug()
    {
        // Before setUploadReceipt this reads from the blank receipt made in the constructor.
        return receipt.getSlug();
    }

    public int getId()
    {
        // This is the receipt's id, not the kid id or the relative id.
        return receipt.getId();
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(final int status)
    {
        this.status = status;
    }

    public void setRetries(final int retries)
    {
        this.retries = retries;
    }

    public int getRetries()
    {
        return retries;
    }

    public void bumpRetryCount()
    {
        // retries takes part in equals and hashCode, so bumping it changes the hash of an instance
        // held in a hash-based collection.
        ++retries;
    }

    public String getRestApiHost()
    {
        return null;
    }

    public String getAppVersion()
    {
        return null;
    }

    //------------------------------------------------------------------------
    // Parcelable
    public static final Creator<PendingMailSubmission> CREATOR = new Creator<PendingMailSubmission>()
    {
        public PendingMailSubmission createFromParcel(final Parcel in)
        {
            // Delegates to the private Parcel constructor, which reads the fields in write order.
            return new PendingMailSubmission(in);
        }

        public PendingMailSubmission[] newArray(final int size)
        {
            return new PendingMailSubmission[size];
        }
    };

    @Override
    public int describeContents()
    {
        // No file descriptors are parcelled, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags)
    {
        // Unboxes the ids, so a null kidId or relativeId throws here. The receipt is not written.
        out.writeInt(kidId);
        out.writeInt(relativeId);
        out.writeString(videoMessagePath);
        // writeValue records a type tag, so a null duration survives the round trip, unlike the
        // ids written with writeInt.
        out.writeValue(videoDuration);
        out.writeString(snapshotPath);
        out.writeInt(retries);
        out.writeInt(status);
    }

    private PendingMailSubmission(final Parcel in)
    {
        // Fields must be read in exactly the order writeToParcel writes them; reordering either
        // side corrupts every later field.
        this.kidId = in.readInt();
        this.relativeId = in.readInt();
        this.videoMessagePath = in.readString();
        // The class loader lets readValue rebuild the boxed Integer or a null.
        this.videoDuration = (Integer) in.readValue(Integer.class.getClassLoader());
        this.snapshotPath = in.readString();
        // The receipt is not parcelled and comes back blank.
        this.receipt = new VideoMail();
        this.retries = in.readInt();
        this.status = in.readInt();
    }
}
