/*
 * A CYEditFace subtype that declares an inner TextInfo class bound to each instance.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.blocks.CYEditFace;

/**
 * Desc: 用于题干和选项中不同的编辑需求
 */
public class EditFace extends CYEditFace {

    public class TextInfo {
    }

}
