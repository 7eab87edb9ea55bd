/*
 * A placeholder block that is also an editable group. It declares a TextChangeListener interface,
 * a ValueChangeListener for the text environment, and BlankTextChangeListener, which implements
 * that interface.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.ICYEditableGroup;

public class DeliveryBlock extends CYPlaceHolderBlock implements ICYEditableGroup {

    public interface TextChangeListener {
    }

    static class ValueChangeListener implements TextEnv.EditableValueChangeListener {
    }

    static class BlankTextChangeListener implements DeliveryBlock.TextChangeListener {
    }

}
