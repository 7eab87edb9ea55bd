/*
 * An ImageBlock that also implements ICYEditableGroup, and nests HollowBlank, a BlankBlock
 * subtype.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.blocks.ICYEditableGroup;

/**
 * Desc: 图片填空
 */
public class ImageHollowBlock extends ImageBlock implements ICYEditableGroup {

    static class HollowBlank extends BlankBlock {
    }

}
