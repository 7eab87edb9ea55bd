/*
 * Multi-type adapter for survey items, where each ResearchBaseBean's viewType picks the row layout
 * and holder: 1 gives the teacher result row and 0 the parent answer row. The base class asks
 * getItemType for each position, then passes that type to getLayoutResId and createViewHolder. The
 * two type mappings therefore have to stay in step.
 */
package com.cyvorio.fs.modules.detail.adapters;

import android.view.View;

import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.detail.beans.ResearchBaseBean;
import com.cyvorio.fs.modules.detail.viewholder.ResearchDetailCommParentViewHolder;
import com.cyvorio.fs.modules.detail.viewholder.ResearchDetailCommTeacherViewHolder;
import com.cyvorio.fs.modules.messages.adapters.BaseViewHolder;
import com.cyvorio.fs.modules.messages.adapters.MyMutiCommBaseAdapter;
import com.cyvorio.fs.modules.messages.interfaces.LifeCircleContext;

import java.util.List;

public class ResearchItemAdapter extends MyMutiCommBaseAdapter<ResearchBaseBean> {

    public ResearchItemAdapter(LifeCircleContext context, List<ResearchBaseBean> list) {
        super(context, list);
    }

    @Override
    protected int getItemType(int position) {
        return getData().get(position).viewType;
    }

    @Override
    protected int getLayoutTypeCount() {
        // Has to equal the number of distinct viewType values handled below, here 0 and 1.
        return 2;
    }

    @Override
    protected int getLayoutResId(int itemType) {
        // Only types 0 and 1 map to a layout.
        if (itemType == 1) {
            return R.layout.adapter_item_research_teacher;
        } else if (itemType == 0) {
            return R.layout.adapter_item_research_parent;
        }
        return 0;
    }

    @Override
    public BaseViewHolder createViewHolder(int itemType, View itemView) {
        if (itemType == 1) {
            return new ResearchDetailCommTeacherViewHolder(this, itemView);
        } else if (itemType == 0) {
            return new ResearchDetailCommParentViewHolder(this, itemView);
        }
        return null;
    }

}
