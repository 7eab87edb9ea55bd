package com.cyvorio.base.coretext;

import com.solsabex.coretext.TextEnv;

/**
 * Listens for editable value changes in a match block.
 */
class MatchBlock$1 implements TextEnv.EditableValueChangeListener {
}
