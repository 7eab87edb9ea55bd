package com.cyvorio.base.coretext;

/**
 * Desc:非快选填空
 */
public class NumberCell {

}
