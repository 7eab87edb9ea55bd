/*
 * Binds one audio entry in the oral homework list: its name, its length as mm:ss, and a cover that
 * runs an animation while the bean is selected. A single click listener serves every bind. The
 * row's position is stored in its tag and forwarded to the DetailOraiWorkListFragment returned by
 * behavior.getLifeCircleContext(), which decides what the tap does.
 */
package com.cyvorio.fs.modules.detail.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.bean.OrialHomeworkBean;
import com.cyvorio.fs.modules.detail.DetailOraiWorkListFragment;
import com.cyvorio.fs.modules.messages.adapters.BaseViewHolder;
import com.cyvorio.fs.modules.messages.interfaces.AdapterBehavior;

public class OrialHomeworkAudioViewHolder extends BaseViewHolder<OrialHomeworkBean> {

    private ImageView coverImage;
    private TextView nameText;
    private TextView timeText;
    private AnimationDrawable playingAnimation;

    public OrialHomeworkAudioViewHolder(AdapterBehavior behavior, View itemView) {
        super(behavior, itemView);
    }

    @Override
    protected void init() {
        coverImage = (ImageView) findView(R.id.image_cover);
        timeText = (TextView) findView(R.id.text_time);
        nameText = (TextView) findView(R.id.text_name);
        // One animation instance per holder, loaded here, so start and stop in setPlaying always
        // act on the same drawable across binds.
        playingAnimation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.anim_audio_playing);

    }

    @Override
    protected void onBindData(int position, OrialHomeworkBean bean) {
        // Applied first on each bind so a recycled row drops the previous item's animation.
        setPlaying(bean.selected);
        timeText.setText(formatDuration(bean.audioLength));
        nameText.setText(bean.name);

        // The position goes in the tag rather than being captured, which lets one listener
        // instance serve every bind.
        itemView.setOnClickListener(clickListener);
        itemView.setTag(position);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            int position = (int) view.getTag();
            // The cast assumes the lifecycle context is that fragment; when it is null the tap is
            // ignored.
            DetailOraiWorkListFragment fragment = (DetailOraiWorkListFragment) behavior.getLifeCircleContext();
            if (fragment != null) {
                fragment.onItemClick(view, position);
            }
        }
    };

    /**
     * Splits a length in seconds into minutes and seconds and pads each to two digits: 125 gives 2
     * and 5, so "02:05"; 600 gives "10:00". Minutes past 99 simply grow, so 6000 gives "100:00".
     */
    public static String formatDuration(int duration) {
        int minutes = duration / 60;
        int seconds = duration % 60;
        String mins = minutes >= 10 ? minutes + "" : "0" + minutes;
        String secs = seconds >= 10 ? seconds + "" : "0" + seconds;
        return mins + ":" + secs;
    }

    private void setPlaying(boolean playing) {
        if (playing) {
            coverImage.setImageDrawable(playingAnimation);
            // The isRunning check keeps a rebind from restarting the animation at its first frame.
            if (!playingAnimation.isRunning()) {
                playingAnimation.start();
            }
        } else {
            // Stops the animation before the static icon replaces it, so it does not keep running
            // while detached from the cover.
            if (playingAnimation != null && playingAnimation.isRunning()) {
                playingAnimation.stop();
            }
            coverImage.setImageResource(R.drawable.icon_white_audio3);
        }
    }
}
