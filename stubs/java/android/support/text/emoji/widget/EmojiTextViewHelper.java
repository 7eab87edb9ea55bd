// Stand-in for the support library's emoji helper (android.support.text.emoji.widget.EmojiTextViewHelper,
// support-emoji, not served here). Without EmojiCompat the text view's filters and transformation pass
// through unchanged.
package android.support.text.emoji.widget;

import android.text.InputFilter;
import android.widget.TextView;

public final class EmojiTextViewHelper {

    public EmojiTextViewHelper(TextView textView) {
    }

    public void updateTransformationMethod() {
    }

    public void setAllCaps(boolean allCaps) {
    }

    public InputFilter[] getFilters(InputFilter[] filters) {
        // The library's helper appends its emoji input filter to these when it is missing; here
        // they come back as given.
        return filters;
    }
}
