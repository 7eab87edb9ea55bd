/*
 * Shows a system-message screen that opens with a right-to-left animation and can be slid away; it
 * sets the title bar text, inflates its layout, and runs view and data setup once the view exists.
 */
package com.cyvorio.fs.modules.profile;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;

/**
 * 系统消息页面
 */
public class SystemMessageFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    private static final String TAG = SystemMessageFragment.class.getSimpleName();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setAnimationType(AnimType.RIGHT_TO_LEFT);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("系统消息");
        // Inflates with a null parent and attachToRoot false, so the returned view is detached and
        // left to the caller to place.
        View view = mInflater.inflate(R.layout.fragment_system_message, null, false);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        initViews();
        initData();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    private void initViews() {
    }

    private void initData() {

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Passes each click to the GrowingIO agent first so the analytics SDK records it.
        VdsAgent.onClick(this, v);
        v.getId();
    }
}
