/*
 * An IBlockMaker that nests MadeParagraphBlock, a ParagraphBlock subtype that adds no members.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.builder.IBlockMaker;

public class DefaultBlockMaker implements IBlockMaker {

    static class MadeParagraphBlock extends ParagraphBlock {
    }
}
