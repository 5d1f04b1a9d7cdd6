/*
 * Keeps contacts in memory and answers the contacts provider's queries from them, so screens that
 * read contacts or set a contact's ringtone can run under Robolectric. Tests fill contacts before
 * a screen queries, then read ringtones to see what an update wrote and dataCursors to see each
 * cursor handed out. A "data" query gives two rows per matching contact, one for the phone and one
 * for the photo. Any other path gives one summary row per contact, and a "phone_lookup" path
 * narrows that to one number. update records the custom ringtone under the URI's last segment.
 */
package com.torvolio.setcallertune;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test host data: the contacts provider's contacts, their data rows (phone and photo), phone
 * lookup, and the custom ringtone that an update writes, for the authority
 * "com.android.contacts".
 */
public class FakeContactsProvider extends ContentProvider
{
    /** id, name, number and photo bytes (or null) of each contact */
    public final List<Object[]> contacts = new ArrayList<>();
    /**
     * Key is the last segment of the updated URI, value is its CUSTOM_RINGTONE string; a second
     * update of the same contact overwrites the first.
     */
    public final Map<String, String> ringtones = new HashMap<>();
    /** each cursor handed out for a contact's data rows */
    public final List<Cursor> dataCursors = new ArrayList<>();

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
    {
        String kind = uri.getPathSegments().get(0);
        if (kind.equals("data")) {
            // Contact_activity asks for "contact_id = N"
            String id = selection.replaceAll("\\D", "");
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "mimetype", "data1", "data15"});
            for (Object[] c : contacts) {
                if (c[0].equals(id)) {
                    // The phone row carries the number in data1 and no photo; the photo row below
                    // carries the bytes in data15 and no number, so a reader tells them apart by
                    // mimetype.
                    cursor.addRow(new Object[]{c[1], ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, c[2], null});
                    cursor.addRow(new Object[]{c[1], ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, null, c[3]});
                }
            }
            // Recorded before returning so a test can inspect every data cursor handed out.
            dataCursors.add(cursor);
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name", "lookup"});
        for (Object[] c : contacts) {
            // For any path but phone_lookup every contact passes; for phone_lookup only a contact
            // whose number equals the last segment exactly, with no normalising.
            if (!kind.equals("phone_lookup") || c[2].equals(uri.getLastPathSegment())) {
                // The String id is parsed to a long for _id, and the lookup key is "key" plus the
                // id, so id "7" gives "key7".
                cursor.addRow(new Object[]{Long.parseLong((String) c[0]), c[1], "key" + c[0]});
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args)
    {
        ringtones.put(uri.getLastPathSegment(), values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        // Always reports one row changed, whichever URI is given.
        return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args)
    {
        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }
}
