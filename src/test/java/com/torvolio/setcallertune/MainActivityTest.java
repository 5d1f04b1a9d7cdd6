/*
 * Checks the home screen: the launcher intent lands on MainActivity, whose tunes button starts
 * Tune_Selection, and the song list is built from the MediaStore rows in FakeMediaProvider. The
 * preview player is the static My_Music_Adapter.ringtone_player, so its state carries across rows
 * and activity instances; the preview test relies on this when it pauses a second activity.
 */
package com.torvolio.setcallertune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Adapters.My_Music_Adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app opens on its home screen, which lists the device's songs and previews them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /** adds a song to the host's MediaStore */
    public static void song(FakeMediaProvider media, String title, String artist, long ms, String path, String mime)
    {
        // Each row is flagged IS_MUSIC 1 and gets its DURATION in milliseconds, the fields the
        // home list shows besides title and artist.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.DURATION, ms);
        row.put(MediaStore.Audio.Media.DATA, path);
        row.put(MediaStore.Audio.Media.MIME_TYPE, mime);
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        media.add(row);
    }

    @Test
    public void opensOnHomeAndGoesToTheTunes()
    {
        // as a phone's launcher opens it
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the app's manifest, the same lookup a launcher makes.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.music_recycler).getVisibility());
        home.findViewById(R.id.tunes).performClick();
        assertEquals(Tune_Selection.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsTheMp3SongsAndPreviewsOne() throws Exception
    {
        FakeMediaProvider media = TestHost.media();
        String path = TestHost.write("Music/Song.mp3", TestHost.frames(100)).getAbsolutePath();
        // The file is 100 frames of about 26.12 ms each, so the player gets 2612 ms; the row's own
        // DURATION of 200000 ms is what the list shows, 200 s being "03:20".
        song(media, "Song", "Band", 200000, TestHost.playable(path, 2612), "audio/mpeg");
        // Only an audio/ogg row with a tiny file, which the list must leave out, so the count
        // below is 1.
        song(media, "Voice", "Me", 5000, TestHost.write("Music/Voice.ogg", new byte[10]).getAbsolutePath(), "audio/ogg");

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.music_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = TestHost.row(list, 0);
        assertEquals("Song", ((TextView) row.findViewById(R.id.ringtone_name)).getText().toString());
        assertEquals("Band", ((TextView) row.findViewById(R.id.artist_name)).getText().toString());
        assertEquals("03:20", ((TextView) row.findViewById(R.id.duration)).getText().toString());

        row.findViewById(R.id.play_ringtone).performClick();
        // The player is a static field, so the test reads it straight off the adapter class.
        assertTrue(My_Music_Adapter.ringtone_player.isPlaying());
        // The row is fetched again after the click so the icon is read from the view holder as it
        // is now bound.
        ImageView play = TestHost.row(list, 0).findViewById(R.id.play_ringtone);
        assertEquals(R.drawable.first_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertFalse(My_Music_Adapter.ringtone_player.isPlaying());
        play.performClick();
        assertTrue(My_Music_Adapter.ringtone_player.isPlaying());
        // leaving the screen stops the preview
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        assertFalse(My_Music_Adapter.ringtone_player.isPlaying());
    }
}
