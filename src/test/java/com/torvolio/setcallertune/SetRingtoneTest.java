/*
 * Drives SetRingtone with a bundled tune already copied out and registered with the player
 * shadows, checking playback, the "set as" popup, sharing, deleting and helper's file and settings
 * work. The screen reads its tune from static Constant_Values fields, so setUp must assign them
 * before any activity is built, and tests change from or from_music before opening to pick another
 * mode. Results are read from MediaStore rows in FakeMediaProvider, from Settings.System, and from
 * the files on external storage.
 */
package com.torvolio.setcallertune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Constant.Constant_Values;

import Helper.helper;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

/**
 * SetRingtone plays a tune, sets it as ringtone, notification or alarm sound, shares it and
 * deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneTest
{
    /**
     * A fresh provider from setUp, holding the rows the screen inserts.
     */
    FakeMediaProvider media;
    /**
     * The tune's path under SetTuneMaker, registered as 2560 ms long.
     */
    String path;

    @Before
    public void setUp() throws Exception
    {
        media = TestHost.media();
        path = TestHost.playable(TestHost.write("SetTuneMaker/Chime.mp3", TestHost.tune("Chime.mp3")).getAbsolutePath(), 2560);
        // Both paths point at the same file, so whichever the screen reads it gets the tune.
        Constant_Values.player_path = path;
        Constant_Values.adapter_path = path;
        Constant_Values.Audio_name = "Chime.mp3";
        // from_music 2 is what the share and delete tests set to show the share and delete strip;
        // here 0 leaves it as for a bundled tune.
        Constant_Values.from_music = 0;
        // from 0, set in the playback test, makes back open the home screen.
        Constant_Values.from = 1;
    }

    private SetRingtone open()
    {
        return Robolectric.buildActivity(SetRingtone.class).setup().get();
    }

    /** opens the "set as" popup and taps one of its choices */
    private void setAs(SetRingtone screen, int choice)
    {
        // Opening the popup and taking the latest dialog means the choice is tapped on the popup
        // just shown.
        screen.findViewById(R.id.ring_pop).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(choice).performClick();
        // Every choice must close the popup.
        assertFalse(popup.isShowing());
    }

    private ContentValues row(String path)
    {
        for (ContentValues row : media.rows) {
            if (path.equals(row.getAsString(MediaStore.MediaColumns.DATA))) {
                return row;
            }
        }
        throw new AssertionError("no MediaStore row for " + path);
    }

    @Test
    public void playsTheTuneWithItsNameLengthAndProgress()
    {
        Constant_Values.from = 0;
        ActivityController<SetRingtone> controller = Robolectric.buildActivity(SetRingtone.class).setup();
        SetRingtone screen = controller.get();
        assertEquals("Chime.mp3", ((TextView) screen.findViewById(R.id.file_name)).getText().toString());
        // 2560 ms shows as "00:02", whole seconds with the fraction dropped.
        assertEquals("00:02", ((TextView) screen.findViewById(R.id.end_time)).getText().toString());

        // The tune starts once the player is prepared, as on a phone.
        ImageView play = screen.findViewById(R.id.play_pause);
        assertTrue(screen.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause_set_state_pressed, shadowOf(play.getDrawable()).getCreatedFromResId());
        // 1500 ms of main looper time shows "00:01"; the bar's progress is checked as between 1000
        // and 1500 rather than exactly 1500, since it moves in steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("00:01", ((TextView) screen.findViewById(R.id.start_time)).getText().toString());
        assertTrue(screen.seek_bar.getProgress() >= 1000 && screen.seek_bar.getProgress() < 1500);

        play.performClick();
        assertFalse(screen.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play_set_state_pressed, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(screen.mediaPlayer.isPlaying());
        // at the end the time and the bar go back to the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(screen.mediaPlayer.isPlaying());
        assertEquals("00:00", ((TextView) screen.findViewById(R.id.start_time)).getText().toString());
        assertEquals(R.drawable.play_set_state_pressed, shadowOf(play.getDrawable()).getCreatedFromResId());

        // from 0: back opens the home screen
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // once the screen is gone its player is freed
        controller.pause().stop().destroy();
        // END is the state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(screen.mediaPlayer).getState());
    }

    @Test
    public void setsTheTuneAsRingtone()
    {
        setAs(open(), R.id.set_ringtone);
        // The ringtone copy goes to TuneMaker/Tunes under external storage.
        String copy = new File(Environment.getExternalStorageDirectory(), "TuneMaker/Tunes/Chime.mp3").getAbsolutePath();
        assertTrue(new File(copy).exists());
        ContentValues row = row(copy);
        assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        // The system ringtone is the external audio URI with the new row's _id appended, e.g.
        // ".../audio/media/1" for the first row.
        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row.getAsString("_id")).toString(),
                Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void setsTheTuneAsNotificationSoundWhenTuneMakerIsNew()
    {
        setAs(open(), R.id.set_notification);
        String copy = new File(Environment.getExternalStorageDirectory(), "TuneMaker/TuneNotification/Chime.mp3").getAbsolutePath();
        assertTrue(new File(copy).exists());
        ContentValues row = row(copy);
        assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        // Only the ending is checked, so any volume's audio URI with this row's _id passes.
        assertTrue(Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.NOTIFICATION_SOUND).endsWith("/audio/media/" + row.getAsString("_id")));
    }

    @Test
    public void aNotificationSoundOnSharedStorageIsAddedToThatVolume()
    {
        // a phone's shared storage, which MediaStore counts as its external volume
        String shared = "/storage/emulated/0/TuneMaker/TuneNotification/Chime.mp3";
        // Called on helper directly, with no screen, to test the settings write alone.
        helper.setNotificationSound(RuntimeEnvironment.getApplication(), shared);
        assertEquals(MediaStore.Audio.Media.getContentUriForPath(shared) + "/" + row(shared).getAsString("_id"),
                Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.NOTIFICATION_SOUND));
    }

    @Test
    public void setsTheTuneAsAlarmSound()
    {
        setAs(open(), R.id.set_alarm);
        String copy = new File(Environment.getExternalStorageDirectory(), "TuneMaker/Alarm/Chime.mp3").getAbsolutePath();
        assertTrue(new File(copy).exists());
        ContentValues row = row(copy);
        assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        assertTrue(Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.ALARM_ALERT).endsWith("/audio/media/" + row.getAsString("_id")));
    }

    @Test
    public void sharesMyTune()
    {
        Constant_Values.from_music = 2;
        SetRingtone screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dlt_sh_bg).getVisibility());
        screen.findViewById(R.id.share_song).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // The stream's path is the tune's own path, so the file is shared in place, not copied.
        assertEquals(path, new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).getPath());
        // Sharing stops the preview.
        assertFalse(screen.mediaPlayer.isPlaying());
    }

    @Test
    public void deletesMyTuneOnlyAfterYes()
    {
        Constant_Values.from_music = 2;
        SetRingtone screen = open();
        screen.findViewById(R.id.dlt_song).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dlt_no).performClick();
        assertFalse(confirm.isShowing());
        // "No" closes the dialog and leaves the file.
        assertTrue(new File(path).exists());

        screen.findViewById(R.id.dlt_song).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlt_yes).performClick();
        assertFalse(new File(path).exists());
        // "Yes" deletes the file and closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deleteDirectoryRemovesAFolderWithItsFiles() throws Exception
    {
        // The folder holds a file, so deleteDirectory must remove contents before the folder
        // itself.
        File folder = TestHost.write("TuneMaker/TrimSound/old/tune.mp3", new byte[1]).getParentFile();
        helper.deleteDirectory(RuntimeEnvironment.getApplication(), folder);
        assertFalse(folder.exists());
    }
}
