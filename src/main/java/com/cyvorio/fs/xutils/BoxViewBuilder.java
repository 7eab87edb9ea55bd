/*
 * Supplies the framework with the app's own title bar, empty view and loading view. Each builder
 * creates the widget from the fragment's context and gives it the fragment before returning it.
 */
package com.cyvorio.fs.xutils;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.ViewBuilder;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;
import com.cyvorio.fs.widgets.BoxEmptyView;
import com.cyvorio.fs.widgets.BoxLoadingView;
import com.cyvorio.fs.widgets.BoxTitleBar;

public class BoxViewBuilder implements ViewBuilder {

    @Override
    public TitleBar buildTitleBar(BaseUIFragment<?> fragment) {
        BoxTitleBar titleBar = new BoxTitleBar(fragment.getContext());
        // The fragment is set right after construction, so the title bar is never returned without
        // its owning fragment.
        titleBar.setBaseUIFragment(fragment);
        return titleBar;
    }

    @Override
    public EmptyView buildEmptyView(BaseUIFragment<?> fragment) {
        BoxEmptyView boxEmptyView = new BoxEmptyView(fragment.getContext());
        boxEmptyView.setBaseUIFragment(fragment);
        return boxEmptyView;
    }

    @Override
    public LoadingView buildLoadingView(BaseUIFragment<?> fragment) {
        BoxLoadingView boxLoadingView = new BoxLoadingView(fragment.getContext());
        boxLoadingView.setBaseUIFragment(fragment);
        return boxLoadingView;
    }
}
