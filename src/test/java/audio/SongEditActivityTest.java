/*
 * Runs the cutter under Robolectric against files and MediaStore rows set up by TestHost and
 * FakeMediaProvider. It covers the path from the home list to a saved cut, including the cut's
 * exact bytes and the Constant_Values handed to SetRingtone. It also covers the frame parser on
 * hand-built headers and the refusals for an empty range and for a file with no frames. The
 * expected numbers come from 417-byte frames of 26.122 ms each.
 */
package audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Constant.Constant_Values;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvolio.setcallertune.FakeMediaProvider;
import com.torvolio.setcallertune.MainActivity;
import com.torvolio.setcallertune.MainActivityTest;
import com.torvolio.setcallertune.R;
import com.torvolio.setcallertune.SetRingtone;
import com.torvolio.setcallertune.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A song's name opens the cutter, which saves a part of it as a tune and opens SetRingtone on it;
 * then the cutter's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SongEditActivityTest
{
    private static SongEditActivity edit(File song)
    {
        // The intent data is the plain absolute path passed through Uri.parse, matching what
        // onCreate turns back into a path with toString.
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(song.getAbsolutePath()));
        return Robolectric.buildActivity(SongEditActivity.class, intent).setup().get();
    }

    private static File cut(String name)
    {
        // This mirrors where saveCut writes: the song's file name under TuneMaker/TrimSound.
        return new File(Environment.getExternalStorageDirectory(), "TuneMaker/TrimSound/" + name);
    }

    @Test
    public void cutsASongIntoATuneAndOpensIt() throws Exception
    {
        FakeMediaProvider media = TestHost.media();
        byte[] song = TestHost.frames(100);
        String path = TestHost.write("Music/Song.mp3", song).getAbsolutePath();
        // 2612 is the MediaStore duration in ms, which matches the length the cutter computes for
        // 100 frames.
        MainActivityTest.song(media, "Song", "Band", 2612, path, "audio/mpeg");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the row's name, rather than the preview button, is what opens the cutter.
        TestHost.row((RecyclerView) home.findViewById(R.id.music_recycler), 0).findViewById(R.id.ringtone_name).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("Song", intent.getStringExtra("name"));

        // The intent the home screen produced is reused, so this also checks the path and name it
        // carries.
        SongEditActivity editor = Robolectric.buildActivity(SongEditActivity.class, intent).setup().get();
        assertEquals("Song", ((TextView) editor.findViewById(R.id.song_name)).getText().toString());
        SeekBar start = editor.findViewById(R.id.start_seek), end = editor.findViewById(R.id.end_seek);
        // 100 frames of 1152 samples at 44100 Hz
        assertEquals(2612, end.getMax());
        assertEquals(2612, end.getProgress());
        // At 1000 and 2000 ms the labels read 00:01 and 00:02.
        start.setProgress(1000);
        end.setProgress(2000);
        assertEquals("00:01", ((TextView) editor.findViewById(R.id.start_time)).getText().toString());
        assertEquals("00:02", ((TextView) editor.findViewById(R.id.end_time)).getText().toString());
        editor.findViewById(R.id.save).performClick();

        // frames 39 to 76 start at 1018.8 ms to 1985.3 ms
        File tune = cut("Song.mp3");
        // At 417 bytes a frame, frames 39 through 76 span bytes 39 * 417 up to 77 * 417, the end
        // being exclusive.
        assertArrayEquals(Arrays.copyOfRange(song, 39 * 417, 77 * 417), Files.readAllBytes(tune.toPath()));
        assertEquals(tune.getAbsolutePath(), Constant_Values.cutter_path);
        assertEquals(tune.getAbsolutePath(), Constant_Values.player_path);
        assertEquals(1, Constant_Values.from_music);
        assertEquals(0, Constant_Values.from);
        assertEquals(SetRingtone.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void skipsAnId3TagThatHoldsAFrameHeader() throws Exception
    {
        // a 20-byte tag whose data starts like an MPEG 1 frame at 48000 Hz
        byte[] tag = {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 20, (byte) 0xff, (byte) 0xfb, (byte) 0x94, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Without skipping the tag, the header bytes inside it, at offset 10, would be taken as a
        // frame. The first real frame is expected at 10 + 20 = 30.
        SongEditActivity editor = edit(TestHost.write("Music/Tagged.mp3", TestHost.frames(10, tag)));
        assertEquals(10, editor.frame_offsets.size());
        assertEquals(30, (int) editor.frame_offsets.get(0));
        // 10 frames of 26.122 ms give 261.2, cut to 261.
        assertEquals(261, ((SeekBar) editor.findViewById(R.id.end_seek)).getMax());
    }

    @Test
    public void readsMpeg2FrameSizeAndDuration()
    {
        // MPEG 2 Layer III, 64 kbit/s, 22050 Hz, padded: 72 * 64000 / 22050 + 1 bytes, 576 samples
        byte[] header = {(byte) 0xff, (byte) 0xf3, (byte) 0x82, 0};
        assertEquals(209, SongEditActivity.frameLength(header, 0));
        assertEquals(26.12, SongEditActivity.frameDuration(header, 0), 0.01);
        // Layer II is not read
        header[1] = (byte) 0xf5;
        assertEquals(0, SongEditActivity.frameLength(header, 0));
    }

    @Test
    public void refusesAnEndThatIsNotAfterTheStart() throws Exception
    {
        SongEditActivity editor = edit(TestHost.write("Music/Song.mp3", TestHost.frames(100)));
        ((SeekBar) editor.findViewById(R.id.start_seek)).setProgress(2000);
        ((SeekBar) editor.findViewById(R.id.end_seek)).setProgress(2000);
        editor.findViewById(R.id.save).performClick();
        assertEquals("The end must be after the start", ShadowToast.getTextOfLatestToast());
        assertFalse(cut("Song.mp3").exists());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void refusesAFileWithNoFrames() throws Exception
    {
        // No byte of this text forms a frame header, so the frame list stays empty and the toast
        // shows during onCreate.
        SongEditActivity editor = edit(TestHost.write("Music/Notes.mp3", "not audio at all".getBytes()));
        assertEquals("No MP3 audio found in this file", ShadowToast.getTextOfLatestToast());
        ((SeekBar) editor.findViewById(R.id.end_seek)).setProgress(1000);
        editor.findViewById(R.id.save).performClick();
        assertFalse(cut("Notes.mp3").exists());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
