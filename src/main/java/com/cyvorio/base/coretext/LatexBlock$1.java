package com.cyvorio.base.coretext;

import com.solsabex.coretext.blocks.latex.FillInAtom;

/**
 * Fill-in atom used in LaTeX content.
 */
class LatexBlock$1 extends FillInAtom {
}
