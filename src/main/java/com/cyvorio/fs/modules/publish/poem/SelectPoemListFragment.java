/*
 * Full-screen page listing poems by day, each with a status, built from a Bundle holding a
 * currentTime string and a serializable poem list; tapping a row plays that poem's video through
 * the fragment helper. The arguments are read in onViewCreatedImpl before initRecyclerView builds
 * the adapter, because both the list and the comparison time are needed when rows bind.
 */
package com.cyvorio.fs.modules.publish.poem;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.PoemItem;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseViewHolder;
import com.cyvorio.fs.xutils.DateUtils;

import java.util.List;

public class SelectPoemListFragment extends BaseUIFragment<UIFragmentHelper> {

    private static final String TAG = SelectPoemListFragment.class.getSimpleName();

    @AttachViewId(R.id.recyclerview)
    private RecyclerView recyclerView;

    private PoemAdapter adapter;
    private List<PoemItem> poemList;

    /**
     * Reference time that each row's clockInDate is compared with; it stays null when no arguments
     * were given.
     */
    private String currentTime;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Lets the page be swiped away and makes it enter from the right.
        this.setSlideable(true);
        this.setAnimationType(AnimType.RIGHT_TO_LEFT);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_level_poem_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("古诗列表");

        // Without arguments both currentTime and poemList stay null, and the adapter is built over
        // a null list.
        if (getArguments() != null) {
            currentTime = getArguments().getString("currentTime");
            // Unchecked cast: the Bundle holds the list as a Serializable, so its element type is
            // not checked here.
            poemList = (List<PoemItem>) getArguments().getSerializable("poem_list");
        }

        initRecyclerView();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        adapter = new PoemAdapter(R.layout.view_select_poem_item_v2, poemList);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Looks the item up in the adapter's data by the clicked position and passes its videoUrl
        // to the helper for playback.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                getUIFragmentHelper().playVideo(SelectPoemListFragment.this.adapter.getData().get(position).videoUrl);
            }
        });
    }

    public class PoemAdapter extends BaseQuickAdapter<PoemItem, PoemItemHolder> {

        public PoemAdapter(@LayoutRes int layoutResId, @Nullable List<PoemItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final PoemItemHolder holder, final PoemItem item) {
            if (holder != null && item != null) {
                // Divider hidden under the last row only.
                if (holder.getAdapterPosition() == getData().size() - 1) {
                    holder.mViewBottomLine.setVisibility(View.GONE);
                } else {
                    holder.mViewBottomLine.setVisibility(View.VISIBLE);
                }

                // Day label counted from one, as in the dialog's rows.
                holder.mViewPosition.setText("第" + (holder.getAdapterPosition() + 1) + "天");
                holder.mViewName.setText(item.poemName);
                holder.mViewAuthor.setText(item.author);

                // The comparison result picks the status: 0 not started, 1 in progress, 2 ended,
                // each in its own opaque color. Any other result leaves the label as it was last
                // bound.
                switch (DateUtils.compareDates(currentTime, item.clockInDate)) {
                    case 0:
                        // 未开始
                        holder.mViewStatus.setText("未开始");
                        holder.mViewStatus.setTextColor(0xFF9FA2B8);
                        break;
                    case 1:
                        holder.mViewStatus.setText("进行中");
                        holder.mViewStatus.setTextColor(0xFFFB7686);
                        break;
                    case 2:
                        holder.mViewStatus.setText("已结束");
                        holder.mViewStatus.setTextColor(0xFFD0D1D7);
                        break;
                }
            }
        }
    }

    /**
     * Same row lookup as the dialog's holder but with a status label in place of a delete button;
     * its play view is the play icon and gets no listener here.
     */
    public static class PoemItemHolder extends BaseViewHolder {

        public TextView mViewPosition;
        public View mViewPlay;
        public TextView mViewName;
        public TextView mViewAuthor;
        public TextView mViewStatus;
        public View mViewBottomLine;

        public PoemItemHolder(View itemView) {
            super(itemView);
            mViewPosition = (TextView) itemView.findViewById(R.id.tv_position);
            mViewPlay = itemView.findViewById(R.id.iv_play_icon);
            mViewName = (TextView) itemView.findViewById(R.id.tv_name);
            mViewAuthor = (TextView) itemView.findViewById(R.id.tv_author);
            mViewStatus = (TextView) itemView.findViewById(R.id.tv_status);
            mViewBottomLine = itemView.findViewById(R.id.bottom_line);
        }
    }
}
