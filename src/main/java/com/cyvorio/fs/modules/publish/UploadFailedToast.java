/*
 * A Runnable that shows the upload-failure toast using the context of the fragment held in its
 * field.
 */
package com.cyvorio.fs.modules.publish;

import com.solsabex.framework.utils.ToastUtils;

class UploadFailedToast implements Runnable {
    CreateResearchFragment fragment;

    @Override
    public void run() {
        ToastUtils.showToast(fragment.getContext(), "上传失败");
    }
}
