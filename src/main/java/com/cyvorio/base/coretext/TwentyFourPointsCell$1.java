package com.cyvorio.base.coretext;

import com.solsabex.coretext.blocks.ICYEditable;

/**
 * Editable item of a 24-point cell.
 */
class TwentyFourPointsCell$1 implements ICYEditable {
}
