/*
 * Lists audio files in a RecyclerView with name, artist and duration, and lets each row play or
 * pause its file through one static MediaPlayer shared by every instance of this adapter. pos
 * holds the row whose file is loaded in that player. The tap handler compares pos with the tapped
 * row to choose between pausing, resuming, or loading a new file through startAudioPlayer. After
 * each tap, and when a file finishes, notifyDataSetChanged rebinds all rows so that only the
 * loaded row can show a pause icon. Tapping a row's name opens an editing activity for its path
 * instead.
 */
package Adapters;

import Models.AudioModel;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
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

import java.util.List;

@SuppressWarnings("ALL")
public class My_Music_Adapter extends RecyclerView.Adapter<My_Music_Adapter.ViewHolder>
{
    public static final int REQ = 200;

    Context mContext;
    List<AudioModel> audioModels;
    private boolean mWasGetContentIntent;

    /**
     * This is the row whose file is loaded in ringtone_player; -1 means no row, so any tap loads a
     * file.
     */
    int pos = -1;

    public static MediaPlayer ringtone_player = new MediaPlayer();

    /**
     * Play and pause icons come in three styles chosen by position%3, so row 4 uses index 1 of
     * both arrays. The two arrays must keep the same length and order.
     */
    Integer[] images_play = {R.drawable.first_play,R.drawable.second_play,R.drawable.third_play};
    Integer [] images_pause = {R.drawable.first_pause,R.drawable.second_pause,R.drawable.third_pause};

    public My_Music_Adapter(Context context,List<AudioModel> my_music_files)
    {
        this.mContext = context;
        this.audioModels = my_music_files;
    }

    @Override
    @NonNull
    public My_Music_Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.my_music_list_layout,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position)
    {
        final AudioModel audio_model = audioModels.get(position);

        viewHolder.play_ringtone.setBackgroundResource(images_play[position%3]);

        final String name = audio_model.getName();

        final String duration = audio_model.getDuration();

        final String path = audio_model.getPath();

        String artist = audio_model.getArtist();

        viewHolder.name.setText(name);

        viewHolder.duration.setText(duration);

        viewHolder.artist.setText(artist);

        viewHolder.name.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The file path becomes the intent's data Uri, and the target is named by package
                // and class strings; the flag, name and duration travel as extras.
                Intent intent = new Intent(Intent.ACTION_EDIT,Uri.parse(path));
                intent.putExtra("was_get_content_intent",mWasGetContentIntent);
                intent.putExtra("name",name);
                intent.putExtra("duration",duration);
                intent.setClassName("com.torvolio.setcallertune","audio.SongEditActivity");
                mContext.startActivity(intent);
            }
        });

        // Only the loaded row takes its icon from the player state: pause while it plays, play
        // once it is paused or finished. Every other row shows play.
        if (pos == position)
        {
            if (!ringtone_player.isPlaying()) {

                viewHolder.play_ringtone.setImageResource(images_play[position%3]);
            }
            else
            {
                viewHolder.play_ringtone.setImageResource(images_pause[position%3]);
            }
        }
        else
        {
            viewHolder.play_ringtone.setImageResource(images_play[position%3]);
        }

        viewHolder.play_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Log.e("playing", ringtone_player.isPlaying() + "");

                // There are four cases. Playing on the same row pauses it. Not playing on the same
                // row resumes where it stopped. A different row, in either state, sets pos first
                // and then loads that row's file from the start, replacing whatever was loaded.
                if(ringtone_player.isPlaying())
                {
                    if(pos == position)
                    {
                        ringtone_player.pause();
                        viewHolder.play_ringtone.setImageResource(images_play[position%3]);
                    }
                    else
                    {
                        pos = position;

                        startAudioPlayer(path,viewHolder.play_ringtone,position);

                        viewHolder.play_ringtone.setImageResource(images_pause[position%3]);
                    }
                }
                else
                {
                    if(pos == position)
                    {
                        ringtone_player.start();
                        viewHolder.play_ringtone.setImageResource(images_pause[position%3]);
                    }
                    else
                    {
                        pos = position;

                        startAudioPlayer(path,viewHolder.play_ringtone,position);

                        viewHolder.play_ringtone.setImageResource(images_pause[position%3]);
                    }
                }

                // Rebinding every row turns the previously playing row's pause icon back to play.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return audioModels.size();
    }

    private void startAudioPlayer(String path,final ImageView play_ringtone,final int position)
    {
        try
        {
            // reset puts the player back in its idle state, so a new data source can be set
            // whatever it held before. prepare then loads the file on the calling thread before
            // start.
            ringtone_player.reset();

            ringtone_player.setDataSource(path);

            ringtone_player.prepare();

            ringtone_player.start();

            play_ringtone.setImageResource(images_pause[position%3]);

            // The listener keeps this row's view and position, and when the file ends it rebinds
            // the list and restores the play icon. pos is kept, so the next tap on this row calls
            // start and replays the file.
            ringtone_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    notifyDataSetChanged();

                    play_ringtone.setImageResource(images_play[position%3]);
                }
            });
        }
        catch(Exception e)
        {
            // A failure to load or play is printed, and no row is loaded, so the next tap on this row
            // loads its song again.
            pos = -1;
            e.printStackTrace();
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView name;
        TextView artist;
        TextView duration;
        ImageView play_ringtone;
        LinearLayout back_bg;

        /**
         * Runs once per created row view, not per bind. It sizes the play button to 136/1080 of
         * the screen width and the background to 1022/1080 of the width by 182/1920 of the height;
         * on a 720x1280 screen that gives 90 px and 681x121 px.
         */
        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);

            duration = (TextView)itemView.findViewById(R.id.duration);
            name = (TextView)itemView.findViewById(R.id.ringtone_name);
            back_bg = (LinearLayout)itemView.findViewById(R.id.back_bg);
            artist = (TextView)itemView.findViewById(R.id.artist_name);
            play_ringtone = (ImageView)itemView.findViewById(R.id.play_ringtone);

            int w = mContext.getResources().getDisplayMetrics().widthPixels;
            int h = mContext.getResources().getDisplayMetrics().heightPixels;


            LinearLayout.LayoutParams play_ringtone_p = new LinearLayout.LayoutParams(w*136/1080,w*136/1080);
            play_ringtone_p.gravity = Gravity.CENTER;
            play_ringtone_p.setMargins(25,0,0,0);
            play_ringtone.setLayoutParams(play_ringtone_p);

            LinearLayout.LayoutParams back_bg_p = new LinearLayout.LayoutParams(w*1022/1080,h*182/1920);
            back_bg.setLayoutParams(back_bg_p);
        }
    }
}
