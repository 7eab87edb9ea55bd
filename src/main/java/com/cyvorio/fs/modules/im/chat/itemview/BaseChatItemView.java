/*
 * Base row view for the chat list. Each constructor inflates the layout that getLayoutRes names,
 * adds it to this view and lets initViews look up the shared header, avatar and time views.
 * bindMessage is then called for each row with its message and the message above it. It decides
 * whether the header and timestamp show, and it wires avatar clicks and long presses to the
 * ChatOnClickListener. Subclasses set fromSelf and contentView before calling super.bindMessage.
 * Afterwards they read the visibility of topLayout and avatarView to decide whether to load an
 * avatar.
 */
package com.cyvorio.fs.modules.im.chat.itemview;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.im.chat.ChatOnClickListener;
import com.cyvorio.fs.xutils.DateUtils;
import com.cyvorio.fs.xutils.Utils;
import com.cyvorio.im.IMService;
import com.cyvorio.im.immessage.IMImageMessage;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMUnkownMessage;
import com.cyvorio.im.immessage.IMVideoMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;

/**
 * T is the message type a subclass binds; the shared bind reads only its time, sender, revoked
 * state and runtime type.
 */
public abstract class BaseChatItemView<T extends IMUIMessage> extends RelativeLayout implements IChatItemView<T> {

    protected RelativeLayout topLayout;
    protected ImageView avatarView;
    protected View timeView;
    protected TextView timeText;

    /**
     * Target of the long press set in bindMessage. A subclass must assign it before
     * super.bindMessage runs for a non-revoked text, image, voice, video or unknown message,
     * because that branch calls setOnLongClickListener on it with no null check.
     */
    protected View contentView;

    /**
     * Replaced at the start of every bindMessage call with the message being bound.
     */
    protected IMUIMessage message;
    /**
     * Stays the teacher icon unless the one-argument constructor finds a login user of type 2 or
     * 3.
     */
    protected int defaultAvatarRes = R.drawable.user_default_teacher_icon;
    /**
     * Each left or right subclass sets this before calling super.bindMessage. It is passed to
     * onItemClick on a long press, and subclasses read it to choose between the login user's
     * avatar and the sender's.
     */
    protected boolean fromSelf;
    protected PlayerBusService playerBusService;
    protected IMService imService;

    /**
     * Called from the constructors before any subclass constructor body or field initializer has
     * run, so an override must return a constant and must not depend on subclass state.
     */
    public abstract @LayoutRes
    int getLayoutRes();

    public BaseChatItemView(Context context) {
        super(context);
        // Inflating with a null root means the inflated root's own layout width and height
        // attributes are not applied against this view.
        View rootView = View.inflate(getContext(), getLayoutRes(), null);
        addView(rootView);
        // initViews is a virtual call made during construction. A field a subclass sets in its
        // override survives only if the subclass declares it without an initializer, since
        // initializers run after this constructor returns.
        initViews(rootView);

        // Only this constructor picks the avatar placeholder by login user type: 1 keeps the
        // teacher icon, 2 selects the student icon and 3 the parent icon. Any other value, or no
        // login user, leaves the teacher default.
        if (Utils.getLoginUser() != null) {
            switch (Utils.getLoginUser().userType) {
                case 1:
                    defaultAvatarRes = R.drawable.user_default_teacher_icon;
                    break;
                case 2:
                    defaultAvatarRes = R.drawable.user_default_student_icon;
                    break;
                case 3:
                    defaultAvatarRes = R.drawable.user_default_parent_icon;
                    break;
            }
        }
    }

    public BaseChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View rootView = View.inflate(getContext(), getLayoutRes(), null);
        addView(rootView);
        initViews(rootView);
    }

    public BaseChatItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View rootView = View.inflate(getContext(), getLayoutRes(), null);
        addView(rootView);
        initViews(rootView);
    }

    @Override
    public void initViews(View rootView) {
        playerBusService = (PlayerBusService) getContext().getSystemService("player_bus");
        imService = (IMService) getContext().getSystemService("service_im");

        // bindMessage dereferences these header views without checks, so every layout a subclass
        // returns needs these ids.
        topLayout = (RelativeLayout) rootView.findViewById(R.id.rl_top);
        avatarView = (ImageView) rootView.findViewById(R.id.iv_user_face);
        timeView = rootView.findViewById(R.id.view_time);
        timeText = (TextView) rootView.findViewById(R.id.tv_message_time);
    }

    @Override
    public void bindMessage(final T imUIMessage, IMUIMessage preIMUIMessage, final int position, final ChatOnClickListener listener) {
        message = imUIMessage;
        long time = imUIMessage.getTime();
        // The first row, which has no previous message, always shows the header, the avatar and
        // the time.
        if (preIMUIMessage == null) {
            topLayout.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
            // Message time and formatChatTime are both in milliseconds.
            timeText.setText(DateUtils.formatChatTime(time));
        } else {
            // A new header with a timestamp appears when more than 10 * 1000 * 60 = 600000 ms
            // separates this message from the previous one. For example, a previous message at
            // 1000000 and this one at 1700000 give a gap of 700000, so the header shows; a gap of
            // exactly 600000 hides it.
            if ((time - preIMUIMessage.getTime()) > 10 * 1000 * 60) {
                topLayout.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.VISIBLE);
                timeText.setText(DateUtils.formatChatTime(time));
            } else {
                // Within ten minutes the header and time collapse, so consecutive messages group
                // together; the avatar stays visible in every branch.
                topLayout.setVisibility(View.GONE);
                avatarView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
                // If the previous row is of any type other than the five content types, the header
                // reopens even inside ten minutes.
                if (!(preIMUIMessage instanceof IMTxtMessage)
                        && !(preIMUIMessage instanceof IMImageMessage)
                        && !(preIMUIMessage instanceof IMVoiceMessage)
                        && !(preIMUIMessage instanceof IMVideoMessage)
                        && !(preIMUIMessage instanceof IMUnkownMessage)) {
                    topLayout.setVisibility(View.VISIBLE);
                    avatarView.setVisibility(View.VISIBLE);
                }

                // A change of sender also reopens the header. getFrom() of the previous message is
                // dereferenced here, so it must not be null.
                if (!preIMUIMessage.getFrom().equals(imUIMessage.getFrom())) {
                    topLayout.setVisibility(View.VISIBLE);
                    avatarView.setVisibility(View.VISIBLE);
                }
            }
        }


        // Revoked messages, and types outside the five content types, get no avatar click, and
        // their long press is cleared.
        if (!imUIMessage.isRevoked()
                && (imUIMessage instanceof IMTxtMessage || imUIMessage instanceof IMImageMessage
                || imUIMessage instanceof IMVoiceMessage || imUIMessage instanceof IMVideoMessage || imUIMessage instanceof IMUnkownMessage)) {
            if (avatarView != null && avatarView.getVisibility() == View.VISIBLE) {
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (listener != null) {
                            listener.onAvatarClick(imUIMessage.getFrom());
                        }
                    }
                });
            }

            // Returning true consumes the long press, so no ordinary click follows it; this
            // happens even when listener is null.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(contentView, imUIMessage, position, fromSelf);
                    }
                    return true;
                }
            });
        } else if (contentView != null) {
            // Without this, a long-press listener set by an earlier bindMessage call on this view
            // would remain.
            contentView.setOnLongClickListener(null);
        }
    }
}
