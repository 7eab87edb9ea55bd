/*
 * Binds one row of a class address book, which is either a group header or a member. The
 * constructor looks up every child view once. setData switches visibility between the header title
 * and the member block, shows the chat button only when the member can chat, and labels roles
 * inside the teacher group. Member and chat clicks go to the ClassAddressClickListener; while it
 * is null, clicks do nothing. Holders are recycled, so setData resets the name color and
 * background on every bind.
 */
package com.cyvorio.fs.modules.publish.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassAddressInfo;
import com.cyvorio.fs.modules.grade.adapter.ClassAddressAdapter;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseViewHolder;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;
import com.cyvorio.fs.xutils.Utils;

public class ClassHolder extends BaseViewHolder {

    private View mPanel;

    private View mLlName, mIsMIne, mLine, mDividerLine;

    private ImageView mPhoto, mChat;

    private TextView mTitle, mName, mRloer, mRestStatus;

    /**
     * Read when a click happens rather than when setData runs, so a listener set after binding
     * still receives clicks.
     */
    private ClassAddressAdapter.ClassAddressClickListener classAddressClickListener;

    public ClassHolder(View view) {
        super(view);
        mPanel = view;
        mTitle = (TextView) view.findViewById(R.id.tv_title);
        mRestStatus = (TextView) view.findViewById(R.id.tv_rest_status);
        mLlName = view.findViewById(R.id.ll_name);
        mPhoto = (ImageView) view.findViewById(R.id.iv_photo);
        mName = (TextView) view.findViewById(R.id.tv_name);
        mRloer = (TextView) view.findViewById(R.id.tv_role);
        mDividerLine = view.findViewById(R.id.divider_line);
        mIsMIne = view.findViewById(R.id.iv_role_type);
        mLine = view.findViewById(R.id.line);
        mChat = (ImageView) view.findViewById(R.id.iv_chat);
    }

    /**
     * Title, name and photo are set whatever the row kind, and visibility alone decides which of
     * them the user sees.
     */
    public void setData(final ClassAddressInfo.AddressMemberInfo member) {
        if (member.isGroupHeader) {
            mTitle.setVisibility(View.VISIBLE);
            mLlName.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
            // Only the teacher group ("老师", teacher) hides the divider above its header; every
            // other group header shows it.
            if (TextUtils.equals("老师", member.groupName)) {
                mDividerLine.setVisibility(View.GONE);
            } else {
                mDividerLine.setVisibility(View.VISIBLE);
            }
        } else {
            mTitle.setVisibility(View.GONE);
            mLlName.setVisibility(View.VISIBLE);
            mDividerLine.setVisibility(View.GONE);
            mLine.setVisibility(View.VISIBLE);
            // A new listener is set on each bind and captures this member, so a recycled holder
            // reports the row it now shows.
            mLlName.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (classAddressClickListener != null) {
                        classAddressClickListener.onMemberSelected(member);
                    }
                }
            });
        }

        // The rest status view is only changed inside this branch: restStatus 3 hides it and any
        // other value shows it.
        if (member.canChat) {
            mChat.setVisibility(View.VISIBLE);
            mChat.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (classAddressClickListener != null) {
                        classAddressClickListener.onChatClicked(member);
                    }
                }
            });
            mRestStatus.setVisibility(member.restStatus == 3 ? View.GONE : View.VISIBLE);
        } else {
            mChat.setVisibility(View.GONE);
        }

        // The header reads the group name followed by its size in full-width parentheses, e.g.
        // group "老师" with size 4 gives "老师（4）".
        mTitle.setText(member.groupName + "（" + member.groupSize + "）");
        mName.setText(member.userName);
        // The photo URL is loaded through RoundedBitmapDisplayer with 26dp converted to pixels,
        // and default_img is the placeholder.
        ImageFetcher.getInstance().loadImage(member.userPhoto, new RoundedBitmapDisplayer(mPhoto, UIUtils.dip2px(26f)), R.drawable.default_img);
        // The name color and panel background are reset here before the role switch, because the
        // administrator case below overrides the name color.
        mName.setTextColor(Color.parseColor("#8487a0"));
        mPanel.setBackgroundColor(Color.parseColor("#ffffffff"));

        // Only the teacher group gets a role label. roleType 3 shows "(任课老师)" (subject teacher) in
        // a lighter color, and 99 shows "(管理员)" (administrator) and recolors the name. Other
        // roleType values change nothing here.
        if (TextUtils.equals("老师", member.groupName)) {
            switch (member.roleType) {
                case 3:
                    mRloer.setText("(任课老师)");
                    mRloer.setTextColor(Color.parseColor("#b0b2c0"));
                    break;
                case 99:
                    mRloer.setText("(管理员)");
                    mName.setTextColor(Color.parseColor("#7b4b20"));
                    break;
            }
        } else {
            mRloer.setText("");
        }
        // Marks the logged-in user's own row by comparing user ids; TextUtils.equals treats two
        // nulls as equal.
        if (TextUtils.equals(Utils.getLoginUser().userId, member.userId)) {
            mIsMIne.setVisibility(View.VISIBLE);
        } else {
            mIsMIne.setVisibility(View.GONE);
        }
    }

    public void setClassAddressClickListener(ClassAddressAdapter.ClassAddressClickListener classAddressClickListener) {
        this.classAddressClickListener = classAddressClickListener;
    }
}
