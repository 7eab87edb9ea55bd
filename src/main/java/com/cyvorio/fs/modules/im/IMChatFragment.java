/*
 * Shows a one-to-one chat screen. It builds a conversation for the peer id taken from the
 * arguments, wraps the newest 20 stored messages as ChatMessageItem rows for ChatAdapter, and
 * keeps the list in step with the IM service through messageListener (received, sending, sent,
 * failed, progress and read events). Text, voice, album images, videos and camera photos are all
 * handed to IMsendMessageHelper, and newly sent messages join the list through the sending
 * callback. A rest-status request fills a banner and sets whether the service ignores
 * notifications. Listeners added in onViewCreatedImpl are removed in onDestroyViewImpl, and the
 * input text is saved as a draft on every pause.
 */
package com.cyvorio.fs.modules.im;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.OnLineIMChatUserInfo;
import com.cyvorio.fs.dialog.base.CyvoRioDialog;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.im.chat.ChatAdapter;
import com.cyvorio.fs.modules.im.chat.ChatOnClickListener;
import com.cyvorio.fs.modules.im.chat.ChatPopupWindow;
import com.cyvorio.fs.modules.im.helper.IMsendMessageHelper;
import com.cyvorio.fs.modules.messages.PicPreviewFragment;
import com.cyvorio.fs.widgets.AudioRecorderButton;
import com.cyvorio.fs.widgets.FixLinearLayoutManager;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.ImagePicker.ImagePicker;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.fs.widgets.ResizeRelativeLayout;
import com.cyvorio.fs.xutils.DateUtils;
import com.cyvorio.fs.xutils.DesktopIconUtils;
import com.cyvorio.fs.xutils.DirContext;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.ToastUtil;
import com.cyvorio.fs.xutils.Utils;
import com.cyvorio.fs.xutils.ViewUtil;
import com.cyvorio.im.IMConversation;
import com.cyvorio.im.IMMessageListener;
import com.cyvorio.im.IMProfileFetcher;
import com.cyvorio.im.IMProfileFetcherCallback;
import com.cyvorio.im.IMService;
import com.cyvorio.im.IMServiceImpl;
import com.cyvorio.im.database.IMProfile;
import com.cyvorio.im.immessage.IMCmdRevokeMessage;
import com.cyvorio.im.immessage.IMImageMessage;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMVideoMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click handler for the input bar buttons and as the editor-action handler for
 * the soft-keyboard send key, both registered in initInputView.
 */
