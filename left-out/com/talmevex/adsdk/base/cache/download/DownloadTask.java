/*
 * Runs one download for a DownloadItem. run sends a ranged HTTP request and prepares the temp
 * file, then download streams the body into that file and renames it on success. Each state change
 * is published through CallbackRegistry.notifyListeners, which reaches the registered
 * DownloadListeners. That covers CONNECTED, DOWNLOADING with every written chunk, and COMPLETED or
 * FAILED. The write loop stops once item.state leaves DOWNLOADING, so changing the state halts it.
 */
package com.talmevex.adsdk.base.cache.download;

import android.content.Context;

import com.talmevex.adsdk.base.common.config.HttpConfig;
import com.talmevex.adsdk.base.common.utils.FileUtils;
import com.talmevex.adsdk.base.common.utils.IoUtils;
import com.talmevex.adsdk.base.common.utils.StringUtils;
import com.talmevex.adsdk.base.http.HttpClient;
import com.talmevex.adsdk.base.http.HttpResponse;
import com.talmevex.adsdk.base.http.defaults.HttpDefaults;
import com.talmevex.adsdk.base.http.request.HttpRequest;
import com.talmevex.adsdk.base.http.request.UrlSource;
import com.talmevex.adsdk.base.http.response.ContentRange;
import com.talmevex.adsdk.base.http.response.HttpResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Downloads into a temp file next to the target and renames it when done. Each request resumes
 * from the downloadedBytes it recorded, or starts from zero when the temp file is gone.
 */
public final class DownloadTask implements Runnable {

	private final File tempFile;
	private final DownloadItem item;
	private final Context context;
	/**
	 * Set by run from the response body and consumed by download, which closes it in its finally
	 * block.
	 */
	private InputStream inputStream;

	public DownloadTask(Context context, DownloadItem item) {
		this.context = context;
		this.item = item;

		tempFile = new File(item.cacheItem.directory, FileUtils.getTempName(item.cacheItem.fileName));
	}

	/**
	 * Writes from downloadedBytes onward, so a resumed file continues where it stopped, and
	 * updates downloadedBytes after each chunk. Success needs the end of the stream, a non-zero
	 * size, a temp file length equal to the byte count, and the state still DOWNLOADING.
	 */
	@SuppressWarnings("ResultOfMethodCallIgnored")
	private void download() {
		String failReason = "download task errored and its state is not loading.";
		if (inputStream == null) {
			fail("download stream missing");
			return;
		}

		item.state = DownloadState.DOWNLOADING;
		CallbackRegistry.getInstance().notifyListeners(item.key);
		boolean downloadSucceeded = false;
		InputStream dataInputStream = new BufferedInputStream(inputStream);
		RandomAccessFile accessFile = null;
		String errorMessage = "";
		byte[] buffer = new byte[0x100000]; // 1MB

		try {
			// Mode rwd writes every update of the file content synchronously to the device.
			accessFile = new RandomAccessFile(tempFile, "rwd");
			long downloadSize = item.cacheItem.downloadedBytes;
			accessFile.seek(downloadSize);

			boolean reachedEnd = false;
			int len;
			// A state change made elsewhere ends the loop before the next read.
			while (item.state == DownloadState.DOWNLOADING) {
				len = dataInputStream.read(buffer, 0, buffer.length);
				if (len == -1) {
					reachedEnd = true;
					break;
				}

				accessFile.write(buffer, 0, len);
				downloadSize += len;
				item.setDownloadedBytes(downloadSize);
				CallbackRegistry.getInstance().notifyListeners(item.key);
			}

			if (reachedEnd && downloadSize > 0 && tempFile.length() == downloadSize && item.state == DownloadState.DOWNLOADING) {
				tempFile.renameTo(new File(item.cacheItem.directory, item.cacheItem.fileName));
				item.state = DownloadState.COMPLETED;
				downloadSucceeded = true;
				CallbackRegistry.getInstance().notifyListeners(item.key);
			}
		} catch (Exception e) {
			errorMessage = e.getMessage();
		} finally {
			// Any exit without success ends in fail, and an exception message is used as the
			// reason first. With no message, zero bytes gives the invalid size reason. Bytes on
			// disk with the state still DOWNLOADING give the not fully read reason, while bytes
			// after a state change keep the default reason. A body that ends at once leaves 0
			// bytes and reports invalid size.
			if (!downloadSucceeded) {
				if (StringUtils.isEmpty(errorMessage)) {
					if (item.cacheItem.downloadedBytes > 0L && tempFile.length() > 0L) {
						if (item.state == DownloadState.DOWNLOADING) {
							failReason = "the download stream was not fully read.";
						}
					} else {
						failReason = "the downloaded file has an invalid size.";
					}
				} else {
					failReason = errorMessage;
				}

				fail("download failed because of: " + failReason);
			}

			IoUtils.closeQuietly(accessFile);
			IoUtils.closeQuietly(dataInputStream);
			IoUtils.closeQuietly(inputStream);
		}

	}

