/*
 * Shows an editable list of phone-number input rows for inviting people by phone. Three rows are
 * created when the view is built, the add button appends one more, and each row's close callback
 * removes that row. phoneViews mirrors the rows added to phoneContainer, so both must change
 * together, as addPhoneView and removePhoneView do.
 */
package com.cyvorio.fs.modules.grade;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.widgets.EditePhoneView;

import java.util.ArrayList;
import java.util.List;

public class PhoneInventFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.ll_phone_container)
    private LinearLayout phoneContainer;

    @AttachViewId(R.id.tv_add)
    private View addButton;

    private List<EditePhoneView> phoneViews = new ArrayList<EditePhoneView>();

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_phone_create, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getTitleBar().setTitle("输入手机号邀请");

        // Starts with three empty rows; no upper limit is placed on rows added later.
        for (int i = 0; i < 3; i++) {
            addPhoneView();
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                addPhoneView();
            }
        });
    }

    private void addPhoneView() {
        EditePhoneView phoneView = new EditePhoneView(getContext());
        phoneView.setListener(closeListener);
        phoneContainer.addView(phoneView);
        phoneViews.add(phoneView);
    }

    private void removePhoneView(View view) {
        phoneContainer.removeView(view);
        // Removing the row from the list as well keeps phoneViews matching what is on screen.
        phoneViews.remove(view);
    }

    /**
     * A single listener is shared by every row; each row passes itself in, so the same callback
     * can remove any of them.
     */
    public EditePhoneView.OnCloseListener closeListener = new EditePhoneView.OnCloseListener() {
        @Override
        public void onClose(EditePhoneView view) {
            removePhoneView(view);
        }
    };
}
