/*
 * Reads the whole song into memory, then scans it once to index every MP3 frame by offset, byte
 * length and start time. The two SeekBars run from 0 to the song's length in whole ms. saveCut
 * compares their positions against each frame's start time and copies the matching frames byte for
 * byte out of data. readFrames must therefore run on the same data before saveCut. The indexes are
 * reused, not re-read. The cut's path then goes to SetRingtone through the static fields in
 * Constant_Values.
 */
package audio;

import Constant.Constant_Values;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvolio.setcallertune.R;
import com.torvolio.setcallertune.SetRingtone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Cuts a part of an MP3 song into a tune. The song's path is the EDIT intent's data. The file's
 * MPEG audio frames are read here, the start and end are picked on two SeekBars in ms, and save
 * writes the whole frames in between to TuneMaker/TrimSound, then opens SetRingtone on the cut.
 */
public class SongEditActivity extends AppCompatActivity
{
    /**
     * Layer III bitrates in kbit/s by header index, for MPEG 1 and for MPEG 2 and 2.5.
     */
    static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    /**
     * Index 0 is free format and index 15 is invalid; frameLength rejects both, so only indexes 1
     * to 14 of either table are ever read.
     */
    static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /**
     * Sample rates by header index for MPEG 1; MPEG 2 halves them and MPEG 2.5 quarters them.
     */
    static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    /**
     * Set when the instance is created, so it is the activity itself; it serves as the Context for
     * toasts and intents.
     */
    Context mContext = this;
    LinearLayout header;
    ImageView back, save;
    TextView song_name, start_time, end_time;
    SeekBar start_seek, end_seek;
    String path;
    /**
     * Starts empty so that a failed read still leaves readFrames with a valid array; it then finds
     * no frames and the length is 0.
     */
    byte[] data = new byte[0];

