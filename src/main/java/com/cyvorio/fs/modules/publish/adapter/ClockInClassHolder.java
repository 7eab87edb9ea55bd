/*
 * Holds one tag row's name text and line image, looked up by id once, and stores itself as the
 * item view's tag.
 */
package com.cyvorio.fs.modules.publish.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseViewHolder;

public class ClockInClassHolder extends BaseViewHolder {

    TextView tvClassName;

    ImageView ivLine;


    public ClockInClassHolder(View itemView) {
        super(itemView);

        tvClassName = itemView.findViewById(R.id.tv_class_name);

        ivLine = itemView.findViewById(R.id.iv_line);

        itemView.setTag(this);
    }
}
