package com.cyvorio.base.coretext;

import com.solsabex.coretext.builder.IBlockMaker;

/**
 * Builds this library's block types for the text engine.
 */
public class DefaultBlockMaker implements IBlockMaker {
}
