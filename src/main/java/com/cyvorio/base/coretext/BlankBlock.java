/*
 * An edit block type carrying three shared type-name strings and a shared maximum input length of
 * 20.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.blocks.CYEditBlock;

public class BlankBlock extends CYEditBlock {
    public static String fillinType = "fillin";
    public static String choiceType = "choice";
    public static String deliveryType = "delivery";

    public static int maxInputLength = 20;
}