public class IMChatFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Log tag shared by every LogUtil call in this class.
     */
    public static final String TAG = IMChatFragment.class.getSimpleName();
    /**
     * 系统播放服务
     */
    protected PlayerBusService playerBus;
    /**
     * Injected by the framework under the "service_im" key. The code uses it from
     * onViewCreatedImpl onward without a null check, so it must be set by then.
     */
    @SystemService("service_im")
    private IMService imService;

    /**
     * Root layout that reports its own size changes; initChatList reads them to tell when the soft
     * keyboard opens or closes.
     */
    @AttachViewId(R.id.view_parent)
    private ResizeRelativeLayout parentLayout;

    //老师休息时间
    @AttachViewId(R.id.view_teacher_rest_time)
    private TextView restTimeView;

    /**
     * Message list; its adapter is created in initChatList and is replaced nowhere else in this
     * class.
     */
    @AttachViewId(R.id.recyclerview)
    private RecyclerView recyclerView;

    //录音按钮
    @AttachViewId(R.id.ar_recorder_button)
    private AudioRecorderButton recorderButton;
    //输入类型切换按钮
    @AttachViewId(R.id.iv_switch_input_type)
    private ImageView switchInputTypeView;

    //输入部分整体view
    @AttachViewId(R.id.rl_edit_parent)
    private View editParentView;
    //文本输入
    @AttachViewId(R.id.ed_chat_input)
    private EditText chatInput;
    /**
     * The photo and camera buttons share the bar with the send button. Either both media buttons
     * or the send button are visible, depending on voice mode and whether the input holds text.
     */
    @AttachViewId(R.id.iv_photo)
    private View photoButton;
    @AttachViewId(R.id.iv_camera)
    private View cameraButton;
    @AttachViewId(R.id.tv_send_btn)
    private View sendButton;

    //当前聊天对象的Id
    private String targetUserId = "";

    //当前会话
    private IMConversation conversation;
    //消息列表
    private List<ChatMessageItem> messages = new ArrayList<>();
    //消息列表adapter
    private ChatAdapter chatAdapter;

    /**
     * Looked up by service name from the hosting activity in onViewCreatedImpl.
     */
    private UploadService uploadService;

    /**
     * Capture target for the camera. It is set by openCamera and read back in onActivityResult, so
     * it must survive between those two calls.
     */
    private File cameraFile;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // Enables swipe-to-close and a right-to-left entry animation before any view exists.
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setAnimationType(AnimType.RIGHT_TO_LEFT);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated without a parent; the framework base class attaches the returned view.
        return View.inflate(getActivity(), R.layout.fragment_im_chat, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // The peer id comes from the "toUserId" argument. Without arguments, targetUserId stays
        // the empty string and the conversation below is built for that id.
        if (getArguments() != null) {
            String name = IMProfileFetcher.getInstance().getDisplayName(targetUserId);
            getTitleBar().setTitle(name);
            // 直接从参数中拿toUserId即可
            targetUserId = getArguments().getString("toUserId");
        }

        // The title is then replaced asynchronously with the fetched nickname, or with the raw id
        // if the fetch fails. The + "" turns a null id into the text "null" instead of passing
        // null.
        IMProfileFetcher.getInstance().fetchProfile(targetUserId, new IMProfileFetcherCallback() {
            @Override
            public void onSuccess(IMProfile imProfile) {
                getTitleBar().setTitle(imProfile.nickname);
            }

            @Override
            public void onFailure() {
                getTitleBar().setTitle(targetUserId + "");
            }
        });

        // An empty anchor id asks for the newest page. Up to 20 messages are wrapped in the order
        // they are returned, and the messages list is later handed to ChatAdapter.
        this.conversation = new IMConversation(targetUserId);
        //获取与当前聊天对象的消息(默认取最新的20条)
        List<IMUIMessage> list = conversation.loadMoreMessages("", 20);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ChatMessageItem msg = new ChatMessageItem(list.get(i));
                messages.add(msg);
            }
        }
        // Clears the unread state as soon as the chat opens.
        refreshConversation();

        //消息变化监听
        imService.getMessageObserver().addListener(messageListener);
        // The helper singleton receives this service so that every send call below goes through
        // the same service whose observer messageListener was just added to.
        IMsendMessageHelper.getInstance().setService(imService);
        //语音播放服务
        playerBus = (PlayerBusService) getContext().getSystemService("player_bus");
        // Play-status events drive the playing highlight of voice rows. The listener is removed
        // again in onDestroyViewImpl.
        playerBus.getObserver().addPlayStatusListener(playStatusListener);

        // Fetched by name from the hosting activity, not from the fragment context used for the
        // player.
        uploadService = (UploadService) getActivity().getSystemService("com.cyvorio.service.upload_qiniu");

        //初始化消息列表
        initChatList();
        //初始化输入部分
        initInputView();
        // Starts the rest-status request. onProcess maps action 4097 to that request, and its
        // result arrives in onGet under the same action code.
        loadData(4097, 2);
        // Resets the launcher icon badge count to 0 once the chat is open.
        DesktopIconUtils.setBadgeCount(getActivity(), 0);
    }

    @Override
    public void onPauseImpl() {
        // Saves the trimmed input text as the conversation draft on every pause. initInputView
        // reads it back through conversation.getDraft() the next time the view is created.
        super.onPauseImpl();
        if (chatInput != null) {
            LogUtil.d(TAG, " saveDraft:" + chatInput.getText().toString().trim());
            imService.setConversationDraft(conversation, chatInput.getText().toString().trim());
        }
    }

    @Override
    public void onDestroyViewImpl() {
        // Undoes the registrations made in onViewCreatedImpl so that service and player callbacks
        // stop reaching the views of this fragment. The pause call is wrapped in try, so a player
        // exception does not skip removing the play listener.
        super.onDestroyViewImpl();
        ViewUtil.hideSoftKeyboard(getActivity());
        imService.getMessageObserver().removeListener(messageListener);
        handler.removeCallbacks(null);
        try {
            playerBus.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        playerBus.getObserver().removePlayStatusListener(playStatusListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_switch_input_type: {//切换语音输入和文本输入
                // The selected state of the switch button is the only voice-mode flag. When it is
                // selected, the recorder shows and the text area is gone.
                switchInputTypeView.setSelected(!switchInputTypeView.isSelected());
                //切换输入方式(0:文本输入，1:语音输入)
                editParentView.setVisibility(switchInputTypeView.isSelected() ? View.GONE : View.VISIBLE);
                recorderButton.setVisibility(switchInputTypeView.isSelected() ? View.VISIBLE : View.GONE);
                // In voice mode, or when the trimmed text is blank, the media buttons show;
                // otherwise the send button shows. For example, switching back to text mode with
                // "hi" typed shows send, while a field holding only spaces shows photo and camera.
                if (switchInputTypeView.isSelected() || TextUtils.isEmpty(chatInput.getText().toString().trim())) {
                    photoButton.setVisibility(View.VISIBLE);
                    cameraButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                } else {
                    photoButton.setVisibility(View.GONE);
                    cameraButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.iv_photo: {//相册
                // Hides the keyboard before the picker screen takes over.
                ViewUtil.hideSoftKeyboard(getActivity());
                openImagePicker();
                break;
            }
            case R.id.iv_camera: {//拍照
                // Hides the keyboard before the camera activity starts.
                ViewUtil.hideSoftKeyboard(getActivity());
                openCamera();
                break;
            }
            case R.id.tv_send_btn: {
                // The text is sent untrimmed. Clearing the field afterwards fires onTextChanged,
                // which switches the bar back to the photo and camera buttons.
                if (!TextUtils.isEmpty(chatInput.getText().toString())) {
                    IMsendMessageHelper.getInstance().sendText(targetUserId, chatInput.getText().toString());
                    chatInput.setText("");
                }
                break;
            }
        }
    }

    /**
     * {@link EditText} 点击软键盘发送按钮回调
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the IME send action sends. True is returned for every action id, so the editor's
        // default handling is consumed in every case.
        if (i == EditorInfo.IME_ACTION_SEND) {
            if (!TextUtils.isEmpty(chatInput.getText().toString())) {
                IMsendMessageHelper.getInstance().sendText(targetUserId, chatInput.getText().toString());
                chatInput.setText("");
            }
            return true;
        }
        return true;
    }

    @Override
    public void onPreAction(int action, int tag) {
    }

    @Override
    public BaseObject onProcess(int action, int tag, Object... params) {
        // Performs the request for an action code and returns the parsed object. Codes other than
        // 4097 are passed to the base class.
        BaseObject baseObject = null;
        switch (action) {
            case 4097: //获取老师是否休息的状态以及时间
                // Builds the rest-status URL for the peer and parses the response into a fresh
                // OnLineIMChatUserInfo.
                String url = OnlineServices.getRestStatusUrl(targetUserId);
                DataAcquirer<OnLineIMChatUserInfo> restStatusAcquirer = new DataAcquirer<OnLineIMChatUserInfo>();
                baseObject = restStatusAcquirer.get(url, new OnLineIMChatUserInfo());
                break;
            default:
                baseObject = super.onProcess(action, tag, params);
                break;
        }
        return baseObject;
    }

    @Override
    public void onGet(int action, int tag, BaseObject baseObject, Object... extend) {
        // For 4097, the resting flag decides whether the service ignores notifications. The casts
        // require the injected service to be an IMServiceImpl and the result to be the
        // OnLineIMChatUserInfo built in onProcess.
        super.onGet(action, tag, baseObject, extend);
        switch (action) {
            case 4097:
                ((IMServiceImpl) imService).setIgnoreNotification(((OnLineIMChatUserInfo) baseObject).isResting());
                updateRestTimeView((OnLineIMChatUserInfo) baseObject);
                break;
        }
    }

    @Override
    public void onFail(int action, int tag, BaseObject baseObject, Object... extend) {
        // Only delegates, so a failed rest-status request leaves the banner and the notification
        // setting as they were.
        super.onFail(action, tag, baseObject, extend);
    }

    /********************************************自己的方法**************************************************/

    /**
     * 清除小红点提示
     */
    private void refreshConversation() {
        // Called on open and after every incoming message, so the conversation stays marked read
        // while it is on screen.
        imService.markConversationRead(conversation, false);
        conversation.getLastMessage();
    }

    /**
     * 初始化消息列表，布局高度变化（软键盘弹出）时滚动到底部，回调接口{@link ResizeRelativeLayout}
     */
    private void initChatList() {
        // Each resize compares the new height with the old one to tell keyboard open from closed,
        // then lets the handler scroll.
        parentLayout.setOnResizeRelativeListener(new ResizeRelativeLayout.OnResizeRelativeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                LogUtil.d(TAG, "菜单高度 h = " + h + ",oldh = " + oldh);
                //h < oldh && oldh > 0 时记录菜单打开后的高度
                int mMenuOpenedHeight = h < oldh && oldh > 0 ? h : 0;
                LogUtil.d(TAG, "菜单高度计算 h = " + h + ",oldh = " + oldh + ",mMenuOpenedHeight = " + mMenuOpenedHeight);
                //计算出来的软键盘弹出状态
                boolean isKeyboardOpen = h < oldh || h <= mMenuOpenedHeight && mMenuOpenedHeight != 0;
                //过滤一部分高度变化比较小的
                if (Math.abs(h - oldh) >= ViewUtil.dpToPx(50.0F)) {
                    LogUtil.d(TAG, "是否打开软键盘  = " + isKeyboardOpen);
                    // The 10 ms delayed post runs the scroll on the handler after this resize
                    // callback has returned.
                    if (isKeyboardOpen)
                        handler.sendEmptyMessageDelayed(0, 10);
                    else
                        handler.sendEmptyMessageDelayed(1, 10);
                }
            }
        });

        // The adapter receives the messages list built above. The listener below turns row events
        // into popups, previews, profile screens, resends and video playback.
        chatAdapter = new ChatAdapter(messages, new ChatOnClickListener() {
            @Override
            public void onItemClick(View v, final IMUIMessage message, final int position, boolean isSend) {
                // The popup is anchored to the pressed row view and built fresh for each press.
                ViewUtil.hideSoftKeyboard(getActivity());
                final ChatPopupWindow popupWindow = new ChatPopupWindow(getActivity(), v);
                popupWindow.setOnClickItemListener(new ChatPopupWindow.OnClickItemListener() {
                    //复制
                    @Override
                    public void onCopy() {
                        // The cast relies on copy being labelled only for text messages; every
                        // other type passes an empty copy label.
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(((IMTxtMessage) message).getText());
                        ToastUtil.showShort(getContext(), "复制文本成功");
                    }

                    //删除
                    @Override
                    public void onDelete() {
                        // The position captured at the press is passed on, and the delete dialog
                        // later uses it to remove the row.
                        confirmDeleteMessage(message, position);
                    }

                    //撤回
                    @Override
                    public void onBack() {
                        confirmRevokeMessage(message, position);
                    }
                });
                //处理菜单内容的显示（包含复制、删除、撤回，撤回只对自己发送且仍可撤回的消息显示）
                if (message instanceof IMTxtMessage) {
                    popupWindow.show(
                            "复制",
                            "删除",
                            isSend && DateUtils.isWithinTenMinutes(message.getTime()) ? "撤回" : "",
                            isSend);
                } else if (message instanceof IMImageMessage || message instanceof IMVoiceMessage || message instanceof IMVideoMessage) {
                    popupWindow.show("", "删除", isSend && DateUtils.isWithinTenMinutes(message.getTime()) ? "撤回" : "", isSend);
                }
            }

            @Override
            public void onTagClick(String url, String localUrl) {
                // A non-empty local path is preferred over the remote URL, and isNative tells
                // PicPreviewFragment which of the two it received. When both are empty, nothing
                // opens.
                ViewUtil.hideSoftKeyboard(getActivity());
                Bundle args = new Bundle();
                if (!TextUtils.isEmpty(localUrl)) {
                    args.putString("path", localUrl);
                    args.putBoolean("isNative", true);
                    showFragment(PicPreviewFragment.class, args);
                } else if (!TextUtils.isEmpty(url)) {
                    args.putString("path", url);
                    args.putBoolean("isNative", false);
                    showFragment(PicPreviewFragment.class, args);
                }
            }

            @Override
            public void onAvatarClick(String id) {
                // Opens the sender's profile under the "im_user_id" key. An empty id is ignored.
                ViewUtil.hideSoftKeyboard(getActivity());
                if (!TextUtils.isEmpty(id)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("im_user_id", id);
                    showFragment(ChatUserDetailFragment.class, bundle);
                }
            }

            //发送消息
            @Override
            public void onItemAction(IMUIMessage message, int position) {
                // Passes the row's existing message object to the helper's sendMessage. The row is
                // then redrawn by the sending, sent or failed callbacks, all of which match on msg
                // id.
                IMsendMessageHelper.getInstance().sendMessage(message);
            }

            //语音播放
            @Override
            public void onVoicePlay(IMVoiceMessage message) {
                // Only redraws the rows; the listened flags are changed by playStatusListener when
                // the player reports a state.
                chatAdapter.notifyDataSetChanged();
            }

            //点击视频
            @Override
            public void onUserClick(String url) {
                ViewUtil.hideSoftKeyboard(getActivity());
                // Video rows report their URL here, and playback is delegated to the UI fragment
                // helper.
                getUIFragmentHelper().playVideo(url);
            }
        });
        // The list opens scrolled to the last index, which holds the newest message because older
        // pages are always inserted at the front.
        recyclerView.setLayoutManager(new FixLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(chatAdapter);
        //定位滚动到最底部
        recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);

        //点击空白区域
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still scroll and handle the touch after the
                // keyboard is hidden.
                ViewUtil.hideSoftKeyboard(getActivity());
                return false;
            }
        });

        //消息列表滚动监听
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The cast holds because the layout manager set above is a FixLinearLayoutManager,
                // which is used as a LinearLayoutManager here.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取第一个界面的position
                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    LogUtil.d(TAG, " onScrollStateChanged --> firstPosition:" + firstPosition);
                    // When scrolling stops with the first row visible, the oldest shown message id
                    // is the anchor for up to 20 older messages, which are inserted at index 0.
                    // For example, with 20 rows shown and 20 older ones returned, the list grows
                    // to 40 and scrolls to index 19, the last new row just above the old first
                    // row.
                    if (firstPosition == 0) {//下拉刷新
                        if (chatAdapter.getData() != null && chatAdapter.getData().size() > 0) {
                            IMUIMessage message = chatAdapter.getData().get(0).getMessage();
                            List<IMUIMessage> list = conversation.loadMoreMessages(message.getMsgId(), 20);
                            // An empty or null page means there is no older history, and the list
                            // stays as it is.
                            if (list != null && list.size() > 0) {
                                List<ChatMessageItem> temps = new ArrayList<>();
                                for (int i = 0; i < list.size(); i++) {
                                    ChatMessageItem msg = new ChatMessageItem(list.get(i));
                                    temps.add(msg);
                                }
                                messages.addAll(0, temps);
                                chatAdapter.notifyDataSetChanged();
                                recyclerView.smoothScrollToPosition(list.size() - 1);
                            }
                        }
                    }
                }
            }
        });
        //recyclerView 添加、删除或替换项目时调用
        recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Both overrides keep only the default behaviour, so this observer has no effect on
            // the list.
            @Override
            public void onChanged() {
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }
        });
    }

    /**
     * 确认删除消息
     */
    private void confirmDeleteMessage(final IMUIMessage message, final int position) {
        // On OK, the message is first deleted from the store, then the row at the captured
        // position is removed with an item-removed animation. That position must still point at
        // the same row when the dialog is confirmed.
        final CyvoRioDialog dialog = (CyvoRioDialog) FrameDialog.newDialog(getActivity(), CyvoRioDialog.class, 25, null);
        dialog.setTitleText("\u662f\u5426\u5220\u9664\u8fd9\u6761\u6d88\u606f\uff1f");
        dialog.setShowClose(false);
        dialog.setCancelButton("\u53d6\u6d88", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton("\u786e\u5b9a", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imService.deleteMessage(conversation, message);
                chatAdapter.remove(position);
                chatAdapter.notifyItemRemoved(position);
                dialog.dismiss();
            }
        });
        dialog.show(IMChatFragment.this);
    }

    /**
     * 确认撤回消息
     */
    private void confirmRevokeMessage(final IMUIMessage message, final int position) {
        // On OK, a revoke command naming the message's recipient and msg id is sent through the
        // service. The row itself is left unchanged here.
        final CyvoRioDialog dialog = (CyvoRioDialog) FrameDialog.newDialog(getActivity(), CyvoRioDialog.class, 25, null);
        dialog.setTitleText("\u662f\u5426\u64a4\u56de\u8fd9\u6761\u6d88\u606f\uff1f");
        dialog.setShowClose(false);
        dialog.setCancelButton("\u53d6\u6d88", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton("\u786e\u5b9a", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMCmdRevokeMessage revoke = new IMCmdRevokeMessage(message.getTo(), message.getMsgId());
                imService.sendMessage(revoke);
                dialog.dismiss();
            }
        });
        dialog.show(IMChatFragment.this);
    }

    //初始化输入组件
    private void initInputView() {
        // Starts in text mode with the media buttons shown, which is the same state onClick
        // computes for an empty input.
        switchInputTypeView.setSelected(false);
        switchInputTypeView.setOnClickListener(this);
        //切换输入方式(0:文本输入，1:语音输入)
        editParentView.setVisibility(View.VISIBLE);
        recorderButton.setVisibility(View.GONE);
        photoButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        photoButton.setVisibility(View.VISIBLE);
        cameraButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        //软键盘点击
        chatInput.setOnEditorActionListener(this);
        //文本编辑 EditText 内容更改前调用
        chatInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            //文本编辑 EditText 内容更改时调用
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (TextUtils.isEmpty(charSequence.toString())) {
                    sendButton.setVisibility(View.GONE);
                    photoButton.setVisibility(View.VISIBLE);
                    cameraButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    photoButton.setVisibility(View.GONE);
                    cameraButton.setVisibility(View.GONE);
                }
            }

            //文本编辑 EditText 内容更改后调用
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The log prints the field before the draft is applied. The draft is set after the watcher
        // is attached, so a non-empty draft also switches the bar to the send button.
        LogUtil.d(TAG, " getDraft:" + chatInput.getText().toString().trim());
        chatInput.setText(conversation.getDraft());
        //录音结束完成
        recorderButton.setOnAudioFinishRecorderListener(new AudioRecorderButton.OnAudioFinishRecorderListener() {
            @Override
            public void onAudioFinish(float seconds, String filePath) {
                // The voice is sent only if the recorded file exists. The int cast applies to
                // seconds before the multiplication, so 3.7 s becomes 3 and is sent as the string
                // "3000".
                File file = new File(filePath);
                if (file.exists()) {
                    IMsendMessageHelper.getInstance().sendVoice(targetUserId, file.getAbsolutePath(), "" + (int) seconds * 1000);
                }
            }
        });
    }

    //处理休息状态
    private void updateRestTimeView(OnLineIMChatUserInfo data) {
        // Without both a begin and an end time nothing is changed, even for status 1, so a banner
        // already on screen stays as it is.
        if (data == null || TextUtils.isEmpty(data.beginTime) || TextUtils.isEmpty(data.endTime))//无数据，对方不休息
            return;
        // Status 1 shows the all-day text, 2 shows the begin time and the end time formatted
        // relative to the begin time by DateUtils.formatWithNextDayPrefix, and 3 hides the banner.
        // Any other value leaves the banner unchanged.
        switch (data.restStatus) {//休息状态
            case 1:
                restTimeView.setVisibility(View.VISIBLE);
                restTimeView.setText("休息中(全天),可能无法及时的回复您哦~");
                break;
            case 2:
                restTimeView.setVisibility(View.VISIBLE);
                String timeInterval = data.beginTime + " - " + DateUtils.formatWithNextDayPrefix(data.beginTime, data.endTime);
                restTimeView.setText("休息中(" + timeInterval + "),可能无法及时的回复您哦~");
                break;
            case 3:
                restTimeView.setVisibility(View.GONE);
                break;
        }
    }

    /**************************************语音播放状态的监听和声音播放服务***************************************/

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChanged(Song song, int state) {
            // Both the URL and the local file path of the song are read before the switch; each is
            // compared against voice rows when playback starts.
            LogUtil.d(TAG, "mPlayStatusChangeListener --> status:" + state + " song.url:" + song.getUrl());
            final String url = song.getUrl();
            final String path = song.getLocalFile().getAbsolutePath();
            switch (state) {
                // Download failure and the stop, end, release and state-8 cases all clear the
                // listened flag on every voice row and redraw. States not listed here change
                // nothing.
                case -1://音频下载失败
                    ToastUtil.showShort(getContext(), "音频下载失败");
                    for (int i = 0; i < chatAdapter.getData().size(); i++) {
                        if (chatAdapter.getData().get(i).getMessage() instanceof IMVoiceMessage) {
                            ((IMVoiceMessage) chatAdapter.getData().get(i).getMessage()).setListened(false);
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                    break;
                case 3://开始播放
                    for (int i = 0; i < chatAdapter.getData().size(); i++) {
                        if (chatAdapter.getData().get(i).getMessage() instanceof IMVoiceMessage) {
                            IMVoiceMessage message = (IMVoiceMessage) chatAdapter.getData().get(i).getMessage();
                            // A voice row matches the song by remote URL or by local path.
                            // Matching rows become listened and all others are cleared, so only
                            // the playing song is highlighted; every voice message is expected to
                            // have a non-null URL.
                            if (message.getVoiceUrl().equals(url) || message.getVoicePath().equals(path)) {
                                message.setListened(true);
                            } else {
                                message.setListened(false);
                            }
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                    break;
                case 5://已停止播放的状态
                    for (int i = 0; i < chatAdapter.getData().size(); i++) {
                        if (chatAdapter.getData().get(i).getMessage() instanceof IMVoiceMessage) {
                            ((IMVoiceMessage) chatAdapter.getData().get(i).getMessage()).setListened(false);
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                    break;
                case 6://已结束播放的状态
                    for (int i = 0; i < chatAdapter.getData().size(); i++) {
                        if (chatAdapter.getData().get(i).getMessage() instanceof IMVoiceMessage) {
                            ((IMVoiceMessage) chatAdapter.getData().get(i).getMessage()).setListened(false);
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                    break;
                case 7://已释放播放资源的状态
                    for (int i = 0; i < chatAdapter.getData().size(); i++) {
                        if (chatAdapter.getData().get(i).getMessage() instanceof IMVoiceMessage) {
                            ((IMVoiceMessage) chatAdapter.getData().get(i).getMessage()).setListened(false);
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                    break;
                case 8:
                    for (int i = 0; i < chatAdapter.getData().size(); i++) {
                        if (chatAdapter.getData().get(i).getMessage() instanceof IMVoiceMessage) {
                            ((IMVoiceMessage) chatAdapter.getData().get(i).getMessage()).setListened(false);
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * the resize and read-receipt callbacks post to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 scrolls to the newest row after the keyboard opens. Message 1 is
                // accepted but does nothing.
                case 0://有键盘的消息展开
                    if (chatAdapter.getItemCount() > 0)
                        recyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                    break;
                case 1://无键盘的消息展开
                    break;
            }
        }
    };


    /**********************************************IM消息的监听******************************************************/

    private IMMessageListener messageListener = new IMMessageListener() {
        @Override
        public void onMessageReceived(IMUIMessage msg) {
            //收到消息
            if (msg.getFrom().equals(conversation.getConversationId())) {
                chatAdapter.getData().add(new ChatMessageItem(msg));
                if (!recyclerView.canScrollVertically(1))
                    recyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
            }
            refreshConversation();
            chatAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDataChanged() {

        }

        // A command event only redraws; any message it affects is already in the list.
        @Override
        public void onCommand(String action) {
            //有未读的 cmd message
            chatAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDraftChanged() {
            // A draft change only redraws; the input field is not refreshed from the new draft.
            chatAdapter.notifyDataSetChanged();
        }

        // A message whose msg id is already listed, such as a resend, is only redrawn; a new one
        // is appended. Both paths scroll to the newest row, and the cast assumes the service
        // passes IMUIMessage instances.
        @Override
        public void onMessageSending(IMMessage imMessage) {
            //消息开始发送，列表中还没有时加入
            boolean exist = false;
            for (int i = 0; i < chatAdapter.getData().size(); i++) {
                if (chatAdapter.getData().get(i).getMessage().getMsgId().equals(imMessage.getMsgId())) {
                    exist = true;
                    IMMessage temp = chatAdapter.getData().get(i).getMessage();
                    IMUIMessage msg = (IMUIMessage) imMessage;
                    chatAdapter.notifyDataSetChanged();
                    recyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                    break;
                }
            }
            if (!exist) {
                chatAdapter.getData().add(new ChatMessageItem((IMUIMessage) imMessage));
                chatAdapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }

        @Override
        public void onMessageSent(IMMessage imMessage) {
            //消息发送成功，imMessage会收到变更后的状态
            for (int i = 0; i < chatAdapter.getData().size(); i++) {
                if (chatAdapter.getData().get(i).getMessage().getMsgId().equals(imMessage.getMsgId())) {
                    chatAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }

        @Override
        public void onMessageFailed(IMMessage imMessage, String error) {
            //消息发送失败
            for (int i = 0; i < chatAdapter.getData().size(); i++) {
                if (chatAdapter.getData().get(i).getMessage().getMsgId().equals(imMessage.getMsgId())) {
                    chatAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }

        @Override
        public void onMessageProgress(IMMessage imMessage, int i) {
            //消息发送进度更新
            for (int j = 0; j < chatAdapter.getData().size(); j++) {
                if (chatAdapter.getData().get(j).getMessage().getMsgId().equals(imMessage.getMsgId())) {
                    chatAdapter.notifyItemChanged(j);
                    break;
                }
            }
        }

        @Override
        public void onMessageRead(final IMMessage imMessage) {
            // The 500 ms delay gives the store time to apply the read receipt before the row is
            // redrawn.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The row is searched inside the runnable, after the delay, so rows inserted
                    // in the meantime do not shift the index that gets redrawn.
                    for (int i = 0; i < chatAdapter.getData().size(); i++) {
                        if (chatAdapter.getData().get(i).getMessage().getMsgId().equals(imMessage.getMsgId())) {
                            chatAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }, 500);
        }
    };


    /**************************************相机、相册部分************************************************/

    private ImagePicker.OnImagePickCompleteListener imagePickListener = new ImagePicker.OnImagePickCompleteListener() {

        @Override
        public void onImagePickComplete(List<ImageItem> items) {
            // Items of type 0 are sent as images and type 1 as videos; other types are skipped.
            // The original-size flag of the first item is used for every item.
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).type == 0)
                        IMsendMessageHelper.getInstance().sendImage(targetUserId, items.get(i).path, items.get(0).isOriginal);
                    else if (items.get(i).type == 1) {
                        // A video whose file is missing is skipped. A thumbnail is saved under a
                        // timestamp name and its bitmap is recycled after saving; without a
                        // thumbnail the video is sent with an empty thumbnail path.
                        if (new File(items.get(i).path).exists()) {
                            Bitmap bitmap = ViewUtil.getVideoThumbnail(items.get(i).path);
                            if (bitmap != null) {
                                String filterPath = ViewUtil.saveBitmapToSdcard(bitmap, "" + System.currentTimeMillis());
                                bitmap.recycle();
                                IMsendMessageHelper.getInstance().sendVideo(targetUserId, filterPath, "" + items.get(i).duration, items.get(i).path, items.get(0).isOriginal);
                            } else {
                                IMsendMessageHelper.getInstance().sendVideo(targetUserId, "", "" + items.get(i).duration, items.get(i).path, items.get(0).isOriginal);
                            }
                        }
                    }
                }
            }

        }

        // Removing an item from the picker needs no action here, since nothing is sent until the
        // pick completes.
        @Override
        public void onImageRemoved(ImageItem item) {

        }
    };


    //打开相册
    private void openImagePicker() {
        // Allows at most 9 items per pick, and imagePickListener receives the result.
        ImagePicker.getInstance().setSelectLimit(9);
        ImagePicker.getInstance().pickImages(this, 1, false, imagePickListener);
    }

    //打开拍照
    private void openCamera() {
        // A fresh name is built on each call. If that file already exists, it is deleted and a
        // second name is drawn without another check.
        cameraFile = createCameraFile();
        if (cameraFile.exists()) {
            cameraFile.delete();
            cameraFile = createCameraFile();
        }
        // The camera app writes the picture to cameraFile through a file Uri. Request code 160
        // pairs this call with onActivityResult.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, 160);
    }

    private File createCameraFile() {
        // The name is the login user id and an underscore (if there is a user), then the
        // millisecond time, a random number from 0 to 9999, and ".tmp". For example, user u1 at
        // time 1000 with random 0.4271 gives u1_1000_4271.tmp.
        StringBuilder sb = new StringBuilder();
        if (Utils.getLoginUser() != null && !TextUtils.isEmpty(Utils.getLoginUser().userId)) {
            sb.append(Utils.getLoginUser().userId);
            sb.append("_");
        }
        sb.append(System.currentTimeMillis()).append("_").append((int) (Math.random() * 10000)).append(".tmp");
        File file = new File(DirContext.getImageDir(), sb.toString());
        return file;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is checked first, so cameraFile is read only for this screen's camera
        // request. The picture is sent as non-original, and only if the result is OK and the file
        // exists.
        if (requestCode == 160 && resultCode == Activity.RESULT_OK && cameraFile.exists()) {
            IMsendMessageHelper.getInstance().sendImage(targetUserId, cameraFile.getAbsolutePath(), false);
        }
    }
}
