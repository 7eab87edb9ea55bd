/*
 * A CYTableBlock subtype that declares a private inner Sudoku class.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.blocks.CYTableBlock;

/**
 * Desc: 数独填空
 */
public class SudokuBlock extends CYTableBlock {

    private class Sudoku {
    }

}
