/*
 * Downloads a list of files one after another and reports combined progress. Each MultiFile
 * carries a weight, its share of the overall progress. The shared progress field holds the summed
 * weights of finished files, and each per-file listener adds the fraction done of the current file
 * on top. The loop stops at the first download that fails, is empty or has the wrong size.
 */
package com.solsabex.framework.network.utils;

import com.solsabex.framework.network.HttpProvider;
import com.solsabex.framework.network.HttpResult;
import com.solsabex.framework.network.listener.FileHttpListener;

import java.io.File;

public class MultiFileDownloadHelper {


	public static class MultiFile {
		public String url;
		public String path;
		public float weight;

		public MultiFile(String url, String path, float weight) {
			this.url = url;
			this.path = path;
			this.weight = weight;
		}
	}

	public interface MultiHttpListener {
		void onFailure();

		void onProgress(float progress);

		void onFileDone(String url);
	}

	private float progress = 0;

	public boolean downloadAll(final MultiHttpListener listener, MultiFile... files) {
		boolean result = false;
		if (files != null) {
			progress = 0;
			HttpProvider p = new HttpProvider();

			for (int i = 0; i < files.length; ++i) {
				final MultiFile item = files[i];
				HttpResult r = p.doGet(item.url, 10, new FileHttpListener(item.path) {

					private long downloaded = 0;
					private long total = 1;

					@Override
					public boolean open(String path) {
						if (getFile().exists()) {
							getFile().delete();
						}
						return super.open(path);
					}

					@Override
					public boolean prepare(long offset, long length) {
						total = length;
						return super.prepare(offset, length);
					}

					@Override
					public boolean write(byte[] buffer, int offset, int length) {
						downloaded += length;
						if (listener != null) {
							// With weights 0.5 and 0.5, after the first file and 300 of 1200 bytes
							// of the second, v = 0.5 + 300 * 0.5 / 1200 = 0.625.
							float v = progress + (downloaded + 0.0F) * item.weight / total;
							listener.onProgress(v);
						}
						return super.write(buffer, offset, length);
					}

					@Override
					public boolean complete() {
						progress += item.weight;
						return super.complete();
					}
				}
				);
				if (r == null || !r.isSuccess() || r.contentLength <= 0) {
					// error happens
					if (listener != null) {
						listener.onFailure();
					}
					return false;
				} else if (new File(item.path).length() != r.contentLength) {
					if (listener != null) {
						listener.onFailure();
					}
					return false;
				} else if (listener != null) {
					listener.onFileDone(item.url);
				}
			}
			result = true;
		}
		return result;
	}


}
