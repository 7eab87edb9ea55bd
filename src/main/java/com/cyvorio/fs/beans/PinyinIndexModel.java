package com.cyvorio.fs.beans;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A row of an A–Z list (a school): its id, its name and the pinyin it is sorted and grouped by.
 * Section header rows carry an empty id and the letter as name and pinyin.
 */
public class PinyinIndexModel implements Serializable {

    private String id;

    private String name;

    /**
     * Null until setPinyin is called; getFirstLetter then returns "#".
     */
    private String pinyin;

    public PinyinIndexModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * The upper-case first letter of the pinyin; "#" when the pinyin does not start with a letter.
     */
    public String getFirstLetter() {
        // Character.isLetter is true for Chinese characters too, so a school whose pinyin fell
        // back to a name such as "北京一中" is grouped under "北".
        if (TextUtils.isEmpty(pinyin) || !Character.isLetter(pinyin.charAt(0))) {
            return "#";
        }
        // Example: pinyin "beijing" gives "B"; "1中" starts with a digit and gives "#".
        return pinyin.substring(0, 1).toUpperCase();
    }
}
