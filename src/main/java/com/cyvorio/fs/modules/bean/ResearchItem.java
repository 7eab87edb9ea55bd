/*
 * A serializable research entry whose constructor always creates an ImageItem, so image is
 * non-null until reassigned.
 */
package com.cyvorio.fs.modules.bean;

import com.cyvorio.fs.widgets.ImagePicker.bean.ImageItem;

import java.io.Serializable;

public class ResearchItem implements Serializable{

    public ImageItem image;
    public int type;
    public String title;
    public int index;

    public ResearchItem(){
        image=new ImageItem("","",0L);
    }

}
