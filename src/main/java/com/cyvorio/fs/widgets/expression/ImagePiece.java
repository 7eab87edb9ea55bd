package com.cyvorio.fs.widgets.expression;

/**
 * One image file from the expression directory. Its file name is the text token replaced by the
 * image.
 */
public class ImagePiece {

    /**
     * 文件全名
     */
    public String fileName;

    /**
     * 文件绝对路径
     */
    public String filePath;

    /**
     * 表情索引
     */
    public int index;
}
