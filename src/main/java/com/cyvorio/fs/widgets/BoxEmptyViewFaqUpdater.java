/*
 * Runnable that shows the owner's FAQ text with the given styled text and click listener; all
 * three fields must be set first.
 */
package com.cyvorio.fs.widgets;

import android.text.Spanned;
import android.view.View;

class BoxEmptyViewFaqUpdater implements Runnable {
    BoxEmptyView owner;
    Spanned text;
    View.OnClickListener listener;

    @Override
    public void run() {
        owner.faqText.setVisibility(View.VISIBLE);
        owner.faqText.setText(text);
        owner.faqText.setOnClickListener(listener);
    }
}
