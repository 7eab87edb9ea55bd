/*
 * Binds one image entry in the oral homework list: the first picture as a rounded cover, the name,
 * and a "repaired" label. A tap takes the same route as in the audio row. The position stored in
 * the row's tag goes to onItemClick of the DetailOraiWorkListFragment from
 * behavior.getLifeCircleContext().
 */
package com.cyvorio.fs.modules.detail.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.bean.OrialHomeworkBean;
import com.cyvorio.fs.modules.detail.DetailOraiWorkListFragment;
import com.cyvorio.fs.modules.messages.adapters.BaseViewHolder;
import com.cyvorio.fs.modules.messages.interfaces.AdapterBehavior;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;

public class OrialHomeworkImageViewHolder extends BaseViewHolder<OrialHomeworkBean> {

    private ImageView coverImage;
    private TextView nameText;
    private TextView submitStateText;

    public OrialHomeworkImageViewHolder(AdapterBehavior behavior, View itemView) {
        super(behavior, itemView);
    }

    @Override
    protected void init() {
        coverImage = (ImageView) findView(R.id.image_cover);
        submitStateText = (TextView) findView(R.id.tv_submit_state);
        nameText = (TextView) findView(R.id.text_name);
    }

    @Override
    protected void onBindData(int position, OrialHomeworkBean bean) {
        // Cover uses 5dp rounded corners, with icon_error as the fallback resource.
        ImageFetcher.getInstance().loadImage(bean.firstPicUrl, new RoundedBitmapDisplayer(coverImage,
                UIUtils.dip2px(5)), R.drawable.icon_error);
        nameText.setText(bean.name);
        itemView.setOnClickListener(clickListener);
        // Set on every bind because the holder is reused at different positions, and clickListener
        // reads the position back from here.
        itemView.setTag(position);

        //修改
        if(bean.repaired){
            // Both branches are needed so a recycled row does not keep a label from the previous
            // bean.
            submitStateText.setVisibility(View.VISIBLE);
        }else{
            submitStateText.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            int position = (int) view.getTag();
            DetailOraiWorkListFragment fragment = (DetailOraiWorkListFragment) behavior.getLifeCircleContext();
            // With no fragment in the context, the tap is dropped.
            if (fragment != null) {
                fragment.onItemClick(view, position);
            }
        }
    };

}
