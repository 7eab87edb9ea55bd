/*
 * Fakes letter spacing by inserting a no-break space between each pair of characters and scaling
 * each inserted space horizontally by (spacing + 1) / 10. The unspaced text is kept in
 * originalText and returned by getText, so callers never see the inserted spaces. Setting either
 * the text or the spacing rebuilds what is shown.
 */
package com.cyvorio.fs.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class LetterSpacingTextView extends TextView {
    private float spacing = 0;
    private CharSequence originalText;

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getSpacing() {
        return this.spacing;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;

        applySpacing();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The caller's BufferType is ignored, because applySpacing always sets spannable text.
        originalText = text;

        applySpacing();
    }

    @Override
    public CharSequence getText() {
        return originalText;
    }

    private void applySpacing() {

        // With null text nothing is set, so the previously shown text stays on screen.
        if (this == null || originalText == null) return;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < originalText.length(); i++) {
            builder.append(originalText.charAt(i));
            // No space goes after the last character, so "abc" becomes a, space, b, space, c.
            if (i + 1 < originalText.length()) {
                builder.append("\u00A0"); //不换行空格
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        if (builder.toString().length() > 1) {
            // The inserted spaces sit at the odd indices, e.g. 1 and 3 for "abc". A spacing of 0
            // scales them to 0.1 of their width, and a spacing of 9 leaves them at full width.
            for (int i = 1; i < builder.toString().length(); i += 2) {
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }

    public class Spacing {

    }
}
