/*
 * Holds one multi-part input: text, an optional recorded audio clip with its url, duration and
 * local file path, and a list of images that starts empty rather than null.
 */
package com.cyvorio.fs.modules.bean;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MultiInputInfo extends BaseObject implements Serializable {
    public String text;
    public RecordAudio audio;
    public List<ImageItem> images=new ArrayList<>();

    public static class RecordAudio{
        public String url;
        public long duration;
        public String filePath;
    }
}
