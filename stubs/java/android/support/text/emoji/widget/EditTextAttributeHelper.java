// Stand-in for the support library's emoji attribute reader (android.support.text.emoji.widget.EditTextAttributeHelper,
// support-emoji, not served here): no maxEmojiCount attribute is read, so the count is unlimited.
package android.support.text.emoji.widget;

import android.util.AttributeSet;
import android.view.View;

public class EditTextAttributeHelper {

    /**
     * Ignores attrs; the library reads maxEmojiCount from them.
     */
    public EditTextAttributeHelper(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }

    public int getMaxEmojiCount() {
        return Integer.MAX_VALUE;
    }
}
