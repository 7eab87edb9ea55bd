/*
 * Drives the voice-recording popup. show() builds a new Dialog from im_dialog_recorder and caches
 * its child views. The other methods switch those views between the recording, cancel, too-short
 * and countdown states, or swap the volume image. Every state method does nothing unless a dialog
 * exists and is showing, so calls made before show() or after dismiss() are ignored.
 */
package com.cyvorio.fs.modules.im;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.ViewUtil;

/**
 * 录音弹出框的管理器
 */
public class IMDialogManager {

    private static final String TAG = IMDialogManager.class.getSimpleName();

    /**
     * Null before show() and after dismiss(). Each public method checks it before touching any
     * view.
     */
    private Dialog dialog;
    private Context context;

    //弹出框中的内容
    private View contentView;

    //image和count_down的父布局
    private View imageParentView;

    //录音的分贝值，用于显示音量变化
    private ImageView iconView;
    private ImageView voiceView;
    private TextView labelView;

    // 录音倒计时
    private TextView countDownView;

    public IMDialogManager(Context ctx) {
        this.context = ctx;
    }

    /**
     * 显示录音对话框
     */
    public void show() {
        // Each call makes a new Dialog and new view references, replacing those from any earlier
        // show().
        dialog = new Dialog(context, R.style.Theme_AudioDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.im_dialog_recorder, null);
        dialog.setContentView(view);

        // contentView
        contentView = dialog.findViewById(R.id.view_parent);
        ViewUtil.setViewWidthRatio(contentView, 0.48f, 0.8333333f);

        // image和countDown的父布局
        imageParentView = dialog.findViewById(R.id.ll_image_parent);

        // 录音倒计时
        countDownView = (TextView) dialog.findViewById(R.id.tv_count_down);

        // 录音的分贝值，用于显示音量变化
        iconView = (ImageView) dialog.findViewById(R.id.id_recorder_dialog_icon);
        voiceView = (ImageView) dialog.findViewById(R.id.id_recorder_dialog_voice);
        labelView = (TextView) dialog.findViewById(R.id.id_recorder_dialog_label);


        dialog.show();
        // Reports the dialog display to the GrowingIO agent.
        VdsAgent.showDialog(dialog);
    }

    /**
     * 手指滑动 开始录音
     */
    public void showRecording() {
        // In the recording state the image area replaces any countdown, and the volume image is
        // shown next to the swipe-up hint.
        if (dialog != null && dialog.isShowing()) {

            // imageParentView
            imageParentView.setVisibility(View.VISIBLE);

            // count_down
            countDownView.setVisibility(View.GONE);

            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.VISIBLE);
            labelView.setVisibility(View.VISIBLE);

            iconView.setImageResource(R.drawable.im_chat_audio_dialog_recorder);
            labelView.setText("手指上滑，取消发送");
        }
    }

    /**
     * 取消发送语音
     */
    public void showCancel() {
        // The cancel state differs from recording only in hiding the volume image and changing the
        // icon and the hint.
        if (dialog != null && dialog.isShowing()) {

            // imageParentView
            imageParentView.setVisibility(View.VISIBLE);

            // count_down
            countDownView.setVisibility(View.GONE);

            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);

            iconView.setImageResource(R.drawable.im_chat_audio_dialog_cancel);
            labelView.setText("松开手指，取消发送");
        }
    }

    /**
     * 语音时长过短
     */
    public void showVoiceTooShort() {
        // Same layout as the cancel state, with the too-short icon. The label text is padded with
        // spaces.
        if (dialog != null && dialog.isShowing()) {

            // imageParentView
            imageParentView.setVisibility(View.VISIBLE);

            // count_down
            countDownView.setVisibility(View.GONE);

            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);

            iconView.setImageResource(R.drawable.im_chat_audio_dialog_voice_to_short);
            labelView.setText("   录音时间过短   ");
        }
    }

    /**
     * 录音倒计时
     */
    public void updateCountDown(int seconds) {
        if (dialog != null && dialog.isShowing()) {

            if (!countDownView.getText().toString().equals("" + seconds)) {

                // imageParentView
                imageParentView.setVisibility(View.GONE);

                // countDown
                countDownView.setVisibility(View.VISIBLE);

                labelView.setVisibility(View.VISIBLE);
                labelView.setText("手指上滑，取消发送");

                // 剩余时长 = 最长时长 - 录音时长
                int countDown = 60 - seconds;

                countDownView.setText(countDown + "");
            }
        }
    }

    /**
     * 隐藏
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Clearing the reference turns later state calls into no-ops until show() builds a new
            // dialog.
            dialog = null;
        }
    }

    /***
     * 变换音量图片
     */
    public void updateVolumeLevel(double levelOrigin) {
        if (dialog != null && dialog.isShowing()) {

            // 音量等级为1到5
            int level = Math.max(1, (int) ((15 + levelOrigin) / 20));
            level = Math.min(level, 5);

            LogUtil.d(TAG, " levelOrigin: " + levelOrigin + "    level: " + level);

            // Picks the drawable named sound_decibel_icon_1 through sound_decibel_icon_5 by level.
            // getIdentifier returns 0 when no drawable has that name.
            int resId = context.getResources().getIdentifier("sound_decibel_icon_" + level,
                    "drawable", context.getPackageName());
            voiceView.setImageResource(resId);
        }
    }
}
