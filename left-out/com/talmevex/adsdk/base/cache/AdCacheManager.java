/*
 * Tracks ad cache downloads in four lists (loading, loaded, pending and idle) and moves each
 * CacheItem between them. enqueue and promote decide what starts. Loading is held to 100 items
 * unless a caller passes isNow, pending items go first, and idle items come back only after a
 * failure cool-down. startLoad either reports a file already on disk at once, or hands the item to
 * DownloadFacade and registers this object as its DownloadListener. The listener callbacks move
 * finished items to loaded and failed ones to idle, report to the owner's Listener and call
 * promote to fill the freed slot.
 */
package com.talmevex.adsdk.base.cache;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.talmevex.adsdk.base.cache.download.DownloadFacade;
import com.talmevex.adsdk.base.cache.download.DownloadListener;
import com.talmevex.adsdk.base.common.network.NetworkType;
import com.talmevex.adsdk.base.common.task.TaskRunner;
import com.talmevex.adsdk.base.common.throttle.Throttle;
import com.talmevex.adsdk.base.common.utils.FileUtils;
import com.talmevex.adsdk.base.common.utils.NetworkUtils;
import com.talmevex.adsdk.base.common.utils.StringUtils;
import com.talmevex.adsdk.base.metric.AdConfig;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdCacheManager implements DownloadListener {

	/**
	 * Used for the network type lookup in onProgress and passed to DownloadFacade when a download
	 * starts.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private final Context context;
	private final AdConfig config;
	final Listener listener;


	/**
	 * Items move between these lists as they are queued, started, finished or failed; only
	 * loadingItems is size-limited, through hasCapacity.
	 */
	public final CopyOnWriteArrayList<CacheItem> loadingItems;
	public final CopyOnWriteArrayList<CacheItem> loadedItems;
	public final CopyOnWriteArrayList<CacheItem> pendingItems;
	public final CopyOnWriteArrayList<CacheItem> idleItems;

	public AdCacheManager(Context context, AdConfig config, Listener listener) {
		this.context = context;
		this.listener = listener;

		// Resets the download layer through DownloadFacade before this manager queues anything.
		DownloadFacade.reset();

		this.config = config;

		this.loadingItems = new CopyOnWriteArrayList<>();
		this.loadedItems = new CopyOnWriteArrayList<>();
		this.pendingItems = new CopyOnWriteArrayList<>();
		this.idleItems = new CopyOnWriteArrayList<>();
	}

	/**
	 * Finds an item through indexOf, so CacheItem equality decides the match, and returns the
	 * stored instance rather than the key. If the list shrinks between indexOf and get, the
	 * exception is swallowed and null is returned.
	 */
	private static CacheItem findItem(List<CacheItem> list, CacheItem key) {
		int index = list.indexOf(key);
		CacheItem target = null;
		try {
			if (index >= 0) {
				target = list.get(index);
			}
		} catch (Exception ignored) {
		}

		return target;
	}

	/**
	 * Linear search that matches on both directory and fileName; it returns null for an empty
	 * appName or fileName, or when nothing matches.
	 */
	private static CacheItem findByKey(List<CacheItem> list, String appName, String fileName) {
		if (!StringUtils.isEmpty(appName) && !StringUtils.isEmpty(fileName)) {
			CacheItem target = null;
			Iterator<CacheItem> iterator = list.iterator();

			while (iterator.hasNext()) {
				CacheItem item = iterator.next();
				if (TextUtils.equals(appName, item.directory) && TextUtils.equals(fileName, item.fileName)) {
					target = item;
					break;
				}
			}

			return target;
		} else {
			return null;
		}
	}

	/**
	 * Returns the first item in list order that may start; without needCDTime that is simply the
	 * first element. With it, an item that never failed (lastFailTime 0) is skipped. An item with
	 * failCount 2 that failed 4 minutes ago gives 240000 <= 300000 and is skipped, while at 6
	 * minutes it qualifies.
	 */
	private static CacheItem pollAvailable(List<CacheItem> list, boolean needCDTime) {
		Iterator<CacheItem> iterator = list.iterator();
		while (iterator.hasNext()) {
			CacheItem item = iterator.next();
			boolean available = true;
			if (needCDTime) {
				// a failed item waits 5 minutes before a retry, 30 minutes after three failures
				int coolDown = item.failCount >= 3 ? 1800000 : 300000;
				if (item.lastFailTime <= 0L || System.currentTimeMillis() - item.lastFailTime <= coolDown) {
					available = false;
				}
			}

			if (available) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Sets startTime, the base for every duration sent to the Listener. A file already on disk, or
	 * a missing connection, is settled at once with status 0. Both of those paths leave loading
	 * and call promote, which can chain into further startLoad calls. Otherwise the download is
	 * registered, this object is added as its listener, and pauseDownload is called with the same
	 * key.
	 */
	private void startLoad(Context context, CacheItem item) {
		item.startTime = SystemClock.elapsedRealtime();

		if (!FileUtils.exists(item.directory, item.fileName)) {
			if (!NetworkUtils.isConnected()) {
				loadingItems.remove(item);
				listener.onFailed(item, 0, SystemClock.elapsedRealtime()-item.startTime);
				promote();
			} else {
				DownloadFacade.startDownloads(context, item);
				DownloadFacade.addListener(item.key, this);
				DownloadFacade.pauseDownload(item.key);
			}
		} else {
			FileUtils.touch(item.directory, item.fileName);
			item.status = 3;
			item.totalBytes = FileUtils.getFileSize(item.getFilePath(), 1);
			loadingItems.remove(item);
			loadedItems.add(item);
			listener.onDownloaded(item, 0, 0L);
			promote();
		}
	}

	/**
	 * enqueue with isNow skips this check, so loading can grow past 100.
	 */
	private boolean hasCapacity() {
		return loadingItems.size() < 100;
	}

	/**
	 * Searches loading, loaded, pending, then idle and returns the first match. url is compared
	 * against item.fileName, and an empty appName or url gives null.
	 */
	public final CacheItem getItem(String appName, String url) {
		if (!StringUtils.isEmpty(appName) && !StringUtils.isEmpty(url)) {
			CacheItem item = findByKey(loadingItems, appName, url);
			if (item == null) {
				item = findByKey(loadedItems, appName, url);
			}

			if (item == null) {
				item = findByKey(pendingItems, appName, url);
			}

			if (item == null) {
				item = findByKey(idleItems, appName, url);
			}

			return item;
		} else {
			return null;
		}
	}

	/**
	 * Starts at most one item per call. Nothing happens while Throttle reports throttled or while
	 * loading holds 100 items. Pending items win over idle ones, which are taken only after their
	 * cool-down.
	 */
	final void promote() {

		if(Throttle.isThrottled()) {
			return;
		}

		if (!hasCapacity()) {
			return;
		}

		CacheItem nextItem = pollAvailable(pendingItems, false);
		if (nextItem != null) {
			pendingItems.remove(nextItem);
		}

		if (nextItem == null) {
			nextItem = pollAvailable(idleItems, true);
			if (nextItem != null) {
				idleItems.remove(nextItem);
			}
		}

		if (nextItem != null) {
			loadingItems.add(nextItem);
			startLoad(context, nextItem);
		}
	}

	/**
	 * A file already on disk is only touched and reported with status 0, without entering any
	 * list; an item already loading is ignored.
	 */
	public final void enqueue(CacheItem item, boolean isNow) {
		CacheItem targetItem;

		if (FileUtils.exists(item.getFilePath())) {
			FileUtils.touch(item.directory, item.fileName);
			listener.onDownloaded(item, 0, 0L);
			return;
		}

		targetItem = findItem(loadingItems, item);
		if (targetItem != null) { // in loading
			return;
		}

		// A pending match only gets its url refreshed. If there is room or isNow is set, it is
		// removed from pending, falls through and is added to loading.
		targetItem = findItem(pendingItems, item);
		if (targetItem != null) { // in pending
			targetItem.url = item.url;
			if (!isNow && !hasCapacity()) {
				return;
			}
			pendingItems.remove(targetItem);
		}

		// An idle match is reused with the new url and status 0, so it keeps its failCount and
		// lastFailTime.
		targetItem = findItem(idleItems, item);
		if (targetItem != null) {
			idleItems.remove(targetItem);
			targetItem.url = item.url;
			targetItem.status = 0;
			item = targetItem;
		}

		// Without room and without isNow the item waits in pending.
		if (!hasCapacity() && !isNow) {
			pendingItems.add(item);
			return;
		}

		// immediate keeps onFailed from raising failCount for this item.
		item.immediate = isNow;
		loadingItems.add(item);
		startLoad(context, item);
	}

	/**
	 * Ignores keys the download layer no longer maps to a CacheItem; otherwise forwards the item
	 * through TaskRunner.post.
	 */
	@Override
	public final void onReady(final String key) {
		final CacheItem item = DownloadFacade.getItem(key);
		if (item == null) {
			return;
		}

		TaskRunner.post(1, new Runnable() {
			@Override
			public final void run() {
				listener.onReady(item);
			}
		});
	}

	/**
	 * Gives the item status 4 and stamps lastFailTime, which starts its idle cool-down. It then
	 * moves the item from loading to idle and calls promote to fill the slot. The Listener
	 * receives errorType and the milliseconds since startLoad.
	 */
	@Override
	public final void onFailed(final String key, final int errorType, final String errorMessage, final long cache) {
		TaskRunner.post(1, new Runnable() {
			@Override
			public final void run() {
				long time = SystemClock.elapsedRealtime();
				CacheItem item = DownloadFacade.getItem(key);
				if (item == null) {
					return;
				}

				item.status = 4;
				if (!item.immediate) {
					item.failCount++;
				}

				item.lastFailTime = System.currentTimeMillis();
				listener.onFailed(item, errorType, time - item.startTime);
				loadingItems.remove(item);
				idleItems.add(item);
				promote();
			}
		});
	}

	/**
	 * Sets status 1 and reports progress only after more than a tenth of totalBytes has arrived
	 * since the last report.
	 */
	@Override
	public final void onProgress(final String key) {
		final CacheItem item = DownloadFacade.getItem(key);
		if (item == null) {
			return;
		}

		if (item.status != 1) {
			item.status = 1;
		}

		boolean dispatchable;

		// With totalBytes 1000 and reportedBytes 0, 150 downloaded gives 15000 > 10000, so it
		// reports and reportedBytes becomes 150. At 240 the gain of 90 gives 9000 and nothing is
		// sent. A totalBytes of 0 never reports.
		if (item.totalBytes > 0L) {
			dispatchable = (item.downloadedBytes - item.reportedBytes) * 100L > item.totalBytes * 10L;
			if (dispatchable) {
				item.reportedBytes = item.downloadedBytes;
			}
		} else {
			dispatchable = false;
		}

		if (!dispatchable || !item.reportsProgress()) {
			return;
		}

		// Progress is sent with status 2 only when NetworkType.getType returns 3, 4 or 5.
		int netType = NetworkType.getType(context);
		if (netType == 3 || netType == 4 || netType == 5) {
			final long timeCost = SystemClock.elapsedRealtime() - item.startTime;
			TaskRunner.post(1, new Runnable() {
				@Override
				public final void run() {
					listener.onDownloaded(item, 2, timeCost);
				}
			});
		}
	}

	/**
	 * Only the status changes, to 2; the item stays in loading.
	 */
	@Override
	public final void onPaused(String key) {
		CacheItem item = DownloadFacade.getItem(key);
		if (item != null) {
			item.status = 2;
		}
	}

	/**
	 * Moves the item to loaded with status 3 and reports status 1 with the elapsed time. It then
	 * removes the key from DownloadStore through cancelDownload before promote starts the next
	 * item.
	 */
	@Override
	public final void onDownloaded(final String key) {
		TaskRunner.post(1, new Runnable() {
			@Override
			public final void run() {
				CacheItem item = DownloadFacade.getItem(key);
				if (item == null) {
					return;
				}

				long time = SystemClock.elapsedRealtime();
				item.status = 3;
				loadingItems.remove(item);
				loadedItems.add(item);
				listener.onDownloaded(item, 1, time - item.startTime);
				DownloadFacade.cancelDownload(item.key);
				promote();
			}
		});
	}

	/**
	 * In onDownloaded the status is 0 for a file found on disk, 1 for a finished download and 2
	 * for progress. The last argument carries milliseconds since startLoad, or 0 for a file found
	 * on disk.
	 */
	public interface Listener {
		void onReady(CacheItem item);
		void onDownloaded(CacheItem item, int status, long cache);
		void onFailed(CacheItem item, int status, long cache);
	}
}
