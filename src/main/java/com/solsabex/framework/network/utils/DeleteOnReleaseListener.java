/*
 * A file listener that deletes the file at path whenever the transfer is released, so an
 * interrupted download leaves nothing behind.
 */
package com.solsabex.framework.network.utils;

import com.solsabex.framework.network.listener.FileHttpListener;

import java.io.File;

/**
 * 下载中断时删除不完整的文件
 */
final class DeleteOnReleaseListener extends FileHttpListener {
	/**
	 * Must be set before release runs, because release builds a File from it.
	 */
	String path;

	@Override
	public void release(int reason) {
		super.release(reason);
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	protected DeleteOnReleaseListener() {
		super(null);
	}
}
