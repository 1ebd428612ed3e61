/*
 * Persists pending video mail submissions in video_messages, keyed in practice by the video file
 * path rather than an id. The columns split in two: fixed fields written once by insert, and the
 * changing state (retries, status and the upload receipt's id and slug). That state is built by
 * stateValues, which both insert and updateStatus use, so they write the same state columns.
 * fromCursor rebuilds the submission and attaches a receipt from the two receipt columns.
 */
package com.beltavex.kidmode.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.database.BeltavexTable;
import com.beltavex.kidmode.model.content.VideoMail;
import com.beltavex.kidmode.model.gateway.PendingMailSubmission;

import java.util.List;

/**
 * Database client for video mail submissions waiting to be uploaded. A submission is known by its
 * video file.
 */
public class VideoMessagesTable extends BeltavexTable<PendingMailSubmission>
{
  public static final String TABLE_NAME = "video_messages";

  public static final String COLUMN_KID_ID = "kid_id";
  public static final String COLUMN_RELATIVE_ID = "relative_id";
  public static final String COLUMN_VIDEO_PATH = "video_path";
  public static final String COLUMN_VIDEO_DURATION = "video_duration";
  public static final String COLUMN_SNAPSHOT_PATH = "snapshot_path";
  public static final String COLUMN_RETRIES = "retries";
  public static final String COLUMN_STATUS = "status";
  public static final String COLUMN_RECEIPT_ID = "receipt_id";
  public static final String COLUMN_RECEIPT_SLUG = "receipt_slug";

  /**
   * Every update and delete goes through this, so two rows with the same path would be changed or
   * removed together.
   */
  private static final String WHERE_VIDEO = COLUMN_VIDEO_PATH + "=?";

  public VideoMessagesTable(BeltavexDatabase database)
  {
    super(database, TABLE_NAME);
  }

  @Override
  public PendingMailSubmission fromCursor(Cursor cursor)
  {
    PendingMailSubmission submission = new PendingMailSubmission(getIntFromCursor(cursor, COLUMN_KID_ID),
      getIntFromCursor(cursor, COLUMN_RELATIVE_ID), getStringFromCursor(cursor, COLUMN_VIDEO_PATH),
      getIntFromCursor(cursor, COLUMN_VIDEO_DURATION), getStringFromCursor(cursor, COLUMN_SNAPSHOT_PATH),
      getIntFromCursor(cursor, COLUMN_RETRIES), getIntFromCursor(cursor, COLUMN_STATUS));
    // A receipt object is attached to every loaded submission, whatever the receipt columns hold.
    VideoMail receipt = new VideoMail();
    receipt.setId(getIntFromCursor(cursor, COLUMN_RECEIPT_ID));
    receipt.setSlug(getStringFromCursor(cursor, COLUMN_RECEIPT_SLUG));
    submission.setUploadReceipt(receipt);
    return submission;
  }

  @Override
  public long insert(PendingMailSubmission submission)
  {
    // Starting from stateValues keeps the state columns of a new row identical to what
    // updateStatus writes later.
    ContentValues values = stateValues(submission);
    values.put(COLUMN_KID_ID, submission.getKidId());
    values.put(COLUMN_RELATIVE_ID, submission.getRelativeId());
    values.put(COLUMN_VIDEO_PATH, submission.getVideoMessagePath());
    values.put(COLUMN_VIDEO_DURATION, submission.getVideoDuration());
    values.put(COLUMN_SNAPSHOT_PATH, submission.getSnapshotPath());
    return super.insert(values);
  }

  /**
   * Saves the submission's status, retries and upload receipt.
   */
  public int updateStatus(PendingMailSubmission submission)
  {
    return update(stateValues(submission), WHERE_VIDEO, new String[] { submission.getVideoMessagePath() });
  }

  public int delete(PendingMailSubmission submission)
  {
    return delete(WHERE_VIDEO, new String[] { submission.getVideoMessagePath() });
  }

  public List<PendingMailSubmission> findAllPendingSumbissions()
  {
    // A null selection returns every row, so every stored submission counts as pending.
    return readAll(query(null));
  }

  private ContentValues stateValues(PendingMailSubmission submission)
  {
    ContentValues values = new ContentValues();
    values.put(COLUMN_RETRIES, submission.getRetries());
    values.put(COLUMN_STATUS, submission.getStatus());
    // The receipt columns take the submission's getId and getVideoSlug, which fromCursor reads
    // back into the receipt VideoMail.
    values.put(COLUMN_RECEIPT_ID, submission.getId());
    values.put(COLUMN_RECEIPT_SLUG, submission.getVideoSlug());
    return values;
  }
}
