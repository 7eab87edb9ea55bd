/*
 * A base UI fragment that routes activity results to two hooks. Request code 1 with RESULT_OK
 * reports the absolute path of photoFile, and request code 2 with RESULT_OK reports the returned
 * data URI as a string. Results with other codes, or that are not OK, reach only the base class.
 * Both hooks are empty here, and subclasses override them to act on the results.
 */
package com.cyvorio.base.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;

import java.io.File;

/**
 * Desc: 提供拍照，选择照片、文件的支持
 */
public class BoxUIFragment<T extends BaseUIFragmentHelper> extends BaseUIFragment<T> {

    /**
     * Static, so a single value is shared by every instance of this fragment class.
     */
    private static File photoFile = null;

    @Override
    public void onCreateImpl(Bundle args) {
        super.onCreateImpl(args);
    }

    /**
     * Receives photoFile's absolute path after a capture with request code 1 succeeds.
     */
    public void onPhotoCaptured(String path) {

    }

    /**
     * Receives the result intent's data URI as a string, which may not be a plain file-system
     * path.
     */
    public void onFilePicked(String filePath) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // photoFile must be set before a capture result arrives, or the result is ignored.
            if (photoFile != null) {
                onPhotoCaptured(photoFile.getAbsolutePath());
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            onFilePicked(data.getData().toString());
        }
    }

}
