/*
 * Nests CellBlank, a BlankBlock subtype that adds nothing of its own.
 */
package com.cyvorio.base.coretext;

/**
 * Desc:快选，快递填空 一行的cell管理
 */
public class DeliveryCell {

    static class CellBlank extends BlankBlock {
    }
}
