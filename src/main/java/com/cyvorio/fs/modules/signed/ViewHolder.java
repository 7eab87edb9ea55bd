/*
 * Holds the views of one list row, looked up once by id in the constructor so that an adapter can
 * fill the row without searching the layout again. The views are public fields written by whatever
 * code binds the row; nothing here sets their content.
 */
package com.cyvorio.fs.modules.signed;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.ShowMultiView;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseViewHolder;

public class ViewHolder extends BaseViewHolder {
    public RelativeLayout mRlContent;
    public ImageView mImageAvatar;
    public TextView mTextName;
    public TextView mTextTeacherName;
    public TextView mTextStartTime;
    public ShowMultiView mShowMultiView;
    public TextView mViewEndTime;
    public TextView mViewDeleteLine;
    public TextView mViewDelete;

    public ViewHolder(View view) {
        super(view);
        mRlContent = (RelativeLayout) view.findViewById(R.id.rl_content);
        mImageAvatar = (ImageView) view.findViewById(R.id.image_avatar);
        mTextName = (TextView) view.findViewById(R.id.text_name);
        mTextTeacherName = (TextView) view.findViewById(R.id.text_teacher_name);
        mTextStartTime = (TextView) view.findViewById(R.id.text_start_time);
        mShowMultiView = (ShowMultiView) view.findViewById(R.id.showMultiView);
        mViewEndTime = (TextView) view.findViewById(R.id.tv_end_time);
        mViewDeleteLine = (TextView)view.findViewById(R.id.tv_delete_line);
        mViewDelete = (TextView)view.findViewById(R.id.tv_delete);

        // Storing the holder as the row's tag lets code that has only the row view get back to
        // these fields.
        view.setTag(this);
    }


}
