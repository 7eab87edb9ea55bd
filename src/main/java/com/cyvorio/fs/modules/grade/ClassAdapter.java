/*
 * Binds a list of ClassInfo records to class cards in a recycler list and forwards taps back to
 * the owner. convert delegates each bind to setData. setData sets the role-dependent labels,
 * title, image and counts on the Holder's views, then attaches new click listeners that capture
 * the bound item. The Holder looks up every child view once when it is created. The
 * OnItemClickListeners given to the constructor receives the three kinds of tap, and each tap is
 * ignored when no listener was given.
 */
package com.cyvorio.fs.modules.grade;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassInfo;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseViewHolder;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;

import java.util.List;

public class ClassAdapter extends BaseQuickAdapter<ClassInfo, ClassAdapter.Holder> {


    /**
     * May be null; each click handler checks it before calling.
     */
    private OnItemClickListeners mListener;

    public ClassAdapter(@Nullable List<ClassInfo> data,OnItemClickListeners mListener) {
        super(R.layout.layout_home_class_item, data);
        this.mListener = mListener;
    }

    @Override
    protected void convert(Holder holder, final ClassInfo item) {
        setData(holder, item);
    }

    /**
     * Every branch sets visibility explicitly, because a recycled Holder still carries the state
     * left from the item it showed before.
     */
    public void setData(Holder holder, final ClassInfo item) {
        // Role 99 shows the invite button and hides the teacher label. Role 3 hides invite and
        // shows the teacher label. Any other role hides both.
        if (item.roleType == 99) {
            holder.mInventMember.setVisibility(View.VISIBLE);
            holder.mTeacher.setVisibility(View.GONE);
        } else {
            holder.mInventMember.setVisibility(View.GONE);
            if (item.roleType == 3) {
                holder.mTeacher.setVisibility(View.VISIBLE);
            } else {
                holder.mTeacher.setVisibility(View.GONE);
            }
        }
        if(!TextUtils.isEmpty(item.title)) {
            holder.mViewTitle.setVisibility(View.VISIBLE);
            holder.mViewTitle.setText(item.title);
        }else{
            holder.mViewTitle.setVisibility(View.GONE);
        }
        // Loads the class image into mPhoto with 5dp corner radii, passing icon_class_default as
        // the default drawable.
        ImageFetcher.getInstance().loadImage(item.signUrl,new RoundedBitmapDisplayer(holder.mPhoto,com.solsabex.framework.utils.UIUtils.dip2px(5.0F),com.solsabex.framework.utils.UIUtils.dip2px(5.0F),0),R.drawable.icon_class_default);
        holder.mClassName.setText(item.className);
        holder.mClassNum.setText("班级号：" + item.classCode);
        holder.mMember.setText("人数：" + item.memberCount);
        holder.mMemberAccount.setText("班级管理员：" + item.teacherName);
        // Listeners are replaced on each bind, so a recycled row reports the item it now shows,
        // not an earlier one.
        holder.mClassMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onClassMessageClick(item);
                }
            }
        });
        holder.mInventMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onInventMemberClick(item);
                }
            }
        });
        holder.mPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onPanelClick(item);
                }
            }
        });
    }

    public static class Holder extends BaseViewHolder {
        private View mPanel;
        private TextView mViewTitle;
        private ImageView mPhoto;
        private TextView mClassName;
        private TextView mClassNum;
        private TextView mMember;
        private TextView mMemberAccount;
        private TextView mClassMessage;
        private TextView mInventMember;
        private TextView mTeacher;

        public Holder(View view) {
            super(view);
            // The root row view serves as the panel whose tap reports onPanelClick.
            mPanel = view;
            mViewTitle = (TextView) view.findViewById(R.id.tv_title);
            mPhoto = (ImageView) view.findViewById(R.id.iv_feed_calss_photo);
            mClassName = (TextView) view.findViewById(R.id.tv_class_name);
            mClassNum = (TextView) view.findViewById(R.id.tv_class_num);
            mMember = (TextView) view.findViewById(R.id.tv_member);
            mMemberAccount = (TextView) view.findViewById(R.id.tv_member_account);
            mClassMessage = (TextView) view.findViewById(R.id.tv_class_message);
            mInventMember = (TextView) view.findViewById(R.id.tv_invent_member);
            mTeacher = (TextView) view.findViewById(R.id.tv_teacher);
            // Stores the holder on the row view so code holding only the view can get it back.
            itemView.setTag(this);
        }
    }

    /**
     * Callbacks for the message button, the invite button and the row itself, each given the
     * ClassInfo bound to that row.
     */
    public interface OnItemClickListeners {

        void onClassMessageClick(ClassInfo item);

        void onInventMemberClick(ClassInfo item);

        void onPanelClick(ClassInfo item);
    }
}
