/*
 * Stores a float value through setValue, and nests EditableItem, an implementation of ICYEditable.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.blocks.ICYEditable;

/**
 * Desc:24点运算式
 */
public class TwentyFourPointsCell {

    private float value;


    public void setValue(float value) {
        this.value = value;
    }

    static class EditableItem implements ICYEditable {
    }

}