    /**
     * Offset, length and start time in ms of every frame found, in file order.
     */
    ArrayList<Integer> frame_offsets = new ArrayList<>();
    /**
     * Parallel to frame_offsets: index f in all three lists describes the same frame.
     */
    ArrayList<Integer> frame_lengths = new ArrayList<>();
    ArrayList<Double> frame_times = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_song_edit);
        // init must run before Resize, which sets layout params on the views that init finds.
        init();
        Resize();

        // My_Music_Adapter passes the plain path through Uri.parse, so toString gives it back whole.
        path = getIntent().getData().toString();
        song_name.setText(getIntent().getStringExtra("name"));
        try {
            // On an IOException the error is only printed, and the screen goes on with the empty
            // array.
            data = readFile(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The cast drops the fraction of a ms. For example, 100 frames of 26.122 ms give 2612.2,
        // so the bars run to 2612.
        int length = (int) readFrames(data);
        if (frame_offsets.isEmpty()) {
            Toast.makeText(mContext, "No MP3 audio found in this file", Toast.LENGTH_LONG).show();
        }

        // Both bars span the whole song; the end bar starts at the far end, so saving without
        // moving either bar keeps every frame.
        start_seek.setMax(length);
        end_seek.setMax(length);
        end_seek.setProgress(length);
        start_time.setText(SetRingtone.updateStartTime(0));
        end_time.setText(SetRingtone.updateStartTime(length));

        // Each bar gets its own listener bound to its own label, so the two times update
        // independently.
        start_seek.setOnSeekBarChangeListener(new TimeLabel(start_time));
        end_seek.setOnSeekBarChangeListener(new TimeLabel(end_time));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCut();
            }
        });
    }

    private void init()
    {
        header = (LinearLayout) findViewById(R.id.header);
        back = (ImageView) findViewById(R.id.back);
        save = (ImageView) findViewById(R.id.save);
        song_name = (TextView) findViewById(R.id.song_name);
        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);
        start_seek = (SeekBar) findViewById(R.id.start_seek);
        end_seek = (SeekBar) findViewById(R.id.end_seek);
    }

    private void Resize()
    {
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;

        // Sizes are scaled from a 1080x1920 reference screen; on a 1920-pixel-high screen the
        // header is 182 px tall.
        LinearLayout.LayoutParams head = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h * 182 / 1920);
        header.setLayoutParams(head);
        LinearLayout.LayoutParams back_p = new LinearLayout.LayoutParams(w * 65 / 1080, h * 65 / 1920);
        back.setLayoutParams(back_p);
        LinearLayout.LayoutParams save_p = new LinearLayout.LayoutParams(w * 450 / 1080, h * 110 / 1920);
        save.setLayoutParams(save_p);
    }

    /**
     * Shows a SeekBar's position in ms as "MM:SS".
     */
    private static class TimeLabel implements SeekBar.OnSeekBarChangeListener
    {
        /**
         * The label this listener writes to; it is fixed at construction.
         */
        TextView label;

        TimeLabel(TextView label)
        {
            this.label = label;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Runs for both user drags and setProgress calls, so the label follows the bar even
            // when code moves it.
            label.setText(SetRingtone.updateStartTime(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    }

    private static byte[] readFile(String path) throws IOException
    {
        File file = new File(path);
        // The buffer is sized from the file's length at this moment, and the cast to int limits
        // the file to about 2 GB.
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        int done = 0, read;
        // A single read may return fewer bytes than asked for, so reading repeats until the buffer
        // is full or read reports nothing more. If the file shrank after its length was taken, the
        // remaining bytes stay 0.
        while (done < bytes.length && (read = in.read(bytes, done, bytes.length - done)) > 0) {
            done += read;
        }
        in.close();
        return bytes;
    }

    /**
     * Skips a leading ID3v2 tag, then walks the MPEG audio frames, keeping each one's offset,
     * length and start time. Bytes that do not start a whole frame are stepped over. Returns the
     * song's length in ms.
     */
    double readFrames(byte[] d)
    {
        // The lists are cleared first so that calling this again does not append a second copy of
        // the index.
        frame_offsets.clear();
        frame_lengths.clear();
        frame_times.clear();
        int i = 0;
        // Byte 3 onward is the tag header: version, flags in byte 5, and the size in bytes 6 to 9.
        // With the size bytes 0, 0, 0, 20, audio starts at 30.
        if (d.length >= 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
            // The tag size is four 7-bit bytes and leaves out the 10-byte header and any footer.
            i = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f));
            // Flag bit 4 marks a 10-byte footer, which the size field leaves out.
            if ((d[5] & 0x10) != 0) {
                i += 10;
            }
        }
        double time = 0;
        // Each step needs 4 header bytes, so the last 3 bytes of the file are never tested as a
        // header.
        while (i + 4 <= d.length) {
            int length = frameLength(d, i);
            // On no header, or a frame running past the end, the scan moves one byte and tries
            // again; this resynchronises after junk or a truncated tail.
            if (length == 0 || i + length > d.length) {
                i++;
                continue;
            }
            frame_offsets.add(i);
            frame_lengths.add(length);
            frame_times.add(time);
            // Times accumulate in double so that rounding does not build up; each frame's time is
            // the sum of the durations before it.
            time += frameDuration(d, i);
            i += length;
        }
        return time;
    }

    /**
     * The byte length of the Layer III frame whose header starts at i, or 0 if no valid header is
     * there.
     */
    static int frameLength(byte[] d, int i)
    {
        // Bits 4 and 3 of the second byte give the version. The mask 3 also removes the sign bits
        // that a negative byte brings through the shift.
        int version = (d[i + 1] >> 3) & 3;
        int bitrate = (d[i + 2] >> 4) & 15;
        int rate = (d[i + 2] >> 2) & 3;
        // sync bits, Layer III, and no reserved version, free or bad bitrate, or reserved rate
        if ((d[i] & 0xff) != 0xff || (d[i + 1] & 0xe0) != 0xe0 || ((d[i + 1] >> 1) & 3) != 1
                || version == 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
            return 0;
        }
        int padding = (d[i + 2] >> 1) & 1;
        int kbits = version == 3 ? BITRATES_V1[bitrate] : BITRATES_V2[bitrate];
        // 1152 samples a frame in MPEG 1 and 576 in MPEG 2 and 2.5, each sample an eighth of a bit
        int slots = version == 3 ? 144 : 72;
        // Integer division truncates. MPEG 1 at 128 kbit/s and 44100 Hz gives 144 * 128000 / 44100
        // = 417 bytes, plus 1 when padded.
        return slots * kbits * 1000 / sampleRate(d, i) + padding;
    }

    /**
     * The duration in ms of the valid frame whose header starts at i.
     */
    static double frameDuration(byte[] d, int i)
    {
        // Expects a header that frameLength has accepted, since sampleRate indexes the table with
        // the rate bits.
        int samples = ((d[i + 1] >> 3) & 3) == 3 ? 1152 : 576;
        return samples * 1000.0 / sampleRate(d, i);
    }

    private static int sampleRate(byte[] d, int i)
    {
        int version = (d[i + 1] >> 3) & 3;
        // A rate index of 3 would be past the table's end; only headers that frameLength has
        // already accepted reach this line, and it rejects that index.
        int rate = SAMPLE_RATES[(d[i + 2] >> 2) & 3];
        // version 3 is MPEG 1, 2 is MPEG 2, 0 is MPEG 2.5
        return version == 3 ? rate : version == 2 ? rate / 2 : rate / 4;
    }

    /**
     * Writes the frames that start from the chosen start up to before the chosen end, then hands
     * the cut to SetRingtone through Constant_Values.
     */
    private void saveCut()
    {
        // Both values are in ms, on the same scale as frame_times.
        int start = start_seek.getProgress();
        int end = end_seek.getProgress();
        if (frame_offsets.isEmpty()) {
            Toast.makeText(mContext, "No MP3 audio found in this file", Toast.LENGTH_LONG).show();
            return;
        }
        // Equal positions are refused too, so a cut always spans at least some time; nothing is
        // written in that case.
        if (end <= start) {
            Toast.makeText(mContext, "The end must be after the start", Toast.LENGTH_LONG).show();
            return;
        }
        // mkdirs returns false if the directory already exists; that result is ignored, and a real
        // failure shows up when the file is opened.
        File dir = new File(Environment.getExternalStorageDirectory(), "TuneMaker/TrimSound");
        dir.mkdirs();
        // The cut takes the song's own file name, so cutting the same song again overwrites the
        // earlier cut.
        File cut = new File(dir, new File(path).getName());
        try {
            FileOutputStream out = new FileOutputStream(cut);
            for (int f = 0; f < frame_offsets.size(); f++) {
                // A frame is kept by its start time alone. With start 1000 and end 2000 at 26.122
                // ms a frame, frame 38 starts at 992.6 and is dropped, 39 starts at 1018.8 and is
                // kept, 76 starts at 1985.3 and is kept, and 77 starts at 2011.4 and is dropped.
                if (frame_times.get(f) >= start && frame_times.get(f) < end) {
                    out.write(data, frame_offsets.get(f), frame_lengths.get(f));
                }
            }
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "The tune could not be saved", Toast.LENGTH_LONG).show();
            return;
        }

        // The statics are set before SetRingtone starts, because that screen reads them for the
        // file it plays and cuts.
        Constant_Values.cutter_path = cut.getAbsolutePath();
        Constant_Values.player_path = cut.getAbsolutePath();
        Constant_Values.Audio_name = cut.getName();
        Constant_Values.from_music = 1;
        Constant_Values.from = 0;
        startActivity(new Intent(mContext, SetRingtone.class));
        // The cutter is closed, so going back from SetRingtone does not return here.
        finish();
    }
}
