/*
 * A single-page text view whose two constructors pass their arguments straight to
 * CYSinglePageView. Layout inflation uses the attribute-set constructor.
 */
package com.cyvorio.base.coretext;

import android.content.Context;
import android.util.AttributeSet;

import com.solsabex.coretext.CYSinglePageView;

public class QuestionTextView extends CYSinglePageView {

    public QuestionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
