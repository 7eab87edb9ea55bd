/*
 * A CYLatexBlock subtype that nests BlankBox, a FillInBox bound to an enclosing block instance,
 * and BlankAtom, a static FillInAtom subtype.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.blocks.CYLatexBlock;
import com.solsabex.coretext.blocks.latex.FillInAtom;
import com.solsabex.coretext.blocks.latex.FillInBox;

public class LatexBlock extends CYLatexBlock {

    class BlankBox extends FillInBox {
    }

    static class BlankAtom extends FillInAtom {
    }

}
