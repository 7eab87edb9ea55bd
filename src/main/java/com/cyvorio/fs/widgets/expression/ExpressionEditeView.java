/*
 * An EditText that routes its key listener and input connection through an EmojiEditTextHelper, so
 * typed emoji are handled by the emoji support library. Each constructor calls init, which reads
 * the maximum emoji count from the XML attributes and sets the current key listener again so that
 * it gets wrapped. The helper is created lazily on first use instead of in a field initializer.
 */
package com.cyvorio.fs.widgets.expression;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.text.emoji.widget.EditTextAttributeHelper;
import android.support.text.emoji.widget.EmojiEditTextHelper;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.cyvorio.fs.R;

/**
 * 表情输入框，继承自系统的EditText，用于系统兼容系统中文输入法，表情显示位置会始终在光标所在行
 */
public class ExpressionEditeView extends AppCompatEditText {

    private boolean initialized;
    private EmojiEditTextHelper emojiHelper;

    public ExpressionEditeView(Context context) {
        super(context);
        init(null, 0);
    }

    public ExpressionEditeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The two-argument constructor uses R.attr.editTextStyle as the default style, while the
        // one-argument form passes 0 and no attributes.
        init(attrs, R.attr.editTextStyle);
    }

    public ExpressionEditeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(@Nullable AttributeSet attrs, int defStyleAttr) {
        if (!this.initialized) {
            this.initialized = true;
            EditTextAttributeHelper attributeHelper = new EditTextAttributeHelper(this, attrs, defStyleAttr, 0);
            this.setMaxEmojiCount(attributeHelper.getMaxEmojiCount());
            this.setKeyListener(super.getKeyListener());
        }
    }

    /**
     * 开启对键盘输入的监听
     * @param listener
     */
    @Override
    public void setKeyListener(KeyListener listener) {
        // The superclass constructor can call this before this class's fields are initialized,
        // which is why the helper is fetched through the lazy getter rather than read from a
        // field.
        super.setKeyListener(this.getEmojiEditTextHelper().getKeyListener(listener));
    }

    /**
     * 创建输入连接色会话
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // The platform connection is handed to the helper, and the connection the helper returns
        // is the one the input method uses.
        return this.getEmojiEditTextHelper().onCreateInputConnection(connection, outAttrs);
    }

    /**
     * 设置最多可转换的表情数量
     * @param maxEmojiCount
     */
    public void setMaxEmojiCount(@IntRange(from = 0L) int maxEmojiCount) {
        this.getEmojiEditTextHelper().setMaxEmojiCount(maxEmojiCount);
    }

    public int getMaxEmojiCount() {
        return this.getEmojiEditTextHelper().getMaxEmojiCount();
    }

    private EmojiEditTextHelper getEmojiEditTextHelper() {
        if (this.emojiHelper == null) {
            this.emojiHelper = new EmojiEditTextHelper(this);
        }

        return this.emojiHelper;
    }
}
