/*
 * Drives Tune_Selection's two lists: bundled tunes read from assets and my tunes read from
 * TuneMaker/TrimSound under external storage. Its adapters keep their preview players in static
 * fields, which the tests read directly. setUp makes AsyncTask work run at once so the asset list
 * is full when setup returns. Tapping a row sets the static Constant_Values fields and starts
 * SetRingtone; a bundled tune is first copied into SetTuneMaker, while my tune is used from where
 * it is.
 */
package com.torvolio.setcallertune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Adapters.My_Tunes_Adapter;
import Adapters.TunesAdapter;

import Constant.Constant_Values;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/**
 * Tune_Selection lists the bundled tunes and my tunes, previews them and opens one in SetRingtone.
 */
@RunWith(RobolectricTestRunner.class)
public class TuneSelectionTest
{
    File storage;

    @Before
    public void setUp()
    {
        // the asset list is read on the task's thread; here it runs at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        storage = Environment.getExternalStorageDirectory();
    }

    private static String name(View row)
    {
        return ((TextView) row.findViewById(R.id.ringtone_name)).getText().toString();
    }

    private static int icon(View row)
    {
        // The resource id the play button's drawable was made from, so the tests tell play from
        // pause icons.
        return shadowOf(((ImageView) row.findViewById(R.id.play_ringtone)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsAndPreviewsTheBundledTunes()
    {
        // Registered before the copy exists, at the path the adapter copies Bell.mp3 to, so the
        // preview can play it.
        TestHost.playable(new File(storage, "SetTuneMaker/Bell.mp3").getAbsolutePath(), 3000);
        Tune_Selection screen = Robolectric.buildActivity(Tune_Selection.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.tunes_recycler);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Three bundled tunes, with Beep at 0, Bell at 1 and Chime at 2, the position the last
        // test opens.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Beep.mp3", name(TestHost.row(list, 0)));

        View bell = TestHost.row(list, 1);
        assertEquals("Bell.mp3", name(bell));
        bell.findViewById(R.id.play_ringtone).performClick();
        // the asset is copied out and played from there
        assertTrue(new File(storage, "SetTuneMaker/Bell.mp3").exists());
        assertTrue(TunesAdapter.ringtone_player.isPlaying());
        assertEquals(R.drawable.second_pause, icon(TestHost.row(list, 1)));

        TestHost.row(list, 1).findViewById(R.id.play_ringtone).performClick();
        assertFalse(TunesAdapter.ringtone_player.isPlaying());
        assertEquals(R.drawable.second_play, icon(TestHost.row(list, 1)));
    }

    @Test
    public void listsMyTunesNewestFirstAndPreviewsThem() throws Exception
    {
        // Modification times of 1000000000000 for old, 1500000000000 for middle and 1700000000000
        // for new make newest first read new, middle, old.
        TestHost.write("TuneMaker/TrimSound/old.mp3", TestHost.tune("Beep.mp3")).setLastModified(1000000000000L);
        File newest = TestHost.write("TuneMaker/TrimSound/new.mp3", TestHost.tune("Bell.mp3"));
        newest.setLastModified(1700000000000L);
        TestHost.write("TuneMaker/TrimSound/middle.mp3", TestHost.tune("Chime.mp3")).setLastModified(1500000000000L);
        // Only the newest is made playable, since only its preview is tapped.
        TestHost.playable(newest.getAbsolutePath(), 3000);
        Tune_Selection screen = Robolectric.buildActivity(Tune_Selection.class).setup().get();

        ImageView tunes = screen.findViewById(R.id.Tunes), myTunes = screen.findViewById(R.id.MyTunes);
        // The Tunes tab starts pressed.
        assertEquals(R.drawable.ringtone_press, shadowOf(tunes.getDrawable()).getCreatedFromResId());
        myTunes.performClick();
        RecyclerView list = screen.findViewById(R.id.my_tunes_recycler);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The other list is made INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tunes_recycler).getVisibility());
        assertEquals(R.drawable.ringtone, shadowOf(tunes.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.my_ringtone_press, shadowOf(myTunes.getDrawable()).getCreatedFromResId());
        assertEquals("new.mp3", name(TestHost.row(list, 0)));
        assertEquals("middle.mp3", name(TestHost.row(list, 1)));
        assertEquals("old.mp3", name(TestHost.row(list, 2)));

        TestHost.row(list, 0).findViewById(R.id.play_ringtone).performClick();
        assertTrue(My_Tunes_Adapter.ringtone_player.isPlaying());
        TestHost.row(list, 0).findViewById(R.id.play_ringtone).performClick();
        assertFalse(My_Tunes_Adapter.ringtone_player.isPlaying());
        assertEquals(R.drawable.first_play, icon(TestHost.row(list, 0)));

        tunes.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tunes_recycler).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void myTuneThatFailedToLoadIsLoadedAgainOnTheNextTap() throws Exception
    {
        File mine = TestHost.write("TuneMaker/TrimSound/mine.mp3", TestHost.tune("Beep.mp3"));
        Tune_Selection screen = Robolectric.buildActivity(Tune_Selection.class).setup().get();
        // as on a phone, start() on a player that holds no tune is an error, not a start
        shadowOf(My_Tunes_Adapter.ringtone_player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        RecyclerView list = screen.findViewById(R.id.my_tunes_recycler);
        TestHost.row(list, 0).findViewById(R.id.play_ringtone).performClick();
        assertFalse(My_Tunes_Adapter.ringtone_player.isPlaying());
        assertEquals(R.drawable.first_play, icon(TestHost.row(list, 0)));

        // Now registered, so the second tap must load the tune again rather than reuse the failed
        // player.
        TestHost.playable(mine.getAbsolutePath(), 1000);
        TestHost.row(list, 0).findViewById(R.id.play_ringtone).performClick();
        assertTrue(My_Tunes_Adapter.ringtone_player.isPlaying());
    }

    @Test
    public void myTunesAreEmptyWhenTheirFolderCannotBeListed() throws Exception
    {
        // a file where the folder should be: it exists, but cannot be listed
        TestHost.write("TuneMaker/TrimSound", new byte[0]);
        Tune_Selection screen = Robolectric.buildActivity(Tune_Selection.class).setup().get();
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.my_tunes_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void opensABundledTuneFromACopyAndMyTuneAsItIs() throws Exception
    {
        File mine = TestHost.write("TuneMaker/TrimSound/mine.mp3", TestHost.tune("Beep.mp3"));
        Tune_Selection screen = Robolectric.buildActivity(Tune_Selection.class).setup().get();

        // The row itself is tapped, not its play button; position 2 is Chime.
        TestHost.row((RecyclerView) screen.findViewById(R.id.tunes_recycler), 2).performClick();
        String copy = new File(storage, "SetTuneMaker/Chime.mp3").getAbsolutePath();
        assertTrue(new File(copy).exists());
        assertEquals(copy, Constant_Values.player_path);
        assertEquals("Chime.mp3", Constant_Values.Audio_name);
        // A bundled tune is opened from its copy under SetTuneMaker, with from_music 0.
        assertEquals(0, Constant_Values.from_music);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetRingtone.class.getName(), started.getComponent().getClassName());

        screen.findViewById(R.id.MyTunes).performClick();
        TestHost.row((RecyclerView) screen.findViewById(R.id.my_tunes_recycler), 0).performClick();
        assertEquals(mine.getAbsolutePath(), Constant_Values.adapter_path);
        assertEquals(mine.getAbsolutePath(), Constant_Values.player_path);
        // My tune is opened from its own file for both paths, with from_music 2.
        assertEquals(2, Constant_Values.from_music);
        assertEquals(SetRingtone.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
