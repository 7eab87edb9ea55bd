/*
 * Caches the name text and image of one clock-in template cell for ClockInTemplateAdapter, and
 * stores itself as the item view's tag.
 */
package com.cyvorio.fs.modules.publish.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseViewHolder;

public class ClockInTagHolder extends BaseViewHolder {

    TextView tvName;

    ImageView ivImg;

    public ClockInTagHolder(View view){
        super(view);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        ivImg = (ImageView) view.findViewById(R.id.iv_img);
        view.setTag(this);
    }

}
