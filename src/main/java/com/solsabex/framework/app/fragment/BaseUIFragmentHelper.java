package com.solsabex.framework.app.fragment;

/**
 * Per-fragment helper supplied by the app: builds the page's standard views.
 */
public abstract class BaseUIFragmentHelper {

    private BaseUIFragment<?> fragment;

    public BaseUIFragmentHelper(BaseUIFragment<?> fragment) {
        this.fragment = fragment;
    }

    public BaseUIFragment getBaseUIFragment() {
        return fragment;
    }

    /**
     * Gives the builder that makes this fragment's title bar, empty view and loading view.
     */
    public abstract ViewBuilder buildViewBuilder();

    /**
     * Theme resource for the fragment's views; -1 means none.
     */
    public int getThemeResId() {
        return -1;
    }
}
