/*
 * Shows the device's contacts in a searchable list and, when one is tapped, makes an audio file
 * that contact's custom ringtone. A LoadContacts task reads contacts through readContacts on a
 * worker thread, then sorts them, builds the adapter and fills the list on the UI thread. A tap
 * copies the audio file chosen by Constant_Values.contact_from to external storage and registers
 * the copy in MediaStore as a ringtone. It then finds the contact by phone number and writes the
 * new media URI into its CUSTOM_RINGTONE column before closing the screen. The search bar swaps
 * places with the header and filters the adapter as text changes, and Resize scales the bars and
 * icons to the screen.
 */
package com.torvolio.setcallertune;

import Adapters.Contact_Adapter_Class;

import Constant.Constant_Values;

import Helper.helper;

import Models.Contact_Model_Class;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class Contact_activity extends AppCompatActivity{

    /**
     * Holds the activity itself from construction on; the contact_from 0 branch uses it as the
     * Intent's context.
     */
    Context mContext = this;
    /**
     * init() and each LoadContacts run assign these.
     */
    private ListView contact_listview;
    private ArrayList<Contact_Model_Class> arrayList;
    private Contact_Adapter_Class adapter_class;
    private ProgressDialog progressDialog;

    /**
     * Header and search views found by init(); Resize and the search click handlers need them
     * non-null, so init() must run first.
     */
    LinearLayout header, search_linear_layout,search_header,view_line;
    ImageView back,search,search_icon,close_search;
    EditText search_text;
    /**
     * path holds the copied file's location only for contact_from 0; the other cases keep theirs
     * in a local final_path.
     */
    String ringtone_name, path;

    /**
     * Order matters here: init() binds the views before anything touches them, the load starts
     * before the handlers are attached, and Resize runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, since Android refuses it once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.contact_activity);
        init();
        // The search bar starts hidden behind the header; INVISIBLE rather than GONE keeps its
        // layout space.
        search_header.setVisibility(View.INVISIBLE);
        // Loading runs asynchronously, so the list may be empty and adapter_class still null while
        // the handlers below are already attached.
        new LoadContacts().execute();
        contact_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // contact_from selects the source file: 0 uses player_path, 1 cutter_path, 2
                // adapter_path. The three branches otherwise take the same steps, and only branch
                // 0 hands a result back to the caller.
                if (Constant_Values.contact_from == 0)
                {
                    // The file is copied first, so the ringtone points at the copy in the Contacts
                    // folder and not at the source file.
                    path = copyRingtoneToExternal(Constant_Values.player_path);
                    Contact_Model_Class aClass = adapter_class.contact_model_classes_array.get(position);
                    Uri contact_uri = aClass.getContact_uri();
                    String contact_id = aClass.getContact_id();
                    String contact_name = aClass.getContact_name();
                    String contact_number = aClass.getContact_number();
                    ContentValues values = new ContentValues();
                    File file = null;
                    ContentResolver resolver = getContentResolver();
                    file = new File(path);
                    // copyRingtoneToExternal deletes a failed copy, so existence is tested here.
                    if (file.exists()) {
                        // This cursor is opened on the model's stored URI and closed again without
                        // any value being read from it.
                        Cursor c = getContentResolver().query(contact_uri, null, null, null, null);
                        c.moveToFirst();
                        c.close();
                        // Any MediaStore row already registered for this exact file path is
                        // removed first, so assigning the same file again leaves one row for it,
                        // the one inserted below.
                        Uri oldUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                        resolver.delete(oldUri, MediaStore.Audio.Media.DATA + "=?", new String[] {file.getAbsolutePath()});
                        // The contact is looked up again by its phone number through PhoneLookup.
                        // A number that matches no contact gives no rows, so nothing is assigned
                        // and no message is shown.
                        Uri lookup_Uri = Uri.withAppendedPath(
                                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, contact_number);
                        // The projection fixes the column order that getLong(0) and getString(1)
                        // rely on: _ID first, LOOKUP_KEY second.
                        String[] projection = new String[] {
                                ContactsContract.Contacts._ID,
                                ContactsContract.Contacts.LOOKUP_KEY };
                        Cursor data = getContentResolver().query(lookup_Uri, projection, null, null,
                                null);
                        if (data != null) {
                            // Only the first matching contact is used when several share the
                            // number.
                            if (data.moveToFirst()) {
                                long contactID = data.getLong(0);
                                String lookup_key = data.getString(1);
                                Uri contactUri = ContactsContract.Contacts.getLookupUri(contactID, lookup_key);
                                // These columns describe the copied file to MediaStore as an MP3
                                // entry flagged as a ringtone.
                                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                                values.put(MediaStore.MediaColumns.TITLE, file.getName());
                                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                                Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                                // If MediaStore rejects the insert, newUri is null and the contact
                                // is left unchanged.
                                Uri newUri = resolver.insert(uri, values);
                                if (newUri != null) {
                                    String uriString = newUri.toString();
                                    // The same ContentValues, still holding the media columns, now
                                    // also carries CUSTOM_RINGTONE with the new media URI, and
                                    // that whole set is sent as the contact update.
                                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE,
                                            uriString);
                                    Log.e("Uri String for " + ContactsContract.Contacts.CONTENT_URI, uriString );
                                    resolver.update(contactUri, values, null, null);
                                    // The result with the contact id must be set before
                                    // onBackPressed finishes the activity, or the caller would not
                                    // receive it.
                                    Intent intent = new Intent(mContext, SetRingtone.class);
                                    intent.putExtra("c_id", contact_id);
                                    setResult(Activity.RESULT_OK, intent);
                                    onBackPressed();
                                    Toast.makeText(Contact_activity.this, "Ringtone " + " assigned to: " + contact_name + " Successfully", Toast.LENGTH_LONG).show();
                                }
                            }
                            data.close();
                        }
                    } else {
                        Toast.makeText(Contact_activity.this, "File does not exist", Toast.LENGTH_LONG).show();
                    }
                }else if (Constant_Values.contact_from == 1) {
                    // Same steps as the contact_from 0 case with cutter_path as the source; the
                    // copied path stays local and no result is set for the caller.
                    Contact_Model_Class aClass = adapter_class.contact_model_classes_array.get(position);
                    Uri contact_uri = aClass.getContact_uri();
                    String contact_name = aClass.getContact_name();
                    String contact_number = aClass.getContact_number();
                    ContentValues values = new ContentValues();
                    File file = null;
                    ContentResolver resolver = getContentResolver();
                    String final_path = copyRingtoneToExternal(Constant_Values.cutter_path);
                    file = new File(final_path);
                    if (file.exists()) {
                        Cursor c = getContentResolver().query(contact_uri, null, null, null, null);
                        c.moveToFirst();
                        c.close();
                        Uri oldUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                        resolver.delete(oldUri, MediaStore.Audio.Media.DATA + "=?", new String[] {file.getAbsolutePath()});
                        Uri lookup_Uri = Uri.withAppendedPath(
                                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, contact_number);
                        String[] projection = new String[]{
                                ContactsContract.Contacts._ID,
                                ContactsContract.Contacts.LOOKUP_KEY};
                        Cursor data = getContentResolver().query(lookup_Uri, projection, null, null,
                                null);
                        if (data != null) {
                            if (data.moveToFirst()) {
                                long contactID = data.getLong(0);
                                String lookup_key = data.getString(1);
                                Uri contactUri = ContactsContract.Contacts.getLookupUri(contactID, lookup_key);
                                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                                values.put(MediaStore.MediaColumns.TITLE, file.getName());
                                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                                Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                                Uri newUri = resolver.insert(uri, values);
                                if (newUri != null) {
                                    String uriString = newUri.toString();
                                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE,
                                            uriString);
                                    Log.e("Uri String for " + ContactsContract.Contacts.CONTENT_URI, uriString);
                                    resolver.update(contactUri, values, null, null);
                                    onBackPressed();
                                    Toast.makeText(Contact_activity.this, "Ringtone " + " assigned to: " + contact_name + " Successfully", Toast.LENGTH_LONG).show();
                                }
                            }
                            data.close();
                        }
                    } else {
                        Toast.makeText(Contact_activity.this, "File does not exist", Toast.LENGTH_LONG).show();
                    }
                } else if (Constant_Values.contact_from == 2) {
                    // Same steps again with adapter_path as the source, also without a result for
                    // the caller.
                    Contact_Model_Class aClass = adapter_class.contact_model_classes_array.get(position);
                    Uri contact_uri = aClass.getContact_uri();
                    String contact_name = aClass.getContact_name();
                    String contact_number = aClass.getContact_number();
                    ContentValues values = new ContentValues();
                    File file = null;
                    ContentResolver resolver = getContentResolver();
                    String final_path = copyRingtoneToExternal(Constant_Values.adapter_path);
                    file = new File(final_path);
                    if (file.exists()) {
                        Cursor c = getContentResolver().query(contact_uri, null, null, null, null);
                        c.moveToFirst();
                        c.close();
                        Uri oldUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                        resolver.delete(oldUri, MediaStore.Audio.Media.DATA + "=?", new String[] {file.getAbsolutePath()});
                        Uri lookup_Uri = Uri.withAppendedPath(
                                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, contact_number);
                        String[] projection = new String[]{
                                ContactsContract.Contacts._ID,
                                ContactsContract.Contacts.LOOKUP_KEY};
                        Cursor data = getContentResolver().query(lookup_Uri, projection, null, null,
                                null);
                        if (data != null) {
                            if (data.moveToFirst()) {
                                long contactID = data.getLong(0);
                                String lookup_key = data.getString(1);
                                Uri contactUri = ContactsContract.Contacts.getLookupUri(contactID, lookup_key);
                                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                                values.put(MediaStore.MediaColumns.TITLE, file.getName());
                                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                                Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                                Uri newUri = resolver.insert(uri, values);
                                if (newUri != null) {
                                    String uriString = newUri.toString();
                                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE,
                                            uriString);
                                    Log.e("Uri String for " + ContactsContract.Contacts.CONTENT_URI, uriString);
                                    resolver.update(contactUri, values, null, null);
                                    onBackPressed();
                                    Toast.makeText(Contact_activity.this, "Ringtone " + " assigned to: " + contact_name + " Successfully", Toast.LENGTH_LONG).show();
                                }
                            }
                            data.close();
                        }
                    } else {
                        Toast.makeText(Contact_activity.this, "File does not exist", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Closes the screen without setting any result.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        // Swaps the header for the search bar; closing the search swaps them back but leaves the
        // current filter applied.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_header.setVisibility(View.VISIBLE);
                header.setVisibility(View.INVISIBLE);
            }
        });

        close_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_header.setVisibility(View.INVISIBLE);
                header.setVisibility(View.VISIBLE);
            }
        });

        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The list is filtered on every text change, including deletions down to an empty
                // field. With no contacts there is no adapter and nothing to filter.
                if (adapter_class != null) {
                    adapter_class.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs after init(), since every view it resizes must already be found.
        Resize();
    }

    // Copies the given file into the Contacts folder on external storage and returns the copy's path
    private String copyRingtoneToExternal(String path)
    {
        // With /x/tune.mp3 as input the copy lands at <external root>/Contacts/tune.mp3. The
        // source name is kept, so copying another file with the same name overwrites the earlier
        // copy. mkdirs creates any missing parents and does nothing when the folder already
        // exists.
        String root = Environment.getExternalStorageDirectory().toString();
        File file2 = new File(root+"/Contacts");
        file2.mkdirs();
        File destination = new File(file2, new File(path).getName());
        // Both streams are closed however the copy ends. A failed copy is deleted, so callers that
        // test exists() find no file.
        try (InputStream inputStream = new FileInputStream(path);
             OutputStream outputStream = new FileOutputStream(destination)) {
            byte[] buffer = new byte[1024];

            int read;
            // read returns -1 at end of stream, which ends the loop; only the bytes actually read
            // are written, so the last partial buffer is not padded.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            destination.delete();
        }
        // The path is returned even after a failed copy whose file was deleted, so callers decide
        // by exists().
        return destination.getAbsolutePath();
    }

    /**
     * Sizes views as fractions of a 1080x1920 reference screen. On a 720x1280 display the header
     * gets 182*1280/1920 = 121 px and each icon 65*720/1080 = 43 by 65*1280/1920 = 43 px.
     * Multiplying before dividing matters: 65/1080 alone is 0 in integer math.
     */
    private void Resize() {
        // Pixel sizes of the display in its current orientation; every size below is scaled from
        // them.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Header height scales with screen height only; its width stays MATCH_PARENT.
        RelativeLayout.LayoutParams head = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 182 * height / 1920);
        header.setLayoutParams(head);

        LinearLayout.LayoutParams back_param = new LinearLayout.LayoutParams(65 * width / 1080,
                65 * height / 1920);
        // Margins are fixed pixel values and are not scaled like the sizes.
        back_param.setMargins(25, 0, 0, 0);
        back.setLayoutParams(back_param);

        LinearLayout.LayoutParams search_param = new LinearLayout.LayoutParams(65 * width / 1080,
                65 * height / 1920);
        search_param.setMargins(0, 0, 30, 0);
        search.setLayoutParams(search_param);

        // The search field box is almost full width: on a 720x1280 screen it is 1048*720/1080 =
        // 698 px wide and 108*1280/1920 = 72 px tall.
        LinearLayout.LayoutParams search_lay = new LinearLayout.LayoutParams(1048 * width / 1080,
                108 * height / 1920);
        search_lay.setMargins(10, 0, 0, 0);
        search_lay.gravity = Gravity.CENTER_VERTICAL;
        search_linear_layout.setLayoutParams(search_lay);

        LinearLayout.LayoutParams search_ic = new LinearLayout.LayoutParams(65 * width / 1080,
                65 * height / 1920);
        search_ic.setMargins(20, 0, 0, 0);
        search_ic.gravity = Gravity.CENTER_VERTICAL;
        search_icon.setLayoutParams(search_ic);

        LinearLayout.LayoutParams close_search_p = new LinearLayout.LayoutParams(65 * width / 1080,
                65 * height / 1920);
        close_search_p.setMargins(0, 0, 10, 0);
        close_search_p.gravity = Gravity.CENTER_VERTICAL;
        close_search.setLayoutParams(close_search_p);

        RelativeLayout.LayoutParams search_header_p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                182 * height / 1920);
        // The search bar gets the header's scaled height and is centred in its parent, so it can
        // stand in for the header when shown.
        search_header_p.addRule(RelativeLayout.CENTER_IN_PARENT);
        search_header.setLayoutParams(search_header_p);

        // A thin line: on 720x1280 it is 959*720/1080 = 639 px wide and 3*1280/1920 = 2 px tall;
        // below 640 px of height the integer result drops to 0.
        LinearLayout.LayoutParams view_line_p = new LinearLayout.LayoutParams(959 * width / 1080,
                3 * height / 1920);
        view_line.setLayoutParams(view_line_p);
    }

    /**
     * Looks up every view the other methods use; it must run after setContentView, or findViewById
     * returns null.
     */
    private  void init(){
        contact_listview = (ListView) findViewById(R.id.contact_listview);
        header = (LinearLayout) findViewById(R.id.header);
        view_line = (LinearLayout) findViewById(R.id.view_line);
        back = (ImageView) findViewById(R.id.back);
        search = (ImageView) findViewById(R.id.search_contact);
        search_linear_layout = (LinearLayout) findViewById(R.id.search_linear_layout);
        search_header = (LinearLayout) findViewById(R.id.search_header);
        search_icon = (ImageView) findViewById(R.id.search_icon);
        close_search = (ImageView) findViewById(R.id.close_search);
        search_text = (EditText) findViewById(R.id.search_text);
    }

    /**
     * Copies a raw resource into <external root>/TuneMaker/contactTune under the name Audio-n.mp3,
     * with n from 0 to 9999. Two copies that draw the same n overwrite each other. mkdir creates
     * only the last folder, so TuneMaker must already exist for the output to open.
     */
    private String copyRingtoneToExternal(int ringtoneres){
        String root = Environment.getExternalStorageDirectory().toString();
        File file = new File(root+"/TuneMaker/contactTune");
        file.mkdir();
        Random generator = new Random();
        int n = generator.nextInt(10000);
        String audio_name = "Audio-" + n + ".mp3";
        File destination = new File(file, audio_name);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // If opening the output fails, the copy is skipped and the path is still returned. A
            // read or write error stops the copy midway and keeps the partial file.
            inputStream = getResources().openRawResource(ringtoneres);
            outputStream = new FileOutputStream(destination);
            byte[] buffer = new byte[1024];
            int read;
            try {
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return destination.getAbsolutePath();
    }

    /**
     * Each run shows a progress dialog, reads contacts off the UI thread, then sorts them and
     * fills the list on the UI thread, replacing arrayList and, when contacts exist,
     * adapter_class.
     */
    private class LoadContacts extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params) {
            // arrayList is written from the worker thread and read again only in onPostExecute.
            arrayList = readContacts();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // With no contacts adapter_class stays null, which is why the search watcher checks
            // it; the dialog is dismissed in either case.
            if (arrayList!=null && arrayList.size()>0)
            {
                // Sorted in memory ignoring case: "alice" comes before "Bob", whereas plain
                // compareTo would put "Bob" first because 'B' (66) is below 'a' (97).
                Collections.sort(arrayList, new Comparator<Contact_Model_Class>() {
                    @Override
                    public int compare(Contact_Model_Class o1, Contact_Model_Class o2) {
                        // A missing name sorts as an empty one, first.
                        String s1 = o1.getContact_name() == null ? "" : o1.getContact_name();
                        String s2 = o2.getContact_name() == null ? "" : o2.getContact_name();
                        return s1.compareToIgnoreCase(s2);
                    }
                });
                // Sorting must come first, because arrayList is replaced by helper.getHeaderList's
                // result, which takes the sorted list as its input.
                arrayList = helper.getHeaderList(arrayList);
                adapter_class = new Contact_Adapter_Class(Contact_activity.this,
                        arrayList);
                contact_listview.setAdapter(adapter_class);
                adapter_class.notifyDataSetChanged();
            }
            else {
                Toast.makeText(Contact_activity.this, "There are no contacts.", Toast.LENGTH_LONG).show();
            }


            // Checked so the dialog is dismissed only while it is still on screen.
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // It is kept in a field so onPostExecute can dismiss it.
            progressDialog = ProgressDialog.show(Contact_activity.this,
                    "Loading Contacts", "Please Wait...");
        }
    }

    /**
     * Builds one model per contact that has at least one Data row, reading its name, phone and
     * photo from those rows. It runs on the LoadContacts worker thread, so it must not touch
     * views.
     */
    private ArrayList<Contact_Model_Class> readContacts() {

        ArrayList<Contact_Model_Class> contact_list = new ArrayList<>();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        // The provider already orders rows by display name; onPostExecute sorts them again,
        // ignoring case.
        Cursor contact_cursor = getContentResolver().query(uri, null, null, null, "display_name ASC ");
        if(contact_cursor.moveToFirst()){
            do{
                long contact_id = contact_cursor.getLong(contact_cursor.getColumnIndex("_ID"));
                final Uri data_uri = ContactsContract.Data.CONTENT_URI;
                // Fetches every Data row of this contact, such as name, phone and photo rows; the
                // numeric id goes straight into the selection text.
                Cursor data_cursor = getContentResolver().query(data_uri, null ,ContactsContract.Data.CONTACT_ID + " = " + contact_id ,
                        null, null);
                // A contact whose Data query returns no rows adds nothing to the list.
                if(data_cursor.moveToFirst()) {
                    String phone_no = "";
                    byte[] photo = null;
                    // photopath keeps this initial value unless a photo row with a non-null blob
                    // is found.
                    String photopath = "2131099855";
                    // The display name is read once, from the first Data row.
                    String contact_name = data_cursor.getString(data_cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    do {
                        // Each phone row overwrites phone_no, so with several numbers the last row
                        // read wins; with none it stays an empty string.
                        if(data_cursor.getString(data_cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE))
                            phone_no  = data_cursor.getString(data_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(data_cursor.getString(data_cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)){
                            // The photo blob is decoded and cached as a PNG at quality 100 in the
                            // app cache, named by contact id, such as _imageCache42.png for id 42;
                            // a later photo row of the same contact overwrites it.
                            photo = data_cursor.getBlob(data_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                            Bitmap bp;
                            if(photo != null) {
                                bp = BitmapFactory.decodeByteArray(photo, 0,
                                        photo.length);
                                File file = null;
                                FileOutputStream fOut = null;

                                File cache = getBaseContext().getCacheDir();
                                file = new File(cache.getPath() + "/_imageCache" + contact_id
                                        + ".png");
                                try {
                                    fOut = new FileOutputStream(file);
                                    bp.compress(Bitmap.CompressFormat.PNG, 100,
                                            fOut);
                                    fOut.flush();
                                    fOut.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Set after the try, so it points at the cache file whether or not
                                // the write succeeded.
                                photopath = file.getPath();
                            }
                        }
                    }while (data_cursor.moveToNext());
                    // Every model gets the general Contacts content URI rather than a per-contact
                    // one; the click handler finds the contact again by phone number.
                    contact_list.add(new Contact_Model_Class(Long.toString(contact_id), contact_name, phone_no, photopath, uri));
                }
                data_cursor.close();
            }while (contact_cursor.moveToNext());
        }
        contact_cursor.close();
        return contact_list;
    }

    /**
     * Runs the default back behaviour, which finishes this activity; the click handler calls it to
     * close the screen after a ringtone is assigned.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
