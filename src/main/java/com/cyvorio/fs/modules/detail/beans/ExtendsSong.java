/*
 * Audio framework Song that adds a public index field; the constructor passes its three arguments
 * unchanged to Song.
 */
package com.cyvorio.fs.modules.detail.beans;

import com.solsabex.framework.audio.bean.Song;

/**
 * <b>功能描述：</b>扩展后的Song. <br/>
 */
public class ExtendsSong extends Song {

    public int index;

    public ExtendsSong(boolean mIsRemoteFile, String name, String dataSource) {
        super(mIsRemoteFile, name, dataSource);
    }

}
