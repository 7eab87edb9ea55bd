package com.cyvorio.fs.modules.messages.interfaces;

import android.os.Bundle;
import android.view.View;

/**
 * Clicks on a message row. The bundle carries "noticeId" (String) and "noticeType" (int); a long
 * press also carries "noticeText" and the row's content view.
 */
public interface MessageOnItemViewClickListener {
    void onItemClick(Bundle bundle);

    void onItemLongClick(Bundle bundle, View contentView);

    void onReadTagClick(Bundle bundle);
}
