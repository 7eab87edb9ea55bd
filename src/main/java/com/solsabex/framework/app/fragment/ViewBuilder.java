package com.solsabex.framework.app.fragment;

import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;

/**
 * Makes the title bar, empty view and loading view of a fragment's page.
 */
public interface ViewBuilder {

    /**
     * Each method receives the fragment the view is for.
     */
    TitleBar buildTitleBar(BaseUIFragment<?> fragment);

    EmptyView buildEmptyView(BaseUIFragment<?> fragment);

    LoadingView buildLoadingView(BaseUIFragment<?> fragment);
}
