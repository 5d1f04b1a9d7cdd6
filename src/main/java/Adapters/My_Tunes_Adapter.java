/*
 * Lists saved tunes by name in a RecyclerView, with a button on each row that plays or pauses its
 * file through one static MediaPlayer shared by all instances of this adapter. pos marks the row
 * loaded in that player. The tap handler compares pos with the tapped row to pause, resume, or
 * load a new file through startAudioPlayer, then rebinds every row so only that row can show a
 * pause icon. Tapping elsewhere on a row writes the tune's path and name into static fields of
 * Constant_Values and opens SetRingtone.
 */
package Adapters;

import Constant.Constant_Values;

import Models.TuneModel;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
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
import com.torvolio.setcallertune.SetRingtone;

import java.util.ArrayList;

public class My_Tunes_Adapter extends RecyclerView.Adapter<My_Tunes_Adapter.ViewHolder>
{
    Context mContext;
    ArrayList<TuneModel> tuneModels;

    /**
     * This is the row loaded in ringtone_player, or -1 when none; it is cleared only when loading
     * fails, not when playback ends.
     */
    int pos = -1;

    public static MediaPlayer ringtone_player = new MediaPlayer();

    /**
     * Three icon styles are picked by position%3, so row 5 uses index 2 of each array.
     */
    Integer[] images_play = {R.drawable.first_play,R.drawable.second_play,R.drawable.third_play};
    Integer [] images_pause = {R.drawable.first_pause,R.drawable.second_pause,R.drawable.third_pause};

    public My_Tunes_Adapter(Context context,ArrayList<TuneModel> my_tunes)
    {
        this.mContext = context;
        this.tuneModels = my_tunes;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tune_list_layout_two,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position)
    {
        final TuneModel tuneModel = tuneModels.get(position);

        final String path = tuneModel.getPath();

        final String name = tuneModel.getName();

        viewHolder.ringtone_name.setText(name);

        viewHolder.play_ringtone.setBackgroundResource(images_play[position%3]);

        // Only the loaded row reflects the player: pause while it plays, play otherwise. All other
        // rows show play.
        if (pos == position)
        {
            if (!ringtone_player.isPlaying())
            {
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

                // Playing on the same row pauses it, and stopped on the same row resumes it. Any
                // other row becomes pos and has its tune loaded from the start, replacing the one
                // loaded before.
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

                // Redraws every row, so the row that was playing before gets its play icon back.
                notifyDataSetChanged();
            }
        });

        // The play button has its own listener and takes its own taps, so this handler runs for
        // taps elsewhere on the row.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // All four static values are written before startActivity, so they hold this row's
                // tune when SetRingtone opens and stay set until something overwrites them.
                Constant_Values.from_music = 2; Constant_Values.from= 1;

                Constant_Values.adapter_path = path;
                Constant_Values.Audio_name = name;
                Constant_Values.player_path = path;

                Intent intent = new Intent(mContext, SetRingtone.class);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return tuneModels.size();
    }

    private void startAudioPlayer(String path,final ImageView play_ringtone,final int position)
    {
        try
        {
            // reset makes the shared player idle so a new path can be set, and prepare loads the
            // file synchronously before start.
            ringtone_player.reset();

            ringtone_player.setDataSource(path);

            ringtone_player.prepare();

            ringtone_player.start();

            play_ringtone.setImageResource(images_pause[position%3]);

            // When the tune ends, the list is rebound and this row's icon goes back to play. pos
            // stays on this row, so its next tap replays the tune.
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
            // No row is loaded, so the next tap on this row loads its tune again.
            pos = -1;
            e.printStackTrace();
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView ringtone_name;
        ImageView play_ringtone,play_thumb;
        LinearLayout back_bg;

        /**
         * Runs once per created row view. Each size is a share of the screen: button 136/1080 of
         * the width on both sides, thumb 50/1080 by 50/1920, background 1022/1080 by 186/1920. On
         * a 720x1280 screen that gives 90x90, 33x33 and 681x124 px.
         */
        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);

            ringtone_name = (TextView)itemView.findViewById(R.id.ringtone_name);
            play_thumb = (ImageView)itemView.findViewById(R.id.play_thumb);
            back_bg = (LinearLayout)itemView.findViewById(R.id.back_bg);
            play_ringtone = (ImageView)itemView.findViewById(R.id.play_ringtone);

            int w = mContext.getResources().getDisplayMetrics().widthPixels;
            int h = mContext.getResources().getDisplayMetrics().heightPixels;


            LinearLayout.LayoutParams play_ringtone_p = new LinearLayout.LayoutParams(w*136/1080,w*136/1080);
            play_ringtone.setLayoutParams(play_ringtone_p);

            LinearLayout.LayoutParams play_thumb_p = new LinearLayout.LayoutParams(w*50/1080,h*50/1920);
            play_thumb_p.gravity = Gravity.CENTER;
            play_thumb.setLayoutParams(play_thumb_p);

            LinearLayout.LayoutParams back_bg_p = new LinearLayout.LayoutParams(w*1022/1080,h*186/1920);
            back_bg.setLayoutParams(back_bg_p);
        }
    }
}
