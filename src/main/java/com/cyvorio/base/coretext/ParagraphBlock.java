/*
 * A CYStyleStartBlock subtype that adds no members of its own.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.blocks.CYStyleStartBlock;

public class ParagraphBlock extends CYStyleStartBlock {
}
