package com.cyvorio.base.coretext;

/**
 * Blank block placed inside an image hollow block.
 */
class ImageHollowBlock$1 extends BlankBlock {
}
