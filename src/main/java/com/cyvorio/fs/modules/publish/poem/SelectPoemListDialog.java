/*
 * Shows a poem list as a bottom sheet inflated into a caller-owned RelativeLayout, not a separate
 * window, and reports row actions through OnSelectPoemItemClickListener. show() must run first: it
 * inflates the layout, binds the views and then builds the adapter, in that order because
 * initAdapter needs the recyclerView found by initViews. Deleting rows edits the adapter's list
 * and closes the sheet once it is empty. Dismissing slides the sheet out, and only then fires
 * onDismiss and clears and hides the container.
 */
package com.cyvorio.fs.modules.publish.poem;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.PoemItem;
import com.cyvorio.fs.dialog.base.CyvoRioDialog;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseViewHolder;
import com.cyvorio.fs.xutils.ViewUtil;

import java.util.List;

public class SelectPoemListDialog implements View.OnClickListener {

    private BaseUIFragment fragment;
    /**
     * Host for the sheet; show() makes it visible and adds the sheet, and the end of the hide
     * animation removes every child from it, not just this sheet, and sets it GONE.
     */
    private RelativeLayout container;

    private View dialogView;

    private View deleteAllView;
    private RelativeLayout contentLayout;
    private RecyclerView recyclerView;
    private View emptyView;

    private PoemAdapter adapter;
    private List<PoemItem> poemList;

    /**
     * Becomes true as soon as show() starts the entry animation, but returns to false only when
     * the exit animation finishes, so it stays true during the slide-out.
     */
    public boolean isShowing = false;

    private OnSelectPoemItemClickListener listener;

    public SelectPoemListDialog(BaseUIFragment fragment, RelativeLayout container, List<PoemItem> poemList) {
        this.fragment = fragment;
        this.container = container;
        this.poemList = poemList;
    }

    public void show() {
        addDialogView();
        initViews();
        initAdapter();

        isShowing = true;
    }

