package com.solsabex.framework.app.fragment;

/**
 * A fragment that can be one page among several (tabs, pagers) and is told when it is switched to.
 */
public abstract class BaseSubFragment extends BaseFragment {

    /**
     * Only stored for whoever switches the pages; this class does nothing else with it.
     */
    private boolean visibleToUser;

    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
    }

    public boolean isVisibleToUser() {
        return visibleToUser;
    }
}
