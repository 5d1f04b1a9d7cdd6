/*
 * Queries MediaStore once, when the screen is created, for the MP3 music rows and shows them in a
 * RecyclerView through My_Music_Adapter. The preview player is a static field on that adapter and
 * is shared with other screens. This screen stops it in onPause and clears its completion listener
 * in onDestroy. The list is not refreshed after onCreate, so songs added later show up only when
 * the screen is recreated.
 */
package com.torvolio.setcallertune;

import Adapters.My_Music_Adapter;

import Models.AudioModel;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Home screen: lists the device's MP3 songs from MediaStore, each with a preview button and a name
 * that opens the cutter, and a control that opens Tune_Selection.
 */
public class MainActivity extends AppCompatActivity
{
    Context mContext = this;
    LinearLayout header;
    ImageView tunes;
    RecyclerView music_recycler;
    My_Music_Adapter adapter;
    ArrayList<AudioModel> audioModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        // The views are looked up before Resize and init, both of which use these fields.
        header = (LinearLayout) findViewById(R.id.header);
        tunes = (ImageView) findViewById(R.id.tunes);
        music_recycler = (RecyclerView) findViewById(R.id.music_recycler);

        Resize();
        init();
    }

    private void Resize()
    {
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;

        // Scaled from a 1080x1920 reference screen, like the other screens.
        LinearLayout.LayoutParams head_p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 170 * h / 1920);
        header.setLayoutParams(head_p);
        LinearLayout.LayoutParams tunes_p = new LinearLayout.LayoutParams(350 * w / 1080, 100 * h / 1920);
        tunes.setLayoutParams(tunes_p);
    }

    private void init()
    {
        music_recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // The query runs on the main thread, once, while the screen is created.
        audioModels = getAllAudio();
        adapter = new My_Music_Adapter(mContext, audioModels);
        music_recycler.setAdapter(adapter);

        tunes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, Tune_Selection.class));
            }
        });
    }

    /**
     * Reads the MP3 music rows of MediaStore's external audio, sorted by title.
     */
    private ArrayList<AudioModel> getAllAudio()
    {
        ArrayList<AudioModel> list = new ArrayList<>();
        // The column order here decides the cursor indexes 0 to 3 used below.
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST};
        // The selection keeps rows that are flagged as music and whose MIME type is audio/mpeg;
        // results are in ascending title order.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + "=? AND " + MediaStore.Audio.Media.MIME_TYPE + "=?",
                new String[]{"1", "audio/mpeg"}, MediaStore.Audio.Media.TITLE + " ASC");
        // A null cursor leaves the list empty, so the screen shows no songs rather than failing.
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                // DURATION is in ms; it is converted once here to the "MM:SS" text stored in the
                // model.
                list.add(new AudioModel(cursor.getString(0), SetRingtone.updateStartTime(cursor.getLong(1)),
                        cursor.getString(2), cursor.getString(3)));
            }
            cursor.close();
        }
        return list;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The preview stops while the screen is hidden, as on Tune_Selection.
        if (My_Music_Adapter.ringtone_player != null) {
            My_Music_Adapter.ringtone_player.stop();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // As on Tune_Selection: the static player's completion listener holds this screen's views.
        My_Music_Adapter.ringtone_player.setOnCompletionListener(null);
    }
}
