/*
 * Maps each folder kind to a subfolder of cyvorio_fs under the external storage root and creates
 * the folder on demand. Each getter goes through getNamedDir, which joins the base folder with the
 * enum's folder name and passes the result to ensureDir.
 */
package com.cyvorio.fs.xutils;

import android.os.Environment;

import java.io.File;

public class DirContext {

    /**
     * Package-private, so getNamedDir can be called with it only from this package. Each constant
     * holds the folder name used on disk.
     */
    enum DirName {
        Image("images"),
        Record("record"),
        RecordIm("recordIm"),
        VideoCompress("videoCompress"),
        Restore("restore"),
        Expression("expression"),
        DownLoad("downLoad");


        private String dirName;

        DirName(String dirName) {
            this.dirName = dirName;
        }

        public String getDirName() {
            return dirName;
        }
    }

    /**
     * 获取基础文件夹
     */
    public static File getBaseDir() {
        return new File(Environment.getExternalStorageDirectory(), "cyvorio_fs");
    }

    public static File getNamedDir(DirName dirName) {
        return ensureDir(getBaseDir(), dirName.getDirName());
    }

    /**
     * An existing directory is returned at once. Otherwise mkdirs also creates any missing
     * parents, but its result is not checked, so the returned File may not exist, for example when
     * a regular file already has that name.
     */
    public static File ensureDir(File parent, String dirName) {
        File dir = new File(parent, dirName);
        if (dir.exists() && dir.isDirectory()) {
            return dir;
        }

        dir.mkdirs();
        return dir;
    }

    /**
     * 获取图片文件夹
     */
    public static File getImageDir() {
        return getNamedDir(DirName.Image);
    }

    /**
     * 获取下载文件夹
     */
    public static File getDownloadDir() {
        return getNamedDir(DirName.DownLoad);
    }

    /**
     * 获取录音文件夹
     */
    public static File getRecordDir() {
        return getNamedDir(DirName.Record);
    }

    /**
     * 获取录音文件夹
     */
    public static File getRecordImDir() {
        return getNamedDir(DirName.RecordIm);
    }

    /**
     * 获取恢复文件夹
     */
    public static File getRestoreDir() {
        return getNamedDir(DirName.Restore);
    }

    /**
     * 获取表情文件夹
     */
    public static File getExpressionDir() {
        return getNamedDir(DirName.Expression);
    }

}
