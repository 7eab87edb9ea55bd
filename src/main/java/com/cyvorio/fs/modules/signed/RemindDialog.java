/*
 * Dialog offering to remind by message, voice or call, reporting the choice through
 * OnItemClickListener. createContentView reads type, remindMsg and remindVoice from its params
 * before inflating. onViewCreatedImpl then uses them to set the title, hide the call row and mark
 * the icons. onClick maps each icon to a code for the listener.
 */
package com.cyvorio.fs.modules.signed;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.ToastUtil;

public class RemindDialog extends FrameDialog implements View.OnClickListener {
    @AttachViewId(R.id.tv_title)
    private TextView titleView;
    @AttachViewId(R.id.rl_remind_call)
    private RelativeLayout remindCallLayout;
    @AttachViewId(R.id.iv_remind_msg)
    private ImageView remindMsgIcon;
    @AttachViewId(R.id.iv_remind_voice)
    private ImageView remindVoiceIcon;
    @AttachViewId(R.id.iv_remind_call)
    private ImageView remindCallIcon;

    /**
     * Receives 0 for message, 1 for voice and 2 for call.
     */
    public static interface OnItemClickListener {
        public void onItemClick(int type);
    }

    private int type;
    private boolean msgReminded;
    private boolean voiceReminded;
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View createContentView(Bundle params) {
        // When params is null the fields keep their Java defaults, type 0 and both flags false, so
        // the dialog acts like type 2 and shows the call row.
        if (params != null) {
            type = params.getInt("type", 2);
            msgReminded = params.getBoolean("remindMsg", false);
            voiceReminded = params.getBoolean("remindVoice", false);
        }
        return View.inflate(getDialogContext(), R.layout.dialog_remind, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Only type 1 hides the call row; every other value shows all three options.
        if (type == 1) {
            titleView.setText("一键提醒");
            remindCallLayout.setVisibility(View.GONE);
        } else {
            titleView.setText("提醒方式");
        }
        //已提醒过则取消选中状态，点击时给出提示
        if (!msgReminded) {
            remindMsgIcon.setSelected(true);
        } else {
            remindMsgIcon.setSelected(false);
        }
        if (!voiceReminded) {
            remindVoiceIcon.setSelected(true);
        } else {
            remindVoiceIcon.setSelected(false);
        }
        remindMsgIcon.setOnClickListener(this);
        remindVoiceIcon.setOnClickListener(this);
        remindCallIcon.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_remind_msg:
                // Message and voice are blocked with a toast once already reminded; without a
                // listener a click does nothing.
                if(msgReminded)
                {
                    ToastUtil.showShort(getActivity(),"已经提醒过了");
                }
                else if (listener != null) {
                    listener.onItemClick(0);
                }
                break;
            case R.id.iv_remind_voice:
                if(voiceReminded)
                {
                    ToastUtil.showShort(getActivity(),"已经提醒过了");
                }
                else if (listener != null) {
                    listener.onItemClick(1);
                }
                break;
            // Call has no reminded flag, so it reaches the listener whenever one is set.
            case R.id.iv_remind_call:
                if (listener != null) {
                    listener.onItemClick(2);
                }
                break;
        }
    }
}
