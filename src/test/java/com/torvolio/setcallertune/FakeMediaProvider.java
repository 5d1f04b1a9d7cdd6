/*
 * Stands in for MediaStore's audio table under the authority "media", keeping each row as a
 * ContentValues in the public rows list. add and insert give a row the next _id, query and delete
 * go through matching to pick rows by a trailing id in the URI and by the selection's column
 * terms, and openFile opens the file named in a row's _data. Tests seed rows with add and later
 * read rows directly to check what the app inserted.
 */
package com.torvolio.setcallertune;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test host data: MediaStore's audio rows in memory, for the authority "media". Selections of the
 * form "col=? AND col=?" are matched against the arguments.
 */
public class FakeMediaProvider extends ContentProvider
{
    public final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate()
    {
        return true;
    }

    public ContentValues add(ContentValues row)
    {
        // _id is the row count plus one at the time of adding, so on a fresh provider the first
        // row gets 1 and the second 2.
        row.put("_id", rows.size() + 1);
        rows.add(row);
        return row;
    }

    private List<ContentValues> matching(Uri uri, String selection, String[] args)
    {
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows) {
            // A URI ending in digits, like ".../media/3", keeps only the row with that _id; a URI
            // ending in any other segment lets every row through.
            boolean match = !uri.getLastPathSegment().matches("\\d+") || row.getAsString("_id").equals(uri.getLastPathSegment());
            // "title=? AND artist=?" splits into two terms; dropping "=?" and trimming gives the
            // column names, and term i is compared with args[i], so args must be at least as long
            // as the terms.
            String[] terms = selection == null ? new String[0] : selection.split(" AND ");
            for (int i = 0; i < terms.length; i++) {
                // A column absent from the row reads as null, which never equals an argument, so
                // that row drops out.
                match &= args[i].equals(row.getAsString(terms[i].replace("=?", "").trim()));
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
    {
        // Without a projection the cursor carries _id, _data and title.
        String[] columns = projection != null ? projection : new String[]{"_id", "_data", "title"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : matching(uri, selection, args)) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // A requested column the row lacks is filled with null.
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // The values are copied before add puts _id into them, so the caller's object is left
        // unchanged; the returned URI is the table URI with the new id appended.
        return ContentUris.withAppendedId(uri, add(new ContentValues(values)).getAsLong("_id"));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args)
    {
        List<ContentValues> gone = matching(uri, selection, args);
        rows.removeAll(gone);
        // The count is of rows removed, zero when nothing matched.
        return gone.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args)
    {
        // Rows never change through update; it always reports zero rows.
        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        return "audio/mpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        // Opens the _data file of the first row the URI picks, read-only; a URI that picks no row
        // makes get(0) throw.
        return ParcelFileDescriptor.open(new File(matching(uri, null, null).get(0).getAsString("_data")),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
