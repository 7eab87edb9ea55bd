/*
 * Downloads one url per call on a new thread into a file under the given directory, streaming
 * bytes into a ".part" file beside the target and renaming it to the target only when the request
 * succeeds. getLocalPath first asks the DownloadTable for a path stored by an earlier finished
 * download, and otherwise derives a name from the url. runTask fills the shared Task's sizes as
 * the FileHttpListener reports them, records the finished file in the table, and calls the
 * listener with onStart, onPrepare, onProgress for each chunk and onFinish, all on the download
 * thread.
 */
package com.solsabex.framework.download;

import com.solsabex.framework.config.FrameworkConfig;
import com.solsabex.framework.database.DataBaseHelper;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.download.db.DownloadTable;
import com.solsabex.framework.network.HttpProvider;
import com.solsabex.framework.network.HttpResult;
import com.solsabex.framework.network.listener.FileHttpListener;

import java.io.File;

/**
 * Downloads files into a directory, each under a name made from its address, on a thread of its
 * own; finished downloads are recorded in the DownloadTable.
 */
public class DownloadManager {
    /**
     * Directory for derived file names only; a path already stored in the table is returned as it
     * is.
     */
    private final File dir;

    public DownloadManager(File dir) {
        this.dir = dir;
    }

    /** Where the file for the url is (or will be) saved. */
    public String getLocalPath(String url) {
        DownloadTable table = getTable();
        String path = table == null ? null : table.findPath(url);
        if (path != null) {
            return path;
        }
        // Example: a url ending in "/a/pic.png" gets the hex of its hashCode plus ".png". The
        // extension is kept only when the last dot lies after the last slash and the suffix, dot
        // included, is at most 5 characters, so "x.com/page" gets none.
        String name = Integer.toHexString(url.hashCode());
        int dot = url.lastIndexOf('.');
        if (dot > url.lastIndexOf('/') && url.length() - dot <= 5) {
            name += url.substring(dot);
        }
        return new File(dir, name).getAbsolutePath();
    }

    public Task download(String url, final Task.TaskListener listener) {
        final Task task = new Task(url, getLocalPath(url));
        // Set before the thread starts so the returned Task already reads as running; runTask
        // clears it just before onFinish.
        task.running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runTask(task, listener);
            }
        }, "download").start();
        return task;
    }

    private void runTask(final Task task, final Task.TaskListener listener) {
        listener.onStart(task);
        final File part = new File(task.getPath() + ".part");
        HttpResult result = new HttpProvider().doGet(task.getUrl(), FrameworkConfig.getInstance().getTimeout(),
                new FileHttpListener(part.getPath()) {
                    @Override
                    public boolean prepare(long offset, long length) {
                        task.totalSize = length;
                        listener.onPrepare(task, offset, length);
                        return super.prepare(offset, length);
                    }

                    @Override
                    public boolean write(byte[] buffer, int offset, int length) {
                        // Counts the bytes delivered in this run from zero, whatever offset
                        // prepare announced.
                        task.downloadedSize += length;
                        listener.onProgress(task, task.downloadedSize, task.totalSize);
                        return super.write(buffer, offset, length);
                    }
                });
        // Short-circuits, so the rename is tried only after a successful result and nothing is
        // moved to the target path when the request failed.
        boolean ok = result != null && result.isSuccess() && part.renameTo(new File(task.getPath()));
        DownloadTable table = getTable();
        if (ok && table != null) {
            DownloadTable.DownloadItem item = new DownloadTable.DownloadItem();
            item.url = task.getUrl();
            item.path = task.getPath();
            item.size = task.downloadedSize;
            table.save(item);
        }
        task.running = false;
        listener.onFinish(task, ok ? Task.RESULT_OK : Task.RESULT_FAILED);
    }

    /**
     * Null when no database helper is set up; callers then skip the table and use derived paths
     * only.
     */
    private static DownloadTable getTable() {
        DataBaseHelper helper = DataBaseManager.getInstance().getHelper();
        return helper == null ? null : helper.getTable(DownloadTable.class);
    }
}
