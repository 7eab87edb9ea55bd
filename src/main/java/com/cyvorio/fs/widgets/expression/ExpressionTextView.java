/*
 * A TextView that passes all of its text through ExpressionParser.applyExpressions before display.
 * An EmojiTextViewHelper wraps its input filters, all-caps handling and transformation method.
 */
package com.cyvorio.fs.widgets.expression;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.text.emoji.widget.EmojiTextViewHelper;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 表情文本控件，继承自系统的TextView，显示文本时解析其中的表情
 */
public class ExpressionTextView extends AppCompatTextView {

    private EmojiTextViewHelper emojiHelper;

    public ExpressionTextView(Context context) {
        this(context, null);
    }

    public ExpressionTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressionTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.getEmojiTextViewHelper().updateTransformationMethod();
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        super.setFilters(this.getEmojiTextViewHelper().getFilters(filters));
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        this.getEmojiTextViewHelper().setAllCaps(allCaps);
    }

    @Override
    public void setText(CharSequence chars, TextView.BufferType type) {
        // Null becomes an empty string. ExpressionParser.init must have run before any text is
        // set, including text set while the view is being constructed, because getInstance returns
        // the static instance as is.
        CharSequence text = "";
        if (chars != null) {
            text = chars;
        }
        chars = ExpressionParser.getInstance().applyExpressions(text);
        super.setText(chars, type);
    }

    /**
     * Created lazily because setFilters and setAllCaps can be called from the superclass
     * constructor before this class's fields are set.
     */
    private EmojiTextViewHelper getEmojiTextViewHelper() {
        if (this.emojiHelper == null) {
            this.emojiHelper = new EmojiTextViewHelper(this);
        }

        return this.emojiHelper;
    }
}
