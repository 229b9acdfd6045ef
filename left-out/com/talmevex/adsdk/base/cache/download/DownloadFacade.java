/*
 * Static entry points that AdCacheManager uses to register, pause, cancel and look up downloads
 * keyed by CacheItem.key. Each download is held in DownloadStore as a DownloadItem that wraps its
 * CacheItem and a DownloadTask. Listeners added here are called through CallbackRegistry.
 */
package com.talmevex.adsdk.base.cache.download;

import android.content.Context;

import com.talmevex.adsdk.base.cache.CacheItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DownloadFacade {

	/**
	 * Maps a download key back to its CacheItem, or null once DownloadStore no longer has it.
	 */
	public static CacheItem getItem(String key) {
		DownloadItem item = DownloadStore.get(key);
		if (item != null) {
			return item.cacheItem;
		} else {
			return null;
		}
	}

	public static void reset() {
		DownloadCleaner.clean();
	}

	/**
	 * If an equal CacheItem is already stored under the key, its DownloadItem is kept: byte counts
	 * are copied from item, state goes back to PENDING and listeners are notified. A different
	 * CacheItem under the same key is removed first and replaced by a new DownloadItem, which is
	 * stored without a notification.
	 */
	private static void startDownload(Context context, CacheItem item) {
		DownloadItem downloadItem = DownloadStore.get(item.key);
		if (downloadItem != null) {
			if (downloadItem.cacheItem.equals(item)) {
				downloadItem.setDownloadedBytes(item.downloadedBytes);
				downloadItem.setTotalBytes(item.totalBytes);
				downloadItem.state = DownloadState.PENDING;
				CallbackRegistry.getInstance().notifyListeners(item.key);
				return;
			}

			cancelDownload(item.key);
		}

		DownloadItem newItem = new DownloadItem(item);
		newItem.task = new DownloadTask(context, newItem);
		newItem.state = DownloadState.PENDING;
		DownloadStore.add(newItem);
	}

	/**
	 * Accepts one CacheItem or a non-empty List whose first element is exactly CacheItem. The
	 * class checks are exact, so subclasses and any other type are silently ignored.
	 */
	@SuppressWarnings("unchecked")
	public static <T> void startDownloads(Context context, T items) {
		if (items == null) return;
		if (items.getClass() == CacheItem.class) {
			startDownload(context, (CacheItem) items);
		} else if (items instanceof List && ((List) items).size() > 0 && ((List) items).get(0).getClass() == CacheItem.class) {
			for (CacheItem item : (List<CacheItem>) items) {
				startDownload(context, item);
			}
		}
	}

	/**
	 * Only a String key reaches DownloadStore; null and other types are ignored.
	 */
	public static <T> void cancelDownload(T key) {
		if (key == null) return;
		if (key.getClass() == String.class) {
			DownloadStore.remove((String) key);
		}
	}

	/**
	 * Creates the per-key list on first use and skips a listener already in it, so repeated calls
	 * register it once.
	 */
	public static void addListener(String key, DownloadListener listener) {
		CallbackRegistry registry = CallbackRegistry.getInstance();
		CopyOnWriteArrayList<DownloadListener> list;
		if (registry.listeners.containsKey(key)) {
			list = registry.listeners.get(key);
			if (list == null) {
				list = new CopyOnWriteArrayList<>();
			}
		} else {
			list = new CopyOnWriteArrayList<>();
		}

		if (!list.contains(listener)) {
			list.add(listener);
			registry.listeners.put(key, list);
		}
	}

	/**
	 * Cancels each stored download before clearing the store.
	 */
	public static void cancelAll() {
		for (DownloadItem item : DownloadStore.getAll()) {
			DownloadStore.cancel(item);
		}

		DownloadStore.clear();
	}

	/**
	 * As in cancelDownload, only a String key reaches DownloadStore.pause.
	 */
	public static <T> void pauseDownload(T key) {
		if (key == null) {
			return;
		}

		if (key.getClass() == String.class) {
			DownloadStore.pause((String) key);
		}
	}
}
