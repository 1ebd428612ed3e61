/*
 * Tests KidSelectionDialog with the test class as its listener, and each selected kid is collected
 * into mChosen. show inserts kids into the local kids table and opens the dialog on a cursor over
 * all rows. With one kid the dialog picks that kid during show and builds no alert. With several,
 * the tapped row's kid is loaded by id and passed to onKidSelected.
 */
package com.beltavex.kidmode.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.database.tables.KidsTable;
import com.beltavex.kidmode.model.content.Kid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KidSelectionDialogTest implements KidSelectionDialog.KidSelectionDialogListener
{
    private final List<Kid> mChosen = new ArrayList<Kid>();

    private KidSelectionDialog show(String... names)
    {
        KidsTable table = App.instance().getDatabase().getKidsTable();
        for (int i = 0; i < names.length; i++)
        {
            Kid kid = new Kid();
            // Ids run 40, 41, 42, so Bob at position 1 is kid 41.
            kid.setId(40 + i);
            kid.setName(names[i]);
            table.insert(kid);
        }
        KidSelectionDialog dialog = new KidSelectionDialog(Robolectric.setupActivity(Activity.class), this,
            table.queryAll());
        dialog.show();
        return dialog;
    }

    public void onKidSelected(Kid kid)
    {
        mChosen.add(kid);
    }

    public void onDialogCancel(DialogInterface cancel)
    {
    }

    @Test
    public void oneKidIsChosenAtOnce()
    {
        KidSelectionDialog dialog = show("Ann");
        // A null alert dialog shows the single kid was chosen without one being shown.
        assertNull(dialog.getAlertDialog());
        assertEquals("Ann", mChosen.get(0).getName());
    }

    @Test
    public void theTappedKidOfSeveralIsLoadedById() throws Exception
    {
        KidSelectionDialog dialog = show("Ann", "Bob", "Cy");
        ListView list = dialog.getAlertDialog().findViewById(R.id.kid_list);
        assertEquals(3, list.getCount());

        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        // The tapped kid is loaded in the background, so the test waits for the callback.
        TestServer.await(() -> mChosen.size() == 1);

        assertEquals(41, mChosen.get(0).getId());
        assertEquals("Bob", mChosen.get(0).getName());
    }
}
