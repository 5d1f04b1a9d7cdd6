/*
 * Shows a RecyclerView list of ringtone names, each row with a play/pause button and a row tap
 * that is reported through the interface. Pressing the button copies the named file from the
 * assets "ringtones" folder into a SetTuneMaker folder on external storage once, then plays that
 * copy with one static MediaPlayer, so only one preview sounds at a time. The field pos records
 * the row last started, and binding combines it with the player's state to choose a pause or play
 * icon. Each button click and each playback completion calls notifyDataSetChanged, so every row
 * rebinds and rows other than pos fall back to the play icon. A static helper deletes a folder
 * tree.
 */
package Adapters;

import Interface.Tune_Interface;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvolio.setcallertune.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class TunesAdapter extends RecyclerView.Adapter<TunesAdapter.ViewHolder> {

    Context mContext;
    ArrayList<String> ringtone_name_list;
    AppCompatActivity activity;
    Tune_Interface anInterface;
    /**
     * Static, so every adapter instance shares one player.
     */
    public static MediaPlayer ringtone_player = new MediaPlayer();
    AssetManager assetFiles;
    /**
     * Row whose preview was last started; -1 means no row has been started yet, so every row binds
     * with a play icon.
     */
    int pos = -1;
    String root;
    File preview_myDir;

    /**
     * Streams of the latest asset copy; each copy reassigns them.
     */
    InputStream in = null;
    OutputStream out = null;

    /**
     * Rows cycle through these three colour variants; index i of images_pause is the paused form
     * of index i here.
     */
    Integer[] images_play = {R.drawable.first_play, R.drawable.second_play, R.drawable.third_play};
    Integer[] images_pause = {R.drawable.first_pause, R.drawable.second_pause, R.drawable.third_pause};

    public TunesAdapter(Context mContext, ArrayList<String> ringtone_name_list, AppCompatActivity activity, Tune_Interface anInterface) {
        this.mContext = mContext;
        this.ringtone_name_list = ringtone_name_list;
        this.activity = activity;
        this.anInterface = anInterface;
        // Copied previews are cached under this folder; mkdirs returns false when the folder
        // already exists, and that result is ignored.
        root = android.os.Environment.getExternalStorageDirectory().toString();
        preview_myDir = new File(root + "/SetTuneMaker");
        preview_myDir.mkdirs();

        assetFiles = mContext.getAssets();
    }


    /**
     * Maps a row position onto the three variants by remainder, e.g. position 4 gives 4 % 3 = 1,
     * the second drawable.
     */
    public int getImagesPlay(int pos) {

        if (pos == 0) {
            pos = 0;
        } else {
            pos = pos % 3;
        }

        return images_play[pos];
    }

    /**
     * Same remainder mapping as getImagesPlay, so a row's pause icon matches its play icon.
     */
    public int getImagesPause(int pos) {

        if (pos == 0) {
            pos = 0;
        } else {
            pos = pos % 3;
        }

        return images_pause[pos];
    }

    /**
     * Holds the row's child views so they are looked up once per inflated row, not on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView ringtone_name;
        ImageView play_ringtone, play_thumb;
        LinearLayout back_bg;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            ringtone_name = itemView.findViewById(R.id.ringtone_name);
            play_ringtone = itemView.findViewById(R.id.play_ringtone);
            play_thumb = itemView.findViewById(R.id.play_thumb);
            back_bg = itemView.findViewById(R.id.back_bg);

        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.tune_list_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {

        int w = mContext.getResources().getDisplayMetrics().widthPixels;
        int h = mContext.getResources().getDisplayMetrics().heightPixels;

        // Sizes are scaled from a 1080-wide by 1920-tall reference layout; on a 720-pixel-wide
        // screen the button is 136 * 720 / 1080 = 90 pixels, with integer division dropping the
        // fraction.
        LinearLayout.LayoutParams play_ringtone_p = new LinearLayout.LayoutParams(136 * w / 1080, 136 * w / 1080);
        viewHolder.play_ringtone.setLayoutParams(play_ringtone_p);

        LinearLayout.LayoutParams play_thumb_p = new LinearLayout.LayoutParams(50 * w / 1080, 50 * h / 1920);
        play_thumb_p.gravity = Gravity.CENTER;
        viewHolder.play_thumb.setLayoutParams(play_thumb_p);

        LinearLayout.LayoutParams back_bg_p = new LinearLayout.LayoutParams(1022 * w / 1080, 186 * h / 1920);
        viewHolder.back_bg.setLayoutParams(back_bg_p);


        viewHolder.ringtone_name.setText(ringtone_name_list.get(position));

        // Only the row in pos can show a pause icon, and only while the player is actually
        // playing; after stop or completion it reverts to play.
        if (pos == position) {

            if (!ringtone_player.isPlaying()) {

                int play = getImagesPlay(position);
                viewHolder.play_ringtone.setImageResource(play);

            } else {

                int pause = getImagesPause(position);
                viewHolder.play_ringtone.setImageResource(pause);
            }

        } else {

            int play = getImagesPlay(position);
            viewHolder.play_ringtone.setImageResource(play);

        }

        viewHolder.play_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("playing", "" + ringtone_player.isPlaying());

                // Tapping the playing row stops it; every other case (another row playing, or
                // nothing playing) starts this row's preview.
                if (ringtone_player.isPlaying()) {

                    if (TunesAdapter.this.pos == position) {

                        ringtone_player.stop();

                        int play = getImagesPlay(position);
                        viewHolder.play_ringtone.setImageResource(play);

                    } else {

                        // Updated before notifyDataSetChanged so that the previously playing row
                        // rebinds with a play icon.
                        pos = position;

                        if (!preview_myDir.exists()) {
                            preview_myDir.mkdirs();
                        }

                        String p = Environment.getExternalStorageDirectory() + "/SetTuneMaker/" + ringtone_name_list.get(position);

                        final File file = new File(p);

                        // The asset is copied only when no cached file exists, so later taps play
                        // the existing copy directly.
                        if (!file.exists()) {

                            try {
                                out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/SetTuneMaker/" + ringtone_name_list.get(position));
                                in = assetFiles.open("ringtones/" + ringtone_name_list.get(position));
                                // A failed copy leaves a partial file, so it is deleted and the
                                // next tap tries the copy again.
                                if (!copyAssetFiles(in, out)) {
                                    file.delete();
                                }

                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }

                        String player_path = file.getAbsolutePath();
                        startAudioPlayer(player_path, viewHolder.play_ringtone, position);

                        int pause = getImagesPause(position);
                        viewHolder.play_ringtone.setImageResource(pause);
                    }

                } else {

                    // Replaying the row that was stopped or finished: pos already equals position,
                    // so only the copy and playback steps run.
                    if (TunesAdapter.this.pos == position) {

                        if (!preview_myDir.exists()) {
                            preview_myDir.mkdirs();
                        }

                        String p = Environment.getExternalStorageDirectory() + "/SetTuneMaker/" + ringtone_name_list.get(position);
                        final File file = new File(p);

                        if (!file.exists()) {

                            try {
                                out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/SetTuneMaker/" + ringtone_name_list.get(position));
                                in = assetFiles.open("ringtones/" + ringtone_name_list.get(position));
                                if (!copyAssetFiles(in, out)) {
                                    file.delete();
                                }

                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }


                        String player_path = file.getAbsolutePath();
                        startAudioPlayer(player_path, viewHolder.play_ringtone, position);

                        int pause = getImagesPause(position);
                        viewHolder.play_ringtone.setImageResource(pause);

                    } else {

                        // Nothing is playing and a different row was tapped, so this row becomes
                        // the selected one before it starts.
                        pos = position;

                        if (!preview_myDir.exists()) {
                            preview_myDir.mkdirs();
                        }

                        String p = Environment.getExternalStorageDirectory() + "/SetTuneMaker/" + ringtone_name_list.get(position);
                        final File file = new File(p);

                        if (!file.exists()) {

                            try {
                                out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/SetTuneMaker/" + ringtone_name_list.get(position));
                                in = assetFiles.open("ringtones/" + ringtone_name_list.get(position));
                                if (!copyAssetFiles(in, out)) {
                                    file.delete();
                                }

                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }

                        String player_path = file.getAbsolutePath();
                        startAudioPlayer(player_path, viewHolder.play_ringtone, position);

                        int pause = getImagesPause(position);
                        viewHolder.play_ringtone.setImageResource(pause);

                    }
                }
                // Rebinds every visible row so icons match the new pos and player state.
                notifyDataSetChanged();
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Null-checked so the adapter works without a listener; only the bound position is
                // passed on.
                if (anInterface != null) {
                    anInterface.onTuneClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return ringtone_name_list.size();
    }

    /**
     * reset returns the shared player to its idle state, since setDataSource is only accepted
     * there, whatever the player was doing before; prepare is synchronous, so start follows only
     * once the file is loaded. Any failure is printed and playback does not begin.
     */
    private void startAudioPlayer(String player_path, final ImageView play_ringtone, final int position) {

        try {
            ringtone_player.reset();
            ringtone_player.setDataSource(player_path);
            ringtone_player.prepare();
            ringtone_player.start();

            int pause = getImagesPause(position);
            play_ringtone.setImageResource(pause);

            // On completion the player is no longer playing, so the rebind shows play on the pos
            // row; the direct icon change covers the view captured here.
            ringtone_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    notifyDataSetChanged();

                    int play = getImagesPlay(position);
                    play_ringtone.setImageResource(play);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1 KB chunks; the streams are closed however the copy ends. Returns false if the
     * copy failed, so that the caller can delete the partial file.
     */
    private static boolean copyAssetFiles(InputStream in, OutputStream out) {

        // Try-with-resources closes both streams even when the loop throws.
        try (InputStream input = in; OutputStream output = out) {

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; only read bytes are written because the last chunk
            // may be partial, e.g. a 2500-byte asset goes as 1024, 1024 and 452.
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

    /**
     * Deletes children before their parent because File.delete fails on a non-empty directory; any
     * exception is swallowed, so a failed delete leaves files behind silently.
     */
    public static void deleteFolder(File f) {
        try {
            if (f.isDirectory()) {
                String[] children = f.list();
                for (int i = 0; i < children.length; i++) {
                    File temp = new File(f, children[i]);
                    if (temp.isDirectory()) {
                        Log.d("DeleteRecursive", "Recursive Call" + temp.getPath());
                        // Recurses so nested folders are emptied before their own delete.
                        deleteFolder(temp);
                    } else {
                        Log.d("DeleteRecursive", "Delete File" + temp.getPath());
                        if (!temp.delete()) {
                            Log.d("DeleteRecursive", "DELETE FAIL");
                        }
                    }
                }
            }
            // Runs for plain files too, so passing a file deletes just that file.
            f.delete();
        } catch (Exception e) {

        }
    }
}
