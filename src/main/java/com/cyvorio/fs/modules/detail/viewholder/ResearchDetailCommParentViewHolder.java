/*
 * Binds one survey option for a respondent and lets them toggle it while the survey is open and
 * unanswered. Selection lives in the chosen flags of the shared list from behavior.getData(). A
 * tap rewrites those flags in toggleOption, rebinds the whole adapter, and asks
 * DetailResearchFragment to recompute its submit state. The inherited data item's noticeType
 * decides between single choice and a capped multiple choice.
 */
package com.cyvorio.fs.modules.detail.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.detail.DetailResearchFragment;
import com.cyvorio.fs.modules.detail.beans.ResearchOptionBean;
import com.cyvorio.fs.modules.messages.adapters.BaseViewHolder;
import com.cyvorio.fs.modules.messages.interfaces.AdapterBehavior;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;

import java.util.List;

public class ResearchDetailCommParentViewHolder extends BaseViewHolder<ResearchOptionBean> {


    private View itemLayout;
    private TextView titleText;
    private TextView optionText;
    private ImageView selectedIcon;
    private TextView optionCopyText;
    private ImageView optionImage;
    private View optionImageLayout;

    public ResearchDetailCommParentViewHolder(AdapterBehavior behavior, View itemView) {
        super(behavior, itemView);
    }

    @Override
    protected void init() {
        itemLayout = itemView.findViewById(R.id.layout_item_research);
        selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
        optionText = (TextView) itemView.findViewById(R.id.text_opt);
        optionCopyText = (TextView) itemView.findViewById(R.id.text_opt_copy);
        titleText = (TextView) itemView.findViewById(R.id.text_title);
        optionImage = (ImageView) itemView.findViewById(R.id.image_opt);
        optionImageLayout = itemView.findViewById(R.id.layout_image_opt);
    }

    /**
     * Drives both the check icon and the layout's selected state, so a selector background can
     * follow the choice.
     */
    private void setSelectedState(boolean isSelected) {
        if (isSelected) {
            selectedIcon.setVisibility(View.VISIBLE);
        } else {
            selectedIcon.setVisibility(View.GONE);
        }
        itemLayout.setSelected(isSelected);
    }

    @Override
    protected void onBindData(int position, ResearchOptionBean bean) {
        setSelectedState(bean.chosen);
        // The listener is attached only while the survey is open and unanswered. onClick repeats
        // the same test, so a row that got the listener on an earlier bind still ignores taps
        // after the deadline or once answered.
        if (System.currentTimeMillis() < data.endTime && !bean.answered) {
            itemLayout.setOnClickListener(clickListener);
        }

        // The option label is written to both text views.
        optionCopyText.setText(bean.option);
        optionText.setText(bean.option);
        titleText.setText(bean.title);
        // A null or empty url hides the whole image block; otherwise it loads with 5dp corners and
        // resource 0 as the fallback.
        if (TextUtils.isEmpty(bean.imageUrl)) {
             optionImageLayout.setVisibility(View.GONE);
         } else {
             optionImageLayout.setVisibility(View.VISIBLE);
             ImageFetcher.getInstance().loadImage(bean.imageUrl, new RoundedBitmapDisplayer(optionImage,
                     UIUtils.dip2px(5), 1f), 0);
        }

        // Only the last row gets a 20dp bottom margin. With 5 options, position 4 gets 20dp and
        // positions 0 to 3 get 0. Both branches assign the margin so recycled rows are reset.
        int size = behavior.getData().size();

        // The cast requires the parent's layout params to support margins.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemLayout.getLayoutParams();

        if (position == size - 1) {
            layoutParams.bottomMargin = UIUtils.dip2px(20);
        } else {
            layoutParams.bottomMargin = UIUtils.dip2px(0);
        }

        itemLayout.setLayoutParams(layoutParams);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            if (data.answered
                    || System.currentTimeMillis() >= data.endTime) {
                return;
            }

            toggleOption();
            // The whole list is rebound because a single-choice toggle clears the flags of other
            // rows too.
            behavior.notifyDataSetChanged();
            DetailResearchFragment fragment = (DetailResearchFragment) getFragment();
            if (fragment != null) {
                fragment.updateSubmitState();
            }
        }
    };

    // noticeType below 2 is single choice, otherwise the maximum number of choices
    private void toggleOption() {
        // Unchecked cast of the adapter data, which must hold ResearchOptionBean items.
        List<ResearchOptionBean> optionBeans = (List<ResearchOptionBean>) behavior.getData();
        // Single choice: tapping an already chosen option changes nothing, so it cannot be
        // cleared. Tapping another option clears every flag and then sets this one.
        if (data.noticeType < 2) {
            if (!data.chosen) {
                for (int i = 0; i < optionBeans.size(); i++) {
                    optionBeans.get(i).chosen = false;
                }
                data.chosen = true;
            }
        } else {
            // The count includes this option if it is already chosen.
            int selectedCount = 0;
            for (int i = 0; i < optionBeans.size(); i++) {
                if (optionBeans.get(i).chosen) {
                    selectedCount++;
                }
            }
            // Deselecting is always allowed. Selecting needs the count to be at most noticeType -
            // 1. With noticeType 3, two chosen gives 2 <= 2 and selects; three chosen gives 3 > 2
            // and shows "最多选3项".
            if (data.chosen) {
                data.chosen = false;
            } else if (selectedCount <= data.noticeType - 1) {
                data.chosen = true;
            } else {
                Toast toast=Toast.makeText(itemView.getContext(), "最多选" + data.noticeType + "项", Toast.LENGTH_SHORT);
                // The toast is shown and also reported to VdsAgent.
                toast.show();
                VdsAgent.showToast(toast);
            }
        }
    }
}
