// Stand-in for the support library's emoji edit helper (android.support.text.emoji.widget.EmojiEditTextHelper,
// support-emoji, not served here). The key listener and input connection pass through unchanged.
package android.support.text.emoji.widget;

import android.text.method.KeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public final class EmojiEditTextHelper {

    private int maxEmojiCount = Integer.MAX_VALUE;

    public EmojiEditTextHelper(EditText editText) {
    }

    /**
     * Returned unwrapped; the library wraps it for emoji.
     */
    public KeyListener getKeyListener(KeyListener keyListener) {
        return keyListener;
    }

    public InputConnection onCreateInputConnection(InputConnection inputConnection, EditorInfo outAttrs) {
        return inputConnection;
    }

    public void setMaxEmojiCount(int maxEmojiCount) {
        this.maxEmojiCount = maxEmojiCount;
    }

    public int getMaxEmojiCount() {
        return maxEmojiCount;
    }
}