    /**
     * The state changes wait for onAnimationEnd so the sheet stays attached while it slides out;
     * removing it at once would cut the animation off. Attaching the listener right after
     * startAnimation still works because the animation runs on later frames.
     */
    public void dismiss() {
        final Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.hide2bottom);
        dialogView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isShowing = false;
                if (listener != null) {
                    listener.onDismiss();
                }
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // A tap on the outer parent_layout closes the sheet; the delete-all text asks for
        // confirmation first.
        switch (view.getId()) {
            case R.id.parent_layout:
                dismiss();
                break;
            case R.id.tv_delete_all:
                // Builds a confirmation titled "Clear all?" with Cancel and OK buttons and no
                // close icon.
                final CyvoRioDialog dialog = (CyvoRioDialog) FrameDialog.newDialog(fragment.getActivity(), CyvoRioDialog.class, 25, null);
                dialog.setTitleText("确定清除全部?");
                dialog.setShowClose(false);
                dialog.setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        dialog.dismiss();
                    }
                });
                dialog.setOkButton("确定", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // With a listener set, OK reports onDeleteAll and slides this sheet out;
                        // the confirmation dialog closes in either case. The list is not cleared
                        // here, so emptying the data is up to the listener.
                        if (listener != null) {
                            listener.onDeleteAll();
                            SelectPoemListDialog.this.dismiss();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show(fragment);
                break;
        }
    }

    /**
     * Makes the container visible before adding the inflated sheet, then starts the slide-in from
     * the bottom.
     */
    private void addDialogView() {
        container.setVisibility(View.VISIBLE);

        dialogView = View.inflate(fragment.getActivity(), R.layout.dialog_select_poem_list, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        container.addView(dialogView);

        final Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.show_from_bottom);
        dialogView.startAnimation(animation);
    }

    private void initViews() {
        dialogView.findViewById(R.id.parent_layout).setOnClickListener(this);
        deleteAllView = dialogView.findViewById(R.id.tv_delete_all);
        deleteAllView.setOnClickListener(this);
        contentLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_content);
        recyclerView = (RecyclerView) dialogView.findViewById(R.id.recyclerview);
        emptyView = dialogView.findViewById(R.id.iv_empty_view);

        ViewUtil.setViewWidthRatio(contentLayout, 1.0F, 1.0F);
        LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Chosen once at show time: a null or empty list shows the empty image and hides
        // delete-all, and a list with one or more poems does the reverse. Later single deletions
        // do not revisit this, since removeItem closes the sheet when the last row goes.
        if (poemList != null && poemList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            deleteAllView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            deleteAllView.setVisibility(View.GONE);
        }
    }

    private void initAdapter() {
        adapter = new PoemAdapter(R.layout.view_select_poem_item, poemList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Tells the listener first, while the item is still in the list, so pos matches the row the
     * user saw. remove(item) drops the first equal element, and the full refresh rebinds every row
     * so day labels and the last-row divider renumber: deleting the first of three rows turns 第2天
     * and 第3天 into 第1天 and 第2天. An emptied list closes the sheet.
     */
    private void removeItem(int position, PoemItem item) {
        if (listener != null) {
            listener.onDelete(position, item);
        }
        adapter.getData().remove(item);
        adapter.notifyDataSetChanged();
        if (adapter.getData().size() == 0) {
            dismiss();
        }
    }

    public void setOnItemClickListener(OnSelectPoemItemClickListener l) {
        this.listener = l;
    }

    public class PoemAdapter extends BaseQuickAdapter<PoemItem, PoemItemHolder> {

        public PoemAdapter(@LayoutRes int layoutResId, @Nullable List<PoemItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final PoemItemHolder holder, final PoemItem item) {
            if (holder != null && item != null) {
                // Hides the divider under the last row only; with three poems, only position 2
                // equals size 3 minus 1.
                if (holder.getAdapterPosition() == getData().size() - 1) {
                    holder.mViewBottomLine.setVisibility(View.GONE);
                } else {
                    holder.mViewBottomLine.setVisibility(View.VISIBLE);
                }

                // Labels rows by day counting from one, so position 0 shows 第1天.
                holder.mViewPosition.setText("第" + (holder.getAdapterPosition() + 1) + "天");
                holder.mViewName.setText(item.poemName);
                holder.mViewAuthor.setText(item.author);

                holder.mViewPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (listener != null) {
                            // The position is read at tap time, not captured at bind time, so it
                            // reflects rows removed since binding.
                            listener.onPlay(holder.getAdapterPosition(), item);
                        }
                    }
                });
                holder.mViewDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        removeItem(holder.getAdapterPosition(), item);
                    }
                });
            }
        }
    }

    /**
     * Looks up every row view once at creation so convert can reuse them; mViewPlay is the content
     * area whose tap triggers onPlay.
     */
    public static class PoemItemHolder extends BaseViewHolder {

        public TextView mViewPosition;
        public View mViewPlay;
        public TextView mViewName;
        public TextView mViewAuthor;
        public View mViewDelete;
        public View mViewBottomLine;

        public PoemItemHolder(View itemView) {
            super(itemView);
            mViewPosition = (TextView) itemView.findViewById(R.id.tv_position);
            mViewPlay = itemView.findViewById(R.id.ll_content);
            mViewName = (TextView) itemView.findViewById(R.id.tv_name);
            mViewAuthor = (TextView) itemView.findViewById(R.id.tv_author);
            mViewDelete = itemView.findViewById(R.id.iv_delete);
            mViewBottomLine = itemView.findViewById(R.id.bottom_line);
        }
    }

    /**
     * onPlay and onDelete receive the row's adapter position and item, onDeleteAll follows a
     * confirmed clear-all, and onDismiss fires once the exit animation ends.
     */
    public interface OnSelectPoemItemClickListener {
        void onPlay(int pos, PoemItem item);

        void onDelete(int pos, PoemItem item);

        void onDeleteAll();

        void onDismiss();
    }
}
