/*
 * Shows two lists of tunes and lets the user switch between them with two image tabs. The bundled
 * list holds the names in the "ringtones" asset folder, which LoadTunes reads on a worker thread.
 * The second list holds the files in TuneMaker/TrimSound on external storage, sorted newest first
 * and rebuilt on every resume. Clicking a bundled tune reaches onTuneClick through Tune_Interface,
 * which copies that asset into an emptied SetTuneMaker folder, writes its path and name to
 * Constant_Values and opens SetRingtone. The adapters' static players are stopped on pause and
 * back, and their listeners are cleared on destroy.
 */
package com.torvolio.setcallertune;

import Adapters.My_Tunes_Adapter;
import Adapters.TunesAdapter;

import Constant.Constant_Values;

import Interface.Tune_Interface;

import Models.TuneModel;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Tune_Selection extends AppCompatActivity implements Tune_Interface
{
    LinearLayout header;
    ImageView back;
    AssetManager assetFiles;
    /**
     * A field initializer runs while the activity is constructed, so this Context is ready before
     * onCreate hands it to adapters and layout managers.
     */
    Context mContext=this;

    ImageView Tunes,MyTunes;
    RecyclerView tunes_recycler;
    RecyclerView my_tunes_recycler;
    TunesAdapter adapter;
    My_Tunes_Adapter my_tunes_adapter;

    String root;
    File preview_myDir;

    ArrayList<String> list;
    /**
     * The same list instance is cleared and refilled on each resume, then handed to a fresh
     * My_Tunes_Adapter.
     */
    ArrayList<TuneModel>tuneModels=new ArrayList<>();

    /**
     * These hold the streams of the most recent copy in onTuneClick; copyAssetFiles closes them.
     */
    InputStream in=null;
    OutputStream out=null;
    File file;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_tune__selection);
        assetFiles = getAssets();

        Tunes=(ImageView)findViewById(R.id.Tunes);
        MyTunes=(ImageView)findViewById(R.id.MyTunes);
        tunes_recycler=(RecyclerView)findViewById(R.id.tunes_recycler);
        my_tunes_recycler=(RecyclerView)findViewById(R.id.my_tunes_recycler);
        header=(LinearLayout)findViewById(R.id.header);
        back=(ImageView)findViewById(R.id.back);

        // Resize and init both use the views found above, so they must run after the findViewById
        // calls.
        Resize();
        init();
    }
    @Override
    protected void onResume() {
        super.onResume();

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "/TuneMaker/TrimSound");
        // Clearing first stops the entries from piling up each time the screen resumes.
        tuneModels.clear();
        
        if (mediaStorageDir.exists()) 
        {
            File[] files = mediaStorageDir.listFiles();
            // listFiles gives null for a folder that cannot be listed: it then shows no tunes.
            if (files == null) {
                files = new File[0];
            }
            // newest files first
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File o1, File o2) {

                    // For example, a file stamped 2000 against one stamped 1000 returns -1, so the
                    // newer file comes first; equal stamps keep their relative order because
                    // Arrays.sort on objects is stable.
                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() < o2.lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            for (int i = 0; i < files.length; i++)
            {
                file = files[i];
                TuneModel tune_model = new TuneModel();
                String path = file.getAbsolutePath();
                String name = file.getName();
                tune_model.setPath(path);
                tune_model.setName(name);
                tuneModels.add(tune_model);

            }
        }
        // A new adapter is set even when the folder is missing, so the list then shows empty.
        my_tunes_adapter = new My_Tunes_Adapter(mContext,tuneModels);
        my_tunes_recycler.setAdapter(my_tunes_adapter);
        my_tunes_adapter.notifyDataSetChanged();

    }
    private void Resize()
    {
        // Sizes are scaled from a 1080 by 1920 design. On a 720 by 1280 screen the header is
        // 170*1280/1920 = 113 pixels, with the fraction truncated. Multiplying before dividing
        // keeps int precision, since 170/1920 alone would give 0.
        int w=getResources().getDisplayMetrics().widthPixels;
        int h=getResources().getDisplayMetrics().heightPixels;

        LinearLayout.LayoutParams head_p=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,170*h/1920);
        header.setLayoutParams(head_p);
        LinearLayout.LayoutParams back_p=new LinearLayout.LayoutParams(65*w/1080,65*h/1920);
        back.setLayoutParams(back_p);

        // One params object gives both tab images the same size.
        LinearLayout.LayoutParams ringtone_p=new LinearLayout.LayoutParams(350*w/1080,100*h/1920);
        Tunes.setLayoutParams(ringtone_p);
        MyTunes.setLayoutParams(ringtone_p);

    }
    private void init()
    {
        tunes_recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // The bundled list's adapter stays null until LoadTunes finishes, so rows and their clicks
        // appear only after that.
        new LoadTunes().execute();

        root = Environment.getExternalStorageDirectory().toString();
        // The folder holds the copy of the tune that was clicked last; mkdirs also creates any
        // missing parents.
        preview_myDir = new File(root + "/SetTuneMaker");
        preview_myDir.mkdirs();

        // The screen opens with the bundled tab highlighted and its list shown. The other list
        // stays INVISIBLE, so it still keeps its space in the layout.
        Tunes.setImageResource(R.drawable.ringtone_press);
        MyTunes.setImageResource(R.drawable.my_ringtone);
        my_tunes_recycler.setVisibility(View.INVISIBLE);
        tunes_recycler.setVisibility(View.VISIBLE);

        my_tunes_recycler.setLayoutManager(new LinearLayoutManager(mContext));

        Tunes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tunes.setImageResource(R.drawable.ringtone_press);
                MyTunes.setImageResource(R.drawable.my_ringtone);
                my_tunes_recycler.setVisibility(View.INVISIBLE);
                tunes_recycler.setVisibility(View.VISIBLE);
            }
        });

        MyTunes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tunes.setImageResource(R.drawable.ringtone);
                MyTunes.setImageResource(R.drawable.my_ringtone_press);
                my_tunes_recycler.setVisibility(View.VISIBLE);
                tunes_recycler.setVisibility(View.INVISIBLE);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onTuneClick(int position)
    {
        // Deleting and recreating the folder leaves it holding only the copy made by this click.
        if (preview_myDir.exists()) {
            deleteFolder(preview_myDir);
        }
        preview_myDir.mkdir();
        // The position indexes the same list that LoadTunes passed to the adapter.
        Log.e("data", "" + list.get(position));
        try {
            out = new FileOutputStream(
                    Environment.getExternalStorageDirectory() + "/SetTuneMaker/" + list.get(position));
            in = assetFiles.open("ringtones/" + list.get(position));
            if (!copyAssetFiles(in, out)) {
                // A partial copy is no tune: it is deleted, so the preview copies the asset again.
                new File(Environment.getExternalStorageDirectory() + "/SetTuneMaker/" + list.get(position)).delete();
                return;
            }
        } catch (IOException e1) {
            // With no copy there is no tune to open.
            e1.printStackTrace();
            return;
        }

        // The path, the two numeric fields and the name are all written before SetRingtone starts.
        Constant_Values.player_path = Environment.getExternalStorageDirectory()+"/SetTuneMaker/" + list.get(position);
        TunesAdapter.ringtone_player.stop();
        Constant_Values.from_music = 0;

        Constant_Values.from=1;
        Constant_Values.Audio_name= list.get(position);
        Intent intent=new Intent(mContext,SetRingtone.class);
        startActivity(intent);
        // Rebinds every row of the bundled list straight after the next screen is requested.
        adapter.notifyDataSetChanged();

    }

    /**
     * Works depth first: children are removed before their directory, because File.delete fails on
     * a non-empty directory. A plain file skips the loop and is deleted directly. Any exception is
     * swallowed, which can leave part of the tree behind.
     */
    public static void deleteFolder(File dir) {

        try {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    File temp = new File(dir, children[i]);
                    if (temp.isDirectory()) {
                        Log.d("DeleteRecursive", "Recursive Call" + temp.getPath());
                        deleteFolder(temp);
                    } else {

                        Log.d("DeleteRecursive", "Delete File" + temp.getPath());
                        if (!temp.delete()) {
                            Log.d("DeleteRecursive", "DELETE FAIL");
                        }
                    }
                }
            }
            dir.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null if listing throws. The names are relative to the folder, which is why callers
     * prefix "ringtones/" to open one.
     */
    public ArrayList<String> getAssetFileNames(Context con, String folderName) {
        ArrayList<String> fileNames = null;
        try {
            String[] names = con.getAssets().list(folderName);
            fileNames = new ArrayList<>(Arrays.asList(names));
        } catch (Exception e) {
        }
        return fileNames;
    }

    /**
     * doInBackground runs off the main thread, and onPostExecute runs back on it. That lets the
     * adapter be built and attached there, after list has been assigned.
     */
    public class LoadTunes extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected Void doInBackground(Void... voids)
        {
            list = getAssetFileNames(mContext, "ringtones");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // The activity is passed twice: once as the context and once as the Tune_Interface
            // that receives clicks.
            adapter = new TunesAdapter(mContext,list,Tune_Selection.this,Tune_Selection.this);
            tunes_recycler.setAdapter(adapter);

        }
    }

    private static boolean copyAssetFiles(InputStream in, OutputStream out) {
        // Both streams are closed however the copy ends. False means the copy failed.
        try (InputStream input = in; OutputStream output = out) {

            // Copies in 1024-byte chunks and writes only the count each read returned. For
            // example, a 2500-byte file is written as 1024, 1024 and 452 bytes before read returns
            // -1.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            out.flush();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Each static player is stopped only if it has been set, so pausing stops any preview
        // still playing.
        if (TunesAdapter.ringtone_player != null) {
            TunesAdapter.ringtone_player.stop();
        }
        if (My_Tunes_Adapter.ringtone_player != null) {
            My_Tunes_Adapter.ringtone_player.stop();
        }
    }

    @Override
    public void onBackPressed() {
        if (TunesAdapter.ringtone_player!= null) {
            TunesAdapter.ringtone_player.stop();
        }
        if (My_Tunes_Adapter.ringtone_player!= null) {
            My_Tunes_Adapter.ringtone_player.stop();
        }
        // The players are stopped before the default back handling, so the sound ends when the
        // screen is left.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static players outlive this screen: their completion listeners hold its adapters
        // and views, so they are dropped here. The next preview sets its own.
        TunesAdapter.ringtone_player.setOnCompletionListener(null);
        My_Tunes_Adapter.ringtone_player.setOnCompletionListener(null);
    }
}
