/*
 * Adds and removes sub-fragments shown inside a host and supplies the layer used for shared
 * animations.
 */
package com.solsabex.framework.service.navigate;

import android.view.ViewGroup;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.service.BaseService;

public interface NavigateService extends BaseService {
    void addSubFragment(BaseFragment fragment);

    void removeSubFragment(BaseFragment fragment);

    void removeAllFragment();

    ViewGroup getShareAnimLayer();
}
