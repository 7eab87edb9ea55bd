/*
 * A placeholder block that declares match-info, answer and status classes, an Add/Remove match
 * type, and a value change listener. Answer serializes one key with its selected values.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;

import java.util.TreeSet;

/**
 * Desc: 匹配连线
 */
public class MatchBlock extends CYPlaceHolderBlock {

    public class MatchInfo {
    }


    public class Answer {
        /**
         * A negative key makes toString return an empty string.
         */
        int key;

        TreeSet<Integer> selectedValues;

        @Override
        public String toString() {
            // With key 2 and selected values {5, 1}, the result is "2":[1,5] including the quotes.
            // The TreeSet yields values in ascending order, and an empty set gives an empty
            // string.
            String ret = "";
            if (key >= 0) {
                if (!selectedValues.isEmpty()) {
                    ret += "\"" + key + "\":[";
                    for (Integer value : selectedValues) {
                        ret += (value + ",");
                    }
                    // Drops the trailing comma left by the loop and closes the bracket.
                    ret = ret.substring(0, ret.length() - 1) + "]";
                }
            }

            return ret;
        }
    }

    public class MyMatchStatus {
    }


    public enum MatchType {
        // 添加
        Add,
        //取消
        Remove
    }

    static class ValueChangeListener implements TextEnv.EditableValueChangeListener {
    }
}
