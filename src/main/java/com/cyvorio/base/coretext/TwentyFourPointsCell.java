package com.cyvorio.base.coretext;

/**
 * Desc:24点运算式
 */
public class TwentyFourPointsCell {

    private float value;


    /**
     * Stores the cell's numeric value.
     */
    public void setValue(float value) {
        this.value = value;
    }

}
