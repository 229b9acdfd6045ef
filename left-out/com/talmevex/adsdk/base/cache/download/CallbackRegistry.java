/*
 * Sends download state changes to the DownloadListeners registered for each key. DownloadTask and
 * DownloadFacade call notifyListeners with a key, which fetches the DownloadItem from
 * DownloadStore and dispatches on its state. Listeners are added by DownloadFacade.addListener,
 * which writes the same map.
 */
package com.talmevex.adsdk.base.cache.download;

import com.talmevex.adsdk.base.common.utils.FileUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A single shared ConcurrentHashMap of listeners, read by download threads and written by callers.
 */
final class CallbackRegistry {
	private static CallbackRegistry instance = new CallbackRegistry();
	ConcurrentHashMap<String, CopyOnWriteArrayList<DownloadListener>> listeners = new ConcurrentHashMap<>();

	protected static CallbackRegistry getInstance() {
		return instance;
	}

	/**
	 * StateMap.cases turns item.state into a case number. Cases 1 and 2 send nothing, and cases 3
	 * to 5 call onReady, onProgress or onPaused. Cases 6 and 7 call onDownloaded or onFailed and
	 * unregister each listener as they go. Removing inside the loop works because the
	 * CopyOnWriteArrayList iterator walks a snapshot.
	 */
	private void dispatch(DownloadItem item, CopyOnWriteArrayList<DownloadListener> listeners) {
		switch (StateMap.cases[item.state - 1]) {
			case 1: {
				break;
			}
			case 2: {
				return;
			}
			case 3: {
				for (DownloadListener listener : listeners) {
					listener.onReady(item.key);
				}

				return;
			}
			case 4: {
				for (DownloadListener listener : listeners) {
					String key = item.key;
					FileUtils.format(item.progressInfo);
					listener.onProgress(key);
				}

				return;
			}
			case 5: {
				for (DownloadListener listener : listeners) {
					listener.onPaused(item.key);
				}

				return;
			}
			case 6: {
				for (DownloadListener listener : listeners) {
					listener.onDownloaded(item.key);
					removeListener(item.key, listener);
				}

				return;
			}
			case 7: {
				for (DownloadListener listener : listeners) {
					listener.onFailed(item.key, item.errorCode, item.errorMessage, item.cacheItem.downloadedBytes);
					removeListener(item.key, listener);
				}
				break;
			}
			default:
				break;
		}

	}

	private void removeListener(String key, DownloadListener listener) {
		if (listeners.containsKey(key)) {
			CopyOnWriteArrayList<DownloadListener> keyListeners = listeners.get(key);
			if (keyListeners != null && keyListeners.contains(listener)) {
				keyListeners.remove(listener);
			}
		}

	}

	/**
	 * Does nothing unless the key has a listener list and DownloadStore still holds its item.
	 */
	public final void notifyListeners(String key) {
		if (listeners.containsKey(key)) {
			CopyOnWriteArrayList<DownloadListener> keyListeners = listeners.get(key);
			if (keyListeners != null) {
				DownloadItem item = DownloadStore.get(key);
				if (item != null) {
					dispatch(item, keyListeners);
				}
			}
		}

	}

	/**
	 * Empties the list but keeps the key in the map.
	 */
	protected final void clearListeners(String key) {
		if (listeners.containsKey(key) && listeners.get(key) != null) {
			listeners.get(key).clear();
		}

	}
}
