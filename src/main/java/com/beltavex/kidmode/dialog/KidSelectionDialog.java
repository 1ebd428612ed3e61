/*
 * Lets the caller pick one kid from a cursor of kids and reports the choice through
 * KidSelectionDialogListener. show() skips the dialog when the cursor holds a single row and
 * builds that Kid directly; otherwise it lists the rows through a KidListAdapter inside an
 * AlertDialog. A tap dismisses the dialog, loads the kid by id on a background task, and
 * onKidLoaded passes it to the listener. Cancelling calls onDialogCancel, and destroy() releases
 * the adapter and closes the cursor passed in.
 */
package com.beltavex.kidmode.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.BeltavexAsyncTask;
import com.beltavex.kidmode.activity.parent.family.KidListAdapter;
import com.beltavex.kidmode.model.content.Kid;

public class KidSelectionDialog {

    public interface KidSelectionDialogListener {
        void onKidSelected(Kid kid);
        void onDialogCancel(DialogInterface cancel);
    }
 
    protected Cursor mCursor;
    protected Context mContext;
    protected KidListAdapter mKidAdapter;
    protected AlertDialog mKidsDialog;
    protected KidSelectionDialogListener mActions;
    
    public KidSelectionDialog(Context context, KidSelectionDialogListener actions, Cursor c) {
        mContext = context;
        mActions = actions;
        mCursor = c;
        mKidAdapter = new KidListAdapter(context);
    }
    
    public void show() {
        // With no listener, a null cursor or zero rows, nothing is shown and no callback fires.
        if (mActions == null || mCursor == null || mCursor.getCount() == 0) { return; }
        
        // if there is only one kid on the cursor, then be lazy and don't make them choose
        if (mCursor.getCount() == 1) {
            // The single row is read directly on the calling thread, which skips both the dialog
            // and the background lookup.
            mCursor.moveToFirst();
            
            Kid selectedKid = App.instance().getDatabase().getKidsTable().fromCursor(mCursor);
            onKidLoaded(selectedKid);
        } else {
            // well, we don't have one kid, so build a list and have them select
            mKidAdapter.changeCursor(mCursor);
            mKidsDialog = createDialog();
            // Touches outside the dialog do not cancel it, but the back key still can because the
            // builder is cancelable, and that path calls onDialogCancel.
            mKidsDialog.setCanceledOnTouchOutside(false);
            mKidsDialog.show();
        }
        
    }
    
    protected AlertDialog createDialog() {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // set the dialog title text
        builder.setTitle(R.string.kid_select_dialog_title);
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface arg0) {
                if (mActions != null) { mActions.onDialogCancel(arg0); }
            }
        });

        // build the dialog view
        View content = inflater.inflate(R.layout.pd_kid_select_list_dialog, null);
        ListView kidList = (ListView) content.findViewById(R.id.kid_list);
        kidList.setAdapter(mKidAdapter);
        kidList.setOnItemClickListener(new KidSelectedListener());
        builder.setView(content);

        return builder.create();
    }
    
    public KidListAdapter getAdapter() {
        return mKidAdapter;
    }
    
    public AlertDialog getAlertDialog() {
        return mKidsDialog;
    }
    
    /**
     * Releases the adapter and closes the cursor if it is still open, clearing each field it
     * releases.
     */
    public void destroy() {
        if (mKidAdapter != null) {
            mKidAdapter.destroy();
            mKidAdapter = null;
        }
        
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
            mCursor = null;
        }
    }
    
    protected class KidSelectedListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView< ? > parent, View view, int pos, long id) {
            // The id argument is the row id supplied by the adapter, and it is treated as the kid
            // id.
            doAfterKidSelected(id);
        }
    }
    
    protected void doAfterKidSelected(long kidId) {
        if (mKidsDialog != null) { mKidsDialog.dismiss(); }
        // The id is narrowed to int, and the kid is looked up off the UI thread, with the result
        // delivered in onPostExecute.
        new KidSelectionTask().executeInParallel((int)kidId);
    }

    private class KidSelectionTask extends BeltavexAsyncTask<Integer, Void, Kid> {
        @Override
        protected Kid doInBackground(Integer... params) {
            Kid kid = null;
            
            int kidId = params[0];
            kid = App.instance().getDatabase().getKidsTable().findById(kidId);
            
            return kid;
        }
        
        @Override
        protected void onPostExecute(Kid kid) {
            KidSelectionDialog.this.onKidLoaded(kid);
        }
        
    }
    
    protected void onKidLoaded(Kid kid) {
        // A kid that could not be found arrives as null and is dropped without notifying the
        // listener.
        if (kid != null && mActions != null) { mActions.onKidSelected(kid); }
    }
    
}
