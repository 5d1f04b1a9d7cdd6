/*
 * Plays one audio file chosen before this screen opens and lets the user apply it as ringtone,
 * notification sound, alarm or contact tone, share it, or delete it. Every input comes from static
 * fields of Constant_Values: player_path is what plays and is shared or deleted, while from_music
 * (0, 1 or 2) picks which of player_path, cutter_path or adapter_path the set actions pass to
 * helper, and which request code opens the contact picker. onCreate must run init() before
 * Resize() and before wiring listeners, because both use the views that init looks up. Progress is
 * drawn by onEverySecond on seekHandler; pausing ends that loop on its next tick, while stopPlay
 * and onDestroy clear the handler directly.
 */
package com.torvolio.setcallertune;

import Constant.Constant_Values;

import Helper.helper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class SetRingtone extends AppCompatActivity {


    /**
     * Request codes for the contact picker when from_music is 1 or 2. from_music 0 uses the
     * literal 3, and 3 is the only code onActivityResult checks.
     */
    private static final int SELECT_PHONE_NUMBER =100 ;
    private static final int SELECT_PHONE_NUMBER_TWO = 102;
    /**
     * Kept so the anonymous listeners below can build dialogs and intents, since inside them
     * "this" means the listener.
     */
    Context mContext = this;
    TextView file_name, start_time, end_time;
    ImageView ply_img, ring_pop, share_song, dlt_song, back;
    /**
     * One player for the activity's whole life. onCreate sets its source once, and only onDestroy
     * releases it.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Both dialogs are rebuilt on every click, so these fields always point at the most recently
     * opened one.
     */
    Dialog set_d, dlt_pop;
    LinearLayout header, dlt_sh_bg, pop_bg, dlt_pop_bg;
    ImageView play_pause, set_ringtone, set_notification, set_alarm, set_contact,
            dlt_head, dlt_yes, dlt_no;
    Handler seekHandler;
    SeekBar seek_bar;
    /**
     * Set from the "c_id" extra when the picker launched with request code 3 returns RESULT_OK.
     */
    String contact_id;



    /**
     * Keeps the seek bar and elapsed-time label in step with playback. It re-posts itself every
     * second while the player is playing. Once isPlaying() is false the loop ends, and it needs a
     * fresh post to start again.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {

            // The check lets a tick that runs before the views exist skip the UI update and still
            // reach the re-post decision.
            if (seek_bar != null) {
                seek_bar.setProgress(mediaPlayer.getCurrentPosition());
                long dur = mediaPlayer.getCurrentPosition();
                start_time.setText(updateStartTime(dur));
            }

            if (mediaPlayer.isPlaying()) {
                seekHandler.postDelayed(onEverySecond, 1000);
            }
        }
    };

    /**
     * A second progress loop: each run calls seekUpdation, which re-posts this runnable after one
     * second. It does not check isPlaying, so once posted it repeats until the handler is cleared.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or the window rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake while this screen is visible, so a long track is not interrupted
        // by screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_set_ringtone);
        // init fills the view fields first. Resize and every listener below dereference them and
        // would throw if the order were swapped.
        init();
        Resize();

        // Allow sharing file:// URIs with other apps
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        seekHandler = new Handler();
        // The bar only displays progress. Disabling it stops the user from dragging it, since no
        // seek listener is wired.
        seek_bar.setEnabled(false);

        file_name.setText(Constant_Values.Audio_name);
        // If the metadata cannot be read, getduration returns null or the unparsed metadata text
        // instead of "MM:SS".
        end_time.setText(getduration(Constant_Values.player_path));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Coming from source 0 hides the share/delete strip. INVISIBLE keeps its space, so the
        // layout does not shift. Both branches load player_path, and an IOException only logs,
        // leaving the player unprepared.
        if (Constant_Values.from_music == 0) {
            dlt_sh_bg.setVisibility(View.INVISIBLE);
            try {
                mediaPlayer.setDataSource(Constant_Values.player_path);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                mediaPlayer.setDataSource(Constant_Values.player_path);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The maximum is the duration in milliseconds, the same unit getCurrentPosition
                // feeds the bar in onEverySecond.
                seek_bar.setMax(mediaPlayer.getDuration());
                seekHandler.postDelayed(onEverySecond, 0);
                play_pause.setImageResource(R.drawable.pause_set_state_pressed);
                mp.start();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resets the time label, icon and bar when the track ends.
                stopPlay();

            }
        });

        // Shows the pause icon from the start, so the button reads as if playback is already
        // running.
        play_pause.setImageResource(R.drawable.pause_set_state_pressed);
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles playback. On resume the loop is posted again with no delay, because the
                // earlier loop stopped re-posting once isPlaying turned false.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    play_pause.setImageResource(R.drawable.play_set_state_pressed);
                } else {
                    mediaPlayer.start();
                    seekHandler.postDelayed(onEverySecond, 0);
                    play_pause.setImageResource(R.drawable.pause_set_state_pressed);
                }
            }
        });

        ring_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog uses the popup layout. Its views are looked up after show() and sized
                // from the screen below.
                set_d = new Dialog(mContext);
                set_d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                set_d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                set_d.setCancelable(true);
                set_d.setContentView(R.layout.set_ring_popup);
                set_d.show();

                pop_bg = (LinearLayout) set_d.findViewById(R.id.pop_bg);
                set_ringtone = (ImageView) set_d.findViewById(R.id.set_ringtone);
                set_notification = (ImageView) set_d.findViewById(R.id.set_notification);
                set_alarm = (ImageView) set_d.findViewById(R.id.set_alarm);
                set_contact = (ImageView) set_d.findViewById(R.id.set_contact);

                int w = getResources().getDisplayMetrics().widthPixels;
                int h = getResources().getDisplayMetrics().heightPixels;

                // Sizes are scaled from a 1080x1920 design. On a 720x1280 screen this gives
                // 720*830/1080 = 553 and 1280*850/1920 = 566 pixels, truncated by integer
                // division.
                LinearLayout.LayoutParams pop_bg_p = new LinearLayout.LayoutParams(w * 830 / 1080, h * 850 / 1920);
                pop_bg.setLayoutParams(pop_bg_p);

                LinearLayout.LayoutParams all_img = new LinearLayout.LayoutParams(w * 523 / 1080, h * 133 / 1920);
                set_ringtone.setLayoutParams(all_img);
                set_notification.setLayoutParams(all_img);
                set_alarm.setLayoutParams(all_img);
                set_contact.setLayoutParams(all_img);

                set_ringtone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // from_music picks the source path: 0 uses player_path, 1 uses
                        // cutter_path, 2 uses adapter_path. The path returned by the helper copy
                        // call is stored in Audio_path, and that stored path is applied. Any other
                        // value leaves the dialog open and does nothing.
                        if (Constant_Values.from_music == 0) {
                            set_d.dismiss();
                            Constant_Values.Audio_path = helper.copyRingtoneToExternal(mContext, Constant_Values.player_path);
                            helper.setRingtone(mContext, Constant_Values.Audio_path);
                        } else if (Constant_Values.from_music == 1) {
                            set_d.dismiss();
                            Constant_Values.Audio_path = helper.copyRingtoneToExternal(mContext, Constant_Values.cutter_path);
                            helper.setRingtone(mContext, Constant_Values.Audio_path);
                        } else if (Constant_Values.from_music == 2) {
                            set_d.dismiss();
                            Constant_Values.Audio_path = helper.copyRingtoneToExternal(mContext, Constant_Values.adapter_path);
                            helper.setRingtone(mContext, Constant_Values.Audio_path);
                        }
                    }
                });

                set_notification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same three-way source choice as the ringtone button, going through the
                        // notification copy and apply calls.
                        if (Constant_Values.from_music == 0) {
                            set_d.dismiss();
                            Constant_Values.Audio_path = helper.copyNotificationToExternal(mContext, Constant_Values.player_path);
                            helper.setNotificationSound(mContext, Constant_Values.Audio_path);
                        } else if (Constant_Values.from_music == 1) {
                            set_d.dismiss();
                            Constant_Values.Audio_path = helper.copyNotificationToExternal(mContext, Constant_Values.cutter_path);
                            helper.setNotificationSound(mContext, Constant_Values.Audio_path);
                        } else if (Constant_Values.from_music == 2) {
                            set_d.dismiss();
                            Constant_Values.Audio_path = helper.copyNotificationToExternal(mContext, Constant_Values.adapter_path);
                            helper.setNotificationSound(mContext, Constant_Values.Audio_path);
                        }
                    }
                });

                set_alarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same three-way source choice, going through the alarm copy and apply
                        // calls.
                        if (Constant_Values.from_music == 0) {
                            set_d.dismiss();
                            Constant_Values.Audio_path = helper.copyAlarmToExternal(mContext, Constant_Values.player_path);
                            helper.setAlarm(mContext, Constant_Values.Audio_path);
                        } else if (Constant_Values.from_music == 1) {
                            set_d.dismiss();
                            Constant_Values.Audio_path = helper.copyAlarmToExternal(mContext, Constant_Values.cutter_path);
                            helper.setAlarm(mContext, Constant_Values.Audio_path);
                        } else if (Constant_Values.from_music == 2) {
                            set_d.dismiss();
                            Constant_Values.Audio_path = helper.copyAlarmToExternal(mContext, Constant_Values.adapter_path);
                            helper.setAlarm(mContext, Constant_Values.Audio_path);
                        }
                    }
                });

                set_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // contact_from records the source before the picker opens, so
                        // Contact_activity can read it from the shared state. Each source launches
                        // with its own request code: 3, SELECT_PHONE_NUMBER or
                        // SELECT_PHONE_NUMBER_TWO.
                        if (Constant_Values.from_music==0){
                            set_d.dismiss();
                            Constant_Values.contact_from=0;
                            Intent intent = new Intent(mContext, Contact_activity.class);
                            startActivityForResult(intent, 3);

                        }else if (Constant_Values.from_music==1){
                            set_d.dismiss();
                            Constant_Values.contact_from=1;
                            Intent intent = new Intent(mContext, Contact_activity.class);
                            startActivityForResult(intent, SELECT_PHONE_NUMBER);

                        }else if (Constant_Values.from_music==2){
                            set_d.dismiss();
                            Constant_Values.contact_from=2;
                            Intent intent = new Intent(mContext, Contact_activity.class);
                            startActivityForResult(intent, SELECT_PHONE_NUMBER_TWO);

                        }

                    }
                });
            }
        });

        share_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused and the icon is switched before the chooser covers the
                // screen.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    play_pause.setImageResource(R.drawable.play_set_state_pressed);
                }

                Uri uri = Uri.parse("file:///" + Constant_Values.player_path);
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("audio/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // Alongside the audio stream, the share carries a text message with a store link
                // built from this app's package name.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey please check this application" +
                        " https://play.google.com/store/apps/details?id=" + getPackageName());
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(Intent.createChooser(sharingIntent, "Share Sound File"));
            }
        });

        dlt_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    play_pause.setImageResource(R.drawable.play_set_state_pressed);
                }

                // The delete confirmation is not cancelable, so it closes only through the yes or
                // no buttons.
                dlt_pop = new Dialog(mContext);
                dlt_pop.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlt_pop.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dlt_pop.setCancelable(false);
                dlt_pop.setContentView(R.layout.dlt_ring_popup);

                dlt_pop_bg = (LinearLayout) dlt_pop.findViewById(R.id.dlt_pop_bg);
                dlt_no = (ImageView) dlt_pop.findViewById(R.id.dlt_no);
                dlt_yes = (ImageView) dlt_pop.findViewById(R.id.dlt_yes);
                dlt_head = (ImageView) dlt_pop.findViewById(R.id.dlt_head);

                int w = getResources().getDisplayMetrics().widthPixels;
                int h = getResources().getDisplayMetrics().heightPixels;

                // Scaled from 1080x1920 like the other popup. On a 720x1280 screen the box is 553
                // by 273 pixels.
                LinearLayout.LayoutParams pop_p = new LinearLayout.LayoutParams(w * 830 / 1080, h * 410 / 1920);
                dlt_pop_bg.setLayoutParams(pop_p);

                LinearLayout.LayoutParams dlt_head_p = new LinearLayout.LayoutParams(w * 133 / 1080, h * 27 / 1920);
                dlt_head.setLayoutParams(dlt_head_p);

                LinearLayout.LayoutParams no_yes = new LinearLayout.LayoutParams(w * 238 / 1080, h * 78 / 1920);
                dlt_yes.setLayoutParams(no_yes);
                dlt_no.setLayoutParams(no_yes);

                dlt_pop.show();

                dlt_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlt_pop.dismiss();

                        // After the delete, the screen is left through onBackPressed, which either
                        // returns to MainActivity or just finishes, depending on
                        // Constant_Values.from.
                        File mediaStorageDir = new File(Constant_Values.player_path);
                        helper.deleteDirectory(mContext, mediaStorageDir);
                        onBackPressed();

                    }
                });

                dlt_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlt_pop.dismiss();
                    }
                });

            }
        });
    }

    /**
     * Converts milliseconds to a "MM:SS" string, padding minutes and seconds to two digits. For
     * example, 75000 gives minutes 1 and seconds 15, so "01:15". An input of 5000 gives "00:05",
     * and 605000 gives "10:05".
     */
    public static String updateStartTime(long value) {
        // Logs the input and each part on every call. onEverySecond calls this once a second
        // during playback.
        Log.e("d", "" + value);
        String duration = null;
        String seconds = String.valueOf((value % 60000) / 1000);
        Log.e("seconds", seconds);
        // Minutes are not capped. 6,000,000 ms gives "100", so the result becomes "100:00".
        String minutes = String.valueOf(value / 60000);
        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }

        if (seconds.length() == 1) {
            duration = minutes + ":" + "0" + seconds;
        } else {
            duration = minutes + ":" + seconds;
        }
        Log.e("minutes", minutes);
        return duration;
    }

    /**
     * Returns the file's length in the same "MM:SS" format as updateStartTime. On a
     * RuntimeException it returns whatever duration held at that point. That is null if the source
     * could not be opened or had no duration, or the raw metadata text if parsing failed. The
     * retriever is released however it ends.
     */
    public String getduration(String path) {
        String duration = null;
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(path);
            duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A NumberFormatException from non-numeric metadata is a RuntimeException, so the
            // catch below handles it as well.
            long dur = Long.parseLong(duration);
            String seconds = String.valueOf((dur % 60000) / 1000);
            Log.v("seconds", seconds);
            String minutes = String.valueOf(dur / 60000);
            if (minutes.length() == 1) {
                minutes = "0" + minutes;
            }

            if (seconds.length() == 1) {
                duration = minutes + ":" + "0" + seconds;
            } else {
                duration = minutes + ":" + seconds;
            }

            Log.v("minutes", minutes);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Runs on success and on failure, so the retriever's native resources are freed
                // either way.
                metaRetriever.release();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return duration;
    }

    /**
     * Scales fixed views from a 1080x1920 design by multiplying by the real width or height and
     * dividing by the design size. On a 1080x1920 screen every size equals its literal.
     */
    private void Resize() {

        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;

        LinearLayout.LayoutParams play_pause_p = new LinearLayout.LayoutParams(w * 158 / 1080, h * 158 / 1920);
        play_pause.setLayoutParams(play_pause_p);

        // The header spans the full width and only its height is scaled.
        LinearLayout.LayoutParams head = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h * 182 / 1920);
        header.setLayoutParams(head);

        LinearLayout.LayoutParams dlt_sh = new LinearLayout.LayoutParams(w * 259 / 1080, h * 120 / 1920);
        dlt_sh_bg.setLayoutParams(dlt_sh);

        // Both sides come from the width, so the share and delete buttons stay square on any
        // aspect ratio. The back button instead scales each side separately.
        LinearLayout.LayoutParams dlt_sh_btn = new LinearLayout.LayoutParams(w * 65 / 1080, w * 65 / 1080);
        share_song.setLayoutParams(dlt_sh_btn);
        dlt_song.setLayoutParams(dlt_sh_btn);

        LinearLayout.LayoutParams ring_pop_p = new LinearLayout.LayoutParams(w * 450 / 1080, h * 110 / 1920);
        ring_pop.setLayoutParams(ring_pop_p);

        LinearLayout.LayoutParams ply_img_p = new LinearLayout.LayoutParams(w * 1080 / 1080, h * 767 / 1920);
        ply_img.setLayoutParams(ply_img_p);

        LinearLayout.LayoutParams back_p = new LinearLayout.LayoutParams(w * 65 / 1080, h * 65 / 1920);
        back.setLayoutParams(back_p);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses on leaving the screen. The progress loop then stops on its next tick, because
        // isPlaying is false.
        mediaPlayer.pause();
        play_pause.setImageResource(R.drawable.play_set_state_pressed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress loop is cleared first, so that it never reads the freed player.
        seekHandler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }

    public void stopPlay() {
        // Resets the label to "00:00" and removes every pending callback, ending both the
        // onEverySecond loop and the runnable loop. The player stays in its completed state, and
        // the next start plays again from the beginning.
        start_time.setText(updateStartTime(0));
        seekHandler.removeCallbacks(onEverySecond);
        seekHandler.removeCallbacksAndMessages(null);
        play_pause.setImageResource(R.drawable.play_set_state_pressed);
        seek_bar.setProgress(0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 3 with data is read. Results for the other two
        // request codes fall through unhandled.
        if (requestCode==3){
            if (resultCode==RESULT_OK){
                if (data!=null){
                    contact_id = data.getStringExtra("c_id");


                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When from is 0, MainActivity is started before finishing. Any other value just finishes
        // and returns to whatever is beneath on the back stack.
        if (Constant_Values.from == 0) {
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }


    @SuppressLint("DefaultLocale")
    public void seekUpdation() {
        seek_bar.setProgress(mediaPlayer.getCurrentPosition());
        seekHandler.postDelayed(runnable, 1000);

    }

    /**
     * Looks up only views in the activity layout. Dialog views are looked up when each popup is
     * built.
     */
    private void init() {
        file_name = (TextView) findViewById(R.id.file_name);
        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);
        ply_img = (ImageView) findViewById(R.id.ply_img);
        ring_pop = (ImageView) findViewById(R.id.ring_pop);
        header = (LinearLayout) findViewById(R.id.header);
        back = (ImageView) findViewById(R.id.back);
        dlt_sh_bg = (LinearLayout) findViewById(R.id.dlt_sh_bg);
        share_song = (ImageView) findViewById(R.id.share_song);
        dlt_song = (ImageView) findViewById(R.id.dlt_song);
        play_pause = (ImageView) findViewById(R.id.play_pause);
        seek_bar = (SeekBar) findViewById(R.id.seek_bar);
    }
}
