/*
 * Drives Contact_activity and helper.getHeaderList under Robolectric against a fake contacts
 * provider registered for the com.android.contacts authority. Each test starts from the same four
 * contacts. There is a mixed-case name, a name starting with a digit and a contact with photo
 * bytes. Together they cover sorting, letter headers, photo caching and prefix search. The main
 * test goes from SetRingtone's dialog through picking a contact to the ringtone written on that
 * contact and the id handed back to SetRingtone.
 */
package com.torvolio.setcallertune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Constant.Constant_Values;

import Helper.helper;

import Models.Contact_Model_Class;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;

/**
 * A tune becomes one contact's ringtone, picked from the sorted, searchable contact list; then the
 * letter headers and the search filter.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest
{
    FakeContactsProvider contacts;

    @Before
    public void setUp()
    {
        // AsyncTasks run inline on the calling thread, so loading and filtering the list finish
        // before the asserts run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, "com.android.contacts");
        // Each row is id, name, number and photo bytes; only Anna has a photo.
        contacts.contacts.add(new Object[]{"1", "bob", "5550101", null});
        contacts.contacts.add(new Object[]{"2", "Anna", "5550102", new byte[]{1, 2, 3}});
        contacts.contacts.add(new Object[]{"3", "911 Help", "911", null});
        contacts.contacts.add(new Object[]{"4", "Alex", "5550104", null});
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Bitmap photo(View row)
    {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.contact_photo)).getDrawable()).getBitmap();
    }

    /**
     * getView with no recycled view builds a fresh row each time, so every check sees what the
     * adapter binds at that position.
     */
    private static View row(ListView list, int position)
    {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void setsTheTuneAsOneContactsRingtone() throws Exception
    {
        FakeMediaProvider media = TestHost.media();
        // The tune is written under SetTuneMaker and made playable for 3000 ms before SetRingtone
        // opens on it.
        String path = TestHost.playable(TestHost.write("SetTuneMaker/Bell.mp3", TestHost.tune("Bell.mp3")).getAbsolutePath(), 3000);
        Constant_Values.player_path = path;
        Constant_Values.Audio_name = "Bell.mp3";
        Constant_Values.from_music = 0;
        SetRingtone player = Robolectric.buildActivity(SetRingtone.class).setup().get();
        player.findViewById(R.id.ring_pop).performClick();
        // The dialog's contact option starts Contact_activity for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.set_contact).performClick();
        Intent pick = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(Contact_activity.class.getName(), pick.getComponent().getClassName());

        ActivityController<Contact_activity> controller = Robolectric.buildActivity(Contact_activity.class, pick).setup();
        ListView list = controller.get().findViewById(R.id.contact_listview);
        assertEquals(4, list.getCount());
        // Every cursor the fake provider handed out for the data table must have been closed by
        // the time the list is shown.
        for (Cursor data : contacts.dataCursors) {
            assertTrue(data.isClosed());
        }
        // sorted by name, digits under "#", one header a letter
        assertEquals("911 Help", text(row(list, 0), R.id.contact_name));
        assertEquals("#", text(row(list, 0), R.id.character_name));
        assertEquals("Alex", text(row(list, 1), R.id.contact_name));
        assertEquals("A", text(row(list, 1), R.id.character_name));
        // Anna follows Alex under the same letter, so her row hides its header bar.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.linear_bar).getVisibility());
        // a contact's own photo is cached and shown
        assertTrue(shadowOf(photo(row(list, 2))).getCreatedFromPath().endsWith("_imageCache2.png"));
        assertEquals("bob", text(row(list, 3), R.id.contact_name));
        assertEquals("B", text(row(list, 3), R.id.character_name));
        assertEquals("5550101", text(row(list, 3), R.id.contact_number));

        // Picking bob copies the tune into Contacts, adds a MediaStore row for the copy, and
        // points contact 1's ringtone at that row's audio media uri.
        list.performItemClick(row(list, 3), 3, 3);
        File copy = new File(Environment.getExternalStorageDirectory(), "Contacts/Bell.mp3");
        assertTrue(copy.exists());
        ContentValues tune = media.rows.get(media.rows.size() - 1);
        assertEquals(copy.getAbsolutePath(), tune.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(contacts.ringtones.get("1").endsWith("/audio/media/" + tune.getAsString("_id")));
        assertTrue(controller.get().isFinishing());

        // branch 0 hands the contact's id back to SetRingtone
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        Intent result = shadowOf(controller.get()).getResultIntent();
        // The result is handed back by hand, since Robolectric does not route it between the two
        // activities.
        shadowOf(player).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("1", player.contact_id);
    }

    @Test
    public void headersGroupNamesByFirstLetterAndDigitsUnderHash()
    {
        ArrayList<Contact_Model_Class> sorted = new ArrayList<>();
        for (String name : new String[]{"1 Taxi", "7 Eleven", "alex", "Anna", "Bob"}) {
            sorted.add(new Contact_Model_Class("", name, "", "", null));
        }
        // Type 0 marks the first name under a header. "1 Taxi" and "7 Eleven" share "#", and
        // "alex" and "Anna" share "A" despite their case, so only "Bob" opens a new header after
        // them.
        ArrayList<Contact_Model_Class> headed = helper.getHeaderList(sorted);
        int[] types = {0, 1, 0, 1, 0};
        for (int i = 0; i < types.length; i++) {
            assertEquals(headed.get(i).getContact_name(), types[i], headed.get(i).getType());
        }
    }

    @Test
    public void searchFiltersByNamePrefixAndEmptyTextRestoresAll() throws Exception
    {
        Contact_activity screen = Robolectric.buildActivity(Contact_activity.class).setup().get();
        ListView list = screen.findViewById(R.id.contact_listview);
        // Opening search swaps the normal header for the search header; the normal one is made
        // invisible, not gone.
        screen.findViewById(R.id.search_contact).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_header).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.header).getVisibility());

        EditText search = screen.findViewById(R.id.search_text);
        // The filter runs through the queued work, so the test waits until the count settles. The
        // prefix match ignores case: "a" finds Alex and Anna, and "BO" finds bob.
        search.setText("a");
        TestHost.idleUntil(() -> list.getCount() == 2);
        assertEquals("Alex", text(row(list, 0), R.id.contact_name));
        assertEquals("Anna", text(row(list, 1), R.id.contact_name));
        search.setText("BO");
        TestHost.idleUntil(() -> list.getCount() == 1);
        assertEquals("bob", text(row(list, 0), R.id.contact_name));
        // An empty search text brings back the full list of four.
        search.setText("");
        TestHost.idleUntil(() -> list.getCount() == 4);
        assertEquals(4, list.getCount());

        screen.findViewById(R.id.close_search).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.header).getVisibility());
    }

    @Test
    public void listsAndSearchesContactsWithNoName() throws Exception
    {
        // A null name and an empty name are both shown as "No Name" and sort ahead of names
        // starting with a digit.
        contacts.contacts.add(new Object[]{"5", null, "5550105", null});
        contacts.contacts.add(new Object[]{"6", "", "5550106", null});
        Contact_activity screen = Robolectric.buildActivity(Contact_activity.class).setup().get();
        ListView list = screen.findViewById(R.id.contact_listview);
        assertEquals(6, list.getCount());
        assertEquals("No Name", text(row(list, 0), R.id.contact_name));
        assertEquals("No Name", text(row(list, 1), R.id.contact_name));
        assertEquals("911 Help", text(row(list, 2), R.id.contact_name));
        assertEquals("#", text(row(list, 2), R.id.character_name));

        ((EditText) screen.findViewById(R.id.search_text)).setText("b");
        TestHost.idleUntil(() -> list.getCount() == 1);
        assertEquals("bob", text(row(list, 0), R.id.contact_name));
    }

    @Test
    public void searchWithNoContactsListsNothing()
    {
        // With no contacts at all, typing a search must leave the list empty without failing.
        contacts.contacts.clear();
        Contact_activity screen = Robolectric.buildActivity(Contact_activity.class).setup().get();
        ((EditText) screen.findViewById(R.id.search_text)).setText("a");
        assertEquals(0, ((ListView) screen.findViewById(R.id.contact_listview)).getCount());
    }
}
