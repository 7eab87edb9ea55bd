package com.cyvorio.fs.xutils.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The box shown in the middle of a video while a gesture runs: an icon with a bar for volume (1)
 * and brightness (2), the target time for seeking (3). It hides itself a moment after the last
 * show.
 */
public class ShowGestureView extends LinearLayout {

    /**
     * Each show restarts this countdown.
     */
    private static final long HIDE_DELAY_MS = 1000;

    private ImageView icon;
    private ProgressBar progressBar;
    private TextView seekText;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public ShowGestureView(Context context) {
        this(context, null);
    }

    public ShowGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A max of 100 lets every progress value read as a percent.
        progressBar.setMax(100);
        seekText = new TextView(context);
        addView(icon);
        // The bar is 100 dp wide, so at density 2 it is 200 px.
        addView(progressBar, new LayoutParams((int) (100 * getResources().getDisplayMetrics().density), LayoutParams.WRAP_CONTENT));
        addView(seekText);
        setVisibility(GONE);
    }

    public void setImageResource(int resId) {
        icon.setImageResource(resId);
    }

    /** Volume or brightness, 0 to 100. */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /** The seek target in percent of the video, with its text ("01:20/03:00"). */
    public void setSeekProgress(int progress, String text) {
        progressBar.setProgress(progress);
        seekText.setText(text);
    }

    /** 1 volume, 2 brightness, 3 seeking. */
    public void show(int type) {
        // Seeking swaps the icon for the time text. The bar shows for all three types.
        icon.setVisibility(type == 3 ? GONE : VISIBLE);
        seekText.setVisibility(type == 3 ? VISIBLE : GONE);
        setVisibility(VISIBLE);
        // Dropping the pending hide before posting a new one keeps the box up for a whole gesture.
        // Without it, an earlier post would hide it mid-drag.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY_MS);
    }
}
