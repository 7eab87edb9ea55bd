/*
 * Fragment shell that only turns on sliding in onCreateImpl through setSlideable(true); view
 * creation and view setup just defer to BaseUIFragment, adding nothing of their own.
 */
package com.cyvorio.fs.modules.signed;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.modules.UIFragmentHelper;

public class SignedMainFragment extends BaseUIFragment<UIFragmentHelper> {
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }


}
