package com.cyvorio.base.coretext;

/**
 * Paragraph block built by DefaultBlockMaker.
 */
class DefaultBlockMaker$1 extends ParagraphBlock {
}
