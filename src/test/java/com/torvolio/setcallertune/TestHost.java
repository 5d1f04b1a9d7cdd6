/*
 * Static helpers that give Robolectric the data the app reads: files written under external
 * storage, fake lengths for the player and the metadata reader, and FakeMediaProvider registered
 * for "media". row lays a RecyclerView out at a phone's size so its view holders exist, idleUntil
 * lets the main looper run while other threads work, and frames builds MPEG audio of a known
 * length. Tests usually chain write into playable so a file both exists and can be played.
 */
package com.torvolio.setcallertune;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/**
 * Gives the host (Robolectric) its data: files on external storage, media info for the player and
 * the metadata reader, the MediaStore provider; and lays out lists as a screen would.
 */
public class TestHost
{
    public static FakeMediaProvider media()
    {
        // Each call registers a new provider under "media", so a test sees only the rows it adds.
        return Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
    }

    public static File write(String relativePath, byte[] bytes) throws IOException
    {
        // The path is relative to Robolectric's external storage directory; parent folders are
        // made first, and an existing file is overwritten.
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /** the bytes of one of the app's bundled tunes */
    public static byte[] tune(String name) throws IOException
    {
        // Reads from the app's assets under "ringtones/", the same files Tune_Selection lists.
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("ringtones/" + name);
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }

    /** lets the player and the metadata reader open path as audio of the given length */
    public static String playable(String path, int ms)
    {
        // The player shadow needs this entry for the path to prepare with the given length; the
        // metadata reader's duration is given separately as a string of milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        // The path is returned so calls can be nested around write.
        return path;
    }

    public static View row(RecyclerView list, int position)
    {
        // An exact 1080 by 1920 measure and a layout make the RecyclerView bind holders for the
        // rows that fit; a position outside them has no holder, and itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** runs the main looper until done holds, while work on other threads goes on */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException
    {
        // At most 500 rounds of 10 ms sleep, about 5 s, after which it returns without failing, so
        // the caller must check its condition again.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * count MPEG 1 Layer III frames of 128 kbit/s at 44100 Hz: 417 bytes and 1152 samples each,
     * after the given header bytes
     */
    public static byte[] frames(int count, byte... before)
    {
        // 100 frames take 41700 bytes plus the header; at 1152 samples per frame and 44100 Hz each
        // frame lasts about 26.12 ms, so 100 frames last about 2612 ms.
        byte[] bytes = new byte[before.length + count * 417];
        System.arraycopy(before, 0, bytes, 0, before.length);
        // Only the four header bytes at each frame start are written; the rest of each frame stays
        // zero.
        for (int i = before.length; i < bytes.length; i += 417) {
            bytes[i] = (byte) 0xff;
            bytes[i + 1] = (byte) 0xfb;
            bytes[i + 2] = (byte) 0x90;
            bytes[i + 3] = 0x44;
        }
        return bytes;
    }
}
