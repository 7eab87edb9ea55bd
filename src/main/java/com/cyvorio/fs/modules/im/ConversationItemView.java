package com.cyvorio.fs.modules.im;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.DateUtils;
import com.cyvorio.im.IMConversation;
import com.cyvorio.im.IMProfileFetcher;
import com.cyvorio.im.IMService;
import com.cyvorio.im.immessage.IMUIMessage;

public class ConversationItemView extends RelativeLayout implements IIMConversationItemView {

    private RelativeLayout panelLayout;

    // 头像
    private ImageView avatarView;

    // 名字
    private TextView nameView;

    // 最后一条消息标签
    private TextView lastMessageTagView;

    // 最后一条消息
    private TextView lastMessageView;

    // 时间
    private TextView timeView;

    // 未读
    private TextView unreadCountView;

    /**
     * Inflated while the field initialises, before any constructor body runs, so every constructor
     * can add it and look up its child views.
     */
    private final View itemView = View.inflate(getContext(), R.layout.layout_conversation_item, null);

    private IMService imService;

    public ConversationItemView(Context context) {
        super(context);
        addView(itemView);
        initViews(itemView);
    }

    public ConversationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(itemView);
        initViews(itemView);
    }

    public ConversationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(itemView);
        initViews(itemView);
    }

    private void initViews(View view) {
        // The IM service is taken from the context and is used to recognise messages sent by the
        // current IM user.
        imService = (IMService) getContext().getSystemService("service_im");
        panelLayout = (RelativeLayout) view.findViewById(R.id.rl_panel);
        avatarView = (ImageView) view.findViewById(R.id.iv_icon);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        lastMessageTagView = (TextView) view.findViewById(R.id.tv_lastMessage_tag);
        lastMessageView = (TextView) view.findViewById(R.id.tv_lastMessage);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        unreadCountView = (TextView) view.findViewById(R.id.tv_unread_count);
    }

    /**
     * 显示会话的名字、头像、最后一条消息的摘要和时间。
     */
    @Override
    public void bindConversation(IMConversation conversation, int position) {
        if (conversation != null) {
            // Position 1 gets the white background with rounded top corners; every other position
            // gets plain white.
            if (position == 1){
                panelLayout.setBackgroundResource(R.drawable.bg_corner_17_white_top);
            } else {
                panelLayout.setBackgroundColor(0xffffffff);
            }

            // 加载昵称
            IMProfileFetcher.getInstance().setNameTextWithDefault(conversation.getConversationId(), nameView,
                    conversation.getConversationId());

            // 加载头像
            IMProfileFetcher.getInstance().loadAvatar(conversation.getConversationId(), avatarView, 0);

            IMUIMessage lastMessage = conversation.getLastMessage();
            String draft = conversation.getDraft();
            // The text below is set here, so a name still being fetched for a recycled row's
            // earlier revoked message must not overwrite it.
            IMProfileFetcher.getInstance().forgetView(lastMessageView);
            // A draft takes priority over the last message, and in that case the time view is left
            // unchanged.
            if (!TextUtils.isEmpty(draft)) {
                lastMessageTagView.setText("[草稿]");
                lastMessageTagView.setTextColor(0xffff943e);
                lastMessageView.setText(draft);
            } else if (lastMessage != null) {
                // 消息状态
                if ((lastMessage.getFrom().equals(imService.getCurrentUserName()))
                        && !"message_type_system".equals(lastMessage.getType())) {
                    lastMessageTagView.setVisibility(View.VISIBLE);
                    // The status code must parse as an integer or parseInt throws. Any value other
                    // than 0, 1 or 2 keeps the tag's previous text.
                    switch (Integer.parseInt(lastMessage.getStatusCode())) {
                        case 0:
                            lastMessageTagView.setText("[发送中]");
                            lastMessageTagView.setTextColor(0xffff943e);
                            break;
                        case 1:
                            // A message that was sent successfully shows whether the recipient has
                            // read it.
                            if (lastMessage.isAcked()) {
                                lastMessageTagView.setText("[已读]");
                                lastMessageTagView.setTextColor(0xffb0b2c1);
                            } else {
                                lastMessageTagView.setText("[未读]");
                                lastMessageTagView.setTextColor(0xff34a7ff);
                            }

                            break;
                        case 2:
                            lastMessageTagView.setText("[发送失败]");
                            lastMessageTagView.setTextColor(0xfffe6174);
                            break;
                    }
                } else {
                    lastMessageTagView.setVisibility(View.GONE);
                }
                lastMessageView.setText(lastMessage.getDisplayText());
                // getTime() is divided by 1000, which turns milliseconds into seconds; for
                // example, 1500000 becomes 1500.
                timeView.setText(DateUtils.formatRelativeTime(lastMessage.getTime() / 1000));

                // A revoked message replaces any tag and text set above.
                if (lastMessage.isRevoked()) {
                    lastMessageTagView.setVisibility(View.GONE);
                    lastMessageView.setVisibility(View.VISIBLE);
                    if (lastMessage.isFromMe()) {
                        lastMessageView.setText("你撤回了一条消息");
                    } else {
                        // For other senders the text reads as the sender's name followed by
                        // "撤回了一条消息".
                        IMProfileFetcher.getInstance().setNameText(lastMessage.getFrom(), lastMessageView,
                                "", "撤回了一条消息", lastMessage.getFrom());
                    }
                }
            } else {
                lastMessageView.setText("");
                timeView.setText("");
            }

            // 未读数
            int unreadCount = conversation.getUnreadMsgCount();
            if (unreadCount <= 0) {
                unreadCountView.setVisibility(View.GONE);
            } else {
                unreadCountView.setVisibility(View.VISIBLE);
                // Counts above 99 show "..." so the badge keeps a fixed size; for example, 100
                // becomes "...".
                if (unreadCount > 99) {
                    unreadCountView.setText("...");
                } else {
                    unreadCountView.setText("" + unreadCount);
                }
            }
        }
    }
}
