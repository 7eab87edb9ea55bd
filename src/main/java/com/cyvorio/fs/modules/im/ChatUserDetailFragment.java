/*
 * Shows another chat user's profile: it reads the target IM user id from the arguments, requests
 * that user's detail from /xuser/info/user-detail-info, then fills in the avatar, the name and two
 * lists of classes, one taught and one joined. onCreateImpl must store imUserId before onProcess
 * builds the request. onGet keeps the response in userDetail, which the shared click listener
 * reads when the avatar is tapped. The send button is hidden when the id matches the logged-in
 * user, either by user id or by the stored chat username.
 */
package com.cyvorio.fs.modules.im;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.bean.OnlineUserDetail;
import com.cyvorio.fs.modules.login.service.LoginService;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;
import com.cyvorio.fs.xutils.Utils;

/**
 * 用户详情
 */
public class ChatUserDetailFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.rl_user_icon)
    private RelativeLayout userIconLayout;

    @AttachViewId(R.id.iv_user_img)
    private ImageView userImageView;

    @AttachViewId(R.id.tv_user_name)
    private TextView userNameView;

    @AttachViewId(R.id.tv_send)
    private TextView sendView;

    @AttachViewId(R.id.ll_teach)
    private LinearLayout teachLayout;

    @AttachViewId(R.id.ll_join)
    private LinearLayout joinLayout;

    @SystemService("login_srv")
    private LoginService loginService;

    /**
     * Read from the "im_user_id" argument. It stays null when the fragment has no arguments, and
     * then onProcess sends an empty seeUserId.
     */
    private String imUserId;
    /**
     * Null until onGet runs, so anything that reads it outside onGet must check for null first.
     */
    private OnlineUserDetail userDetail;

    /**
     * Passed to createClassItemView for every class row. alternateMode is the value given to
     * loadDefaultData.
     */
    private final int defaultMode = 0;

    private final int alternateMode = 1;

    public ChatUserDetailFragment() {
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            imUserId = getArguments().getString("im_user_id");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_user_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        Utils.hideKeyboard(getActivity());
        getTitleBar().setTitle("详细资料");
        userIconLayout.setOnClickListener(clickListener);
        // Either match means the profile is the viewer's own, so the send button is removed.
        // TextUtils.equals treats two nulls as equal, and a null compared with a non-null value as
        // different.
        if (TextUtils.equals(imUserId, loginService.getCurrentUser().userId) ||
                TextUtils.equals(imUserId, AppPreferences.getString("easymobUsername"))) {
            sendView.setVisibility(View.GONE);
        } else {
            sendView.setVisibility(View.VISIBLE);
            sendView.setOnClickListener(clickListener);
        }
        // Starts the profile load, passing alternateMode.
        loadDefaultData(alternateMode);
    }

    @Override
    public BaseObject onProcess(int what, int page, Object... params) {
        // A null id is still sent, as an empty seeUserId value, rather than the parameter being
        // left out.
        String url = OnlineServices.getUrlWithParams("/xuser/info/user-detail-info", new KeyValuePair("seeUserId",
                imUserId == null ? "" : imUserId));
        DataAcquirer<OnlineUserDetail> dataAcquirer = new DataAcquirer<>();
        return dataAcquirer.get(url, new OnlineUserDetail());
    }

    @Override
    public void onGet(int what, int page, BaseObject result, Object... params) {
        super.onGet(what, page, result, params);
        // The cast holds because onProcess fetches into a new OnlineUserDetail.
        userDetail = (OnlineUserDetail) result;
        ImageFetcher.getInstance().loadImage(userDetail.headUrl, new RoundedBitmapDisplayer(userImageView,
                UIUtils.dip2px(27), UIUtils.dip2px(27), 0, 1), R.drawable.default_img);
        userNameView.setText(userDetail.name);

        // A null or empty list hides the whole taught section. Otherwise rows are added in list
        // order, each call appending to whatever the layout already holds.
        if (userDetail.teachClasses != null && userDetail.teachClasses.size() > 0) {
            for (int i = 0; i < userDetail.teachClasses.size(); i++) {
                OnlineUserDetail.UserDetailClass userDetailClass = userDetail.teachClasses.get(i);
                View classView = createClassItemView(defaultMode, i, userDetailClass.signUrl, userDetailClass.className, userDetailClass.subject);
                teachLayout.addView(classView);
            }
        } else {
            teachLayout.setVisibility(View.GONE);
        }

        // Same rule as for taught classes: a null or empty joined list hides that section.
        if (userDetail.joinClasses != null && userDetail.joinClasses.size() > 0) {
            for (int i = 0; i < userDetail.joinClasses.size(); i++) {
                OnlineUserDetail.UserDetailClass userDetailClass = userDetail.joinClasses.get(i);
                View classView = createClassItemView(defaultMode, i, userDetailClass.signUrl, userDetailClass.className, userDetailClass.subject);
                joinLayout.addView(classView);
            }
        } else {
            joinLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the avatar, the send button and every class image. A click on a class image
     * matches neither case and falls through to default.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            // Reports the click to the GrowingIO agent before it is handled.
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.rl_user_icon:
                    // userDetail is null until onGet runs, so a tap before the data loads does
                    // nothing.
                    if (userDetail != null) {
                        getUIFragmentHelper().previewImage(userImageView, userDetail.headUrl);
                    }
                    break;
                case R.id.tv_send:
                    // The send button only closes this fragment.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 创建班级条目
     */
    private View createClassItemView(int type, int position, String iconUrl, String className, String subject) {
        // Each call inflates a new row from layout_user_detail_class_item and binds the name, the
        // subject and the icon, with icon_class_default passed as the fallback drawable.
        View itemView = View.inflate(getContext(), R.layout.layout_user_detail_class_item, null);
        ImageView classImageView = (ImageView) itemView.findViewById(R.id.iv_class_img);
        TextView classNameView = (TextView) itemView.findViewById(R.id.tv_class_name);
        TextView subjectView = (TextView) itemView.findViewById(R.id.tv_subject);
        classNameView.setText(className);
        subjectView.setText(subject);
        ImageFetcher.getInstance().loadImage(iconUrl, new RoundedBitmapDisplayer(classImageView,
                UIUtils.dip2px(5), UIUtils.dip2px(5), 0, 1), R.drawable.icon_class_default);
        classImageView.setOnClickListener(clickListener);
        return itemView;
    }
}
