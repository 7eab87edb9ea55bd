package com.cyvorio.fs.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.im.chat.ChatOnClickListener;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.im.immessage.IMUIMessage;

/**
 * 右侧消息
 */
public class ChatTxtRightItemView extends ChatTxtBaseItemView {

    private ImageView loadingIcon;
    private TextView readStatusText;

    public ChatTxtRightItemView(Context context) {
        super(context);
    }

    public ChatTxtRightItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatTxtRightItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_text_right;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        loadingIcon = (ImageView) rootView.findViewById(R.id.iv_loading);
        readStatusText = (TextView) rootView.findViewById(R.id.tv_read_status);
    }

    @Override
    public void bindMessage(final IMTxtMessage message, IMUIMessage preIMUIMessage, final int position, final ChatOnClickListener listener) {
        fromSelf = true;
        super.bindMessage(message, preIMUIMessage, position, listener);
        messageText.setText(message.getText());

        // A new animation is loaded on every bind, so cancel below stops only this instance;
        // clearAnimation stops one started earlier.
        final Animation loadingAnim = AnimationUtils.loadAnimation(BaseApp.getAppContext(), R.anim.im_chat_loading_anim);
        // getStatusCode() must be numeric; other values throw, and values outside 0 to 2 keep the
        // previous bind's visibility.
        switch (Integer.parseInt(message.getStatusCode())) {
            case 0: {
                //发送中
                readStatusText.setVisibility(View.GONE);
                loadingIcon.setVisibility(View.VISIBLE);
                loadingIcon.setBackgroundResource(R.drawable.im_chat_txt_loading_icon);
                // Started in post so it runs after the view is laid out.
                loadingIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingIcon.startAnimation(loadingAnim);
                    }
                });
            }
            break;
            case 1: {
                //发送到服务器会话中
                loadingIcon.setVisibility(View.GONE);
                if (loadingAnim != null) {
                    loadingAnim.cancel();
                    loadingIcon.setVisibility(View.GONE);
                }
                readStatusText.setVisibility(View.VISIBLE);
                if (message.isAcked()) {
                    readStatusText.setText("已读");
                    readStatusText.setSelected(true);
                } else {
                    readStatusText.setText("未读");
                    readStatusText.setSelected(false);
                }
            }
            break;
            case 2: {
                //发送失败
                readStatusText.setVisibility(View.GONE);
                // In the failed state the loading icon is reused as the fail icon and resend
                // button.
                loadingIcon.setVisibility(View.VISIBLE);
                if (loadingAnim != null) {
                    loadingAnim.cancel();
                }
                loadingIcon.clearAnimation();
                loadingIcon.setBackgroundResource(R.drawable.im_chat_txt_fail_icon);
                loadingIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (listener != null) {
                            listener.onItemAction(message, position);
                        }
                    }
                });
            }
            break;
        }

    }
}
