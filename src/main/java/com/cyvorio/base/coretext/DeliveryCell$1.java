package com.cyvorio.base.coretext;

/**
 * Blank block used within a delivery cell.
 */
class DeliveryCell$1 extends BlankBlock {
}