	/**
	 * Records the reason and publishes FAILED to the listeners; every caller returns right after.
	 */
	private void fail(String failReason) {
		item.errorMessage = failReason;
		item.state = DownloadState.FAILED;
		CallbackRegistry.getInstance().notifyListeners(item.key);
	}

	@Override
	public final void run() {
		boolean needCreateFile;
		while (true) {
			// Recorded progress is useless once the temp file is gone, so the range restarts at
			// zero.
			if (!tempFile.exists()) {
				item.setDownloadedBytes(0L);
			}
			UrlSource source = new UrlSource(item.cacheItem.url);
			HttpRequest request = new HttpRequest<>(HttpConfig.getDefault(), source, context);
			request.options = HttpDefaults.downloadOptions();
			// Asks for the bytes from downloadedBytes on, for example bytes=4096- when 4096 bytes
			// are recorded.
			request.addHeader("Range", "bytes=" + item.cacheItem.downloadedBytes + "-");
			HttpResponse response = HttpClient.execute(request);
			if (response.result == null) {
				String failReason;
				if (response.error != null) {
					failReason = "the url request failed. Error code: " + response.error.code + ", error msg: " + response.error.getMessage();
				} else {
					failReason = "the url request failed.";
				}

				fail(failReason);
				return;
			}

			ContentRange contentRange = ContentRange.parse(((HttpResult) response.result).getHeader("Content-Range"));
			// The total comes from the Content-Range total when it is positive, otherwise from the
			// content length.
			long length = contentRange != null ? contentRange.total : 0L;
			if (length <= 0L) {
				length = ((HttpResult) response.result).getContentLength();
			}

			item.setTotalBytes(length);
			inputStream = ((HttpResult) response.result).body;
			String contentType = ((HttpResult) response.result).getHeader("Content-Type");
			item.cacheItem.contentType = contentType;
			needCreateFile = true;
			if (!tempFile.exists()) {
				break;
			}

			// A download resumes only when the server starts exactly where the temp file ends:
			// 4096 recorded and a Content-Range start of 4096 keeps the file and appends.
			// Otherwise the temp file is deleted and progress is reset. A response that starts at
			// 0 is then written from scratch. One that starts elsewhere, say 2048, is dropped, and
			// the loop asks again with bytes=0-.
			long fileSize = item.cacheItem.downloadedBytes;
			long returnedFileSize = contentRange != null ? contentRange.start : 0L;
			if (fileSize > 0L && fileSize == returnedFileSize) {
				item.cacheItem.resumed = true;
				needCreateFile = false;
				break;
			}

			if (!FileUtils.delete(tempFile)) {
				IoUtils.closeQuietly(inputStream);
				fail("temp file deletion failed.");
				return;
			}

			item.setDownloadedBytes(0L);
			if (returnedFileSize <= 0L) {
				break;
			}

			// the server answered from an offset the deleted temp file no longer has; request again from the start
			IoUtils.closeQuietly(inputStream);
			inputStream = null;
		}

		// A new or restarted download needs a fresh temp file; a resumed one keeps its content.
		if (needCreateFile && !FileUtils.createFile(tempFile)) {
			IoUtils.closeQuietly(inputStream);
			fail("temp file creation failed.");
			return;
		}

		// CONNECTED is published before streaming starts, and download then runs directly within
		// run.
		item.state = DownloadState.CONNECTED;
		CallbackRegistry.getInstance().notifyListeners(item.key);
		download();
	}
}
