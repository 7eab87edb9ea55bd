/*
 * Forwards each of its three lifecycle hooks to BaseUIFragment unchanged, so the screen shows
 * whatever view the base class builds in onCreateViewImpl and adds no behaviour of its own.
 */
package com.cyvorio.fs.widgets.ImagePicker;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;

public class ImageCropFragment extends BaseUIFragment {


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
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
