/*
 * Shows one difficulty level's poems in a two-column grid and turns taps into selection changes
 * for its parent. The level index and poem list come from the arguments "type" and "poem_list". A
 * row tap flips isCheck on every entry with the tapped poemId, counts the checked entries and
 * reports both to SearchPoemListFragment.updateSelection. A cover tap opens the poem's description
 * page. The parent later calls refreshPoemList to redraw the grid after changing the shared items.
 */
package com.cyvorio.fs.modules.publish.poem;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.PoemItem;
import com.cyvorio.fs.modules.UIFragmentHelper;

import java.util.List;

public class PoemLevelFragment extends BaseUIFragment<UIFragmentHelper> {
    private static final String TAG = PoemLevelFragment.class.getSimpleName();
    /**
     * Level index 0, 1 or 2 from the arguments; passed back unchanged to the parent so it knows
     * which per-level count to update.
     */
    private int type = 0;
    private List<PoemItem> poemList;

    @AttachViewId(R.id.recyclerview)
    private RecyclerView recyclerView;
    private ClockInGridPoemAdapter adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_level_poem_list, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            poemList = (List<PoemItem>) getArguments().getSerializable("poem_list");
        }
        // The adapter must exist before refreshPoemList runs, because refreshPoemList calls it
        // directly.
        setupRecyclerView();
        refreshPoemList(poemList, true);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        e.printStackTrace();
    }

    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new ClockInPoemGridDecoration());

        // poemList here is the list just read from the arguments, so the adapter starts with the
        // same item objects the parent later edits.
        adapter = new ClockInGridPoemAdapter(poemList);
        adapter.setOnItemClickChockInPoem(new OnItemClickChockInPoemlistener() {
            @Override
            public void onPoemRowClick(int position, PoemItem item) {
                if(item == null) {
                    return;
                }
                
                // The count is rebuilt from scratch on every tap, so it always matches the isCheck
                // flags left after the toggle below.
                int selectedNum = 0;
                for (int i=0; i<adapter.getData().size(); i++) {
                    // Matching is by poemId rather than by reference, so every entry sharing the
                    // tapped id is flipped together.
                    if(adapter.getData().get(i).poemId.equals(item.poemId)) {
                        adapter.getData().get(i).isCheck = !adapter.getData().get(i).isCheck;
                    }
                    if(adapter.getData().get(i).isCheck) {
                        selectedNum++;
                    }
                }

                // Reports only when the parent is a SearchPoemListFragment; the parent may still
                // set isCheck back to false if its 40-poem limit is reached.
                if(getParentFragment() instanceof SearchPoemListFragment) {
                    ((SearchPoemListFragment) getParentFragment()).updateSelection(type, selectedNum, item);
                }
            }

            @Override
            public void onPoemCoverClick(int position, PoemItem item) {
                getUIFragmentHelper().openClockInPoemDesc(item.poemId, item.poemName);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     *
     * @param data 要显示的古诗列表
     * @param onFirstTimeLoadData 是否第一次加载数据
     */
    public void refreshPoemList(List<PoemItem> data, boolean onFirstTimeLoadData) {
        // On the first load the adapter takes the list as new data; on later calls it keeps its
        // current items and only redraws the positions from 0 to the new list's size. Change
        // animations are then switched off for later updates.
        poemList = data;
        if(onFirstTimeLoadData) {
            adapter.setNewData(poemList);
        } else {
            adapter.notifyItemRangeChanged(0, data.size());
            ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

}
