/*
 * A CYTextBlock subtype that adds no members of its own.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.blocks.CYTextBlock;

public class TextBlock extends CYTextBlock {
}
