/*
 * Looks up a typed UI helper for a given fragment, with the caller choosing the helper type.
 */
package com.solsabex.framework.service.navigate;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;

public interface UIHelperService {


    /**
     * 获取泛型的UIHelper
     */
    public <T extends BaseUIFragmentHelper> T getUIFragmentHelper(BaseFragment fragment);
}
