package com.cyvorio.base.coretext;

import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.ICYEditableGroup;

/**
 * Placeholder block that groups editable delivery blanks.
 */
public class DeliveryBlock extends CYPlaceHolderBlock implements ICYEditableGroup {

    public interface TextChangeListener {
    }

}
