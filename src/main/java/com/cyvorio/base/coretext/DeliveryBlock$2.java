package com.cyvorio.base.coretext;

/**
 * Text change listener for a delivery block.
 */
class DeliveryBlock$2 implements DeliveryBlock.TextChangeListener {
}
