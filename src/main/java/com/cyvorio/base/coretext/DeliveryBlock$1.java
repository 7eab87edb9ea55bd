package com.cyvorio.base.coretext;

import com.solsabex.coretext.TextEnv;

/**
 * Listens for editable value changes in a delivery block.
 */
class DeliveryBlock$1 implements TextEnv.EditableValueChangeListener {
}
