/*
 * Singleton holding the SDK's global settings. parseConfig spreads a JSON config over per-area
 * holder singletons (app-set, thread, timeout, creative download, event, metric) and keeps the
 * top-level flags in its own fields. init applies the cached config from Throttle, or the built-in
 * default, then opens the two key-value stores and restores lastFetchTime. ConfigLoader then calls
 * getRefreshState, saveStatus and parseConfig to refresh. Throttle persists the status code,
 * message, cached JSON and fetch time across runs.
 */
package com.talmevex.adsdk.inner.config;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.talmevex.adsdk.base.common.KeyValueStore;
import com.talmevex.adsdk.base.common.gms.FileStoreFactory;
import com.talmevex.adsdk.base.common.hms.HwStoreFactory;
import com.talmevex.adsdk.base.common.storage.Throttle;
import com.talmevex.adsdk.base.common.task.TaskRunner;
import com.talmevex.adsdk.base.metric.AdConfig;
import com.talmevex.adsdk.base.metric.AppSetConfig;
import com.talmevex.adsdk.base.metric.EventConfig;
import com.talmevex.adsdk.base.metric.MetricConfig;
import com.talmevex.adsdk.base.metric.ThreadConfig;
import com.talmevex.adsdk.base.metric.TimeoutConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class GlobalConfig {

    /**
     * Fallback config applied when Throttle holds no cached JSON, including after a restriction
     * code clears it. It is parsed with cacheResult false, so it is never written to the cache
     * itself.
     */
    private static final String DEFAULT_CONFIG = "{\n" +
            "    \"abtest_ids\": \"\",\n" +
            "    \"country\": \"us\",\n" +
            "    \"state\": 1,\n" +
            "    \"appset_strategy\": {\n" +
            "        \"appset_interval\": 3600000,\n" +
            "        \"appset_retry\": 1,\n" +
            "        \"appset_retry_interval\": 60000\n" +
            "    },\n" +
            "    \"thread\": {\n" +
            "        \"ad_wrap\": 20,\n" +
            "        \"download\": 20,\n" +
            "        \"appset_metric\": 20,\n" +
            "        \"event_track\": 20\n" +
            "    },\n" +
            "    \"timeout\": {\n" +
            "        \"net_timeout\": 30000,\n" +
            "        \"ad_timeout\": 20000\n" +
            "    },\n" +
            "    \"crid_download\": {\n" +
            "        \"max_video\": 20,\n" +
            "        \"video_expire\": 259200000,\n" +
            "        \"max_img\": 20,\n" +
            "        \"img_expire\": 259200000\n" +
            "    },\n" +
            "    \"event\": {\n" +
            "        \"event_exp\": 3600000,\n" +
            "        \"event_retry\": 1\n" +
            "    },\n" +
            "    \"metric\": {\n" +
            "        \"metric_exp\": 3600000,\n" +
            "        \"metric_retry\": 1,\n" +
            "        \"metric_config\": [\n" +
            "        ]\n" +
            "    }\n" +
            "}";

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    static final class InstanceHolder {
        private static final GlobalConfig instance = new GlobalConfig();
    }

    public static GlobalConfig getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The context used by the background tasks in getGgStore and getHwStore when they create the
     * real stores.
     */
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * True until a parsed config sets "om" to 2.
     */
    protected boolean omEnabled = true;
    protected String abtestIds;
    protected String country;
    protected boolean stateEnabled;
    protected KeyValueStore ggStore;
    protected KeyValueStore hwStore;

    private GlobalConfig() {
    }

    /**
     * A failure count above the app-set retry count blocks retrying. For example, with retry 1,
     * counts 0 and 1 pass and 2 stops. Otherwise the interval decides: with retryInterval 60000
     * and the last attempt at uptime 100000, a call at 150000 gets false and a call at 160000 gets
     * true.
     */
    public static boolean shouldRetry(int failCount, long lastRequestTime) {
        if (failCount > AppSetConfig.Holder.getInstance().retry) {
            return false;
        }
        long intervalMs = SystemClock.elapsedRealtime() - lastRequestTime;
        long retryIntervalMs = AppSetConfig.Holder.getInstance().retryInterval;
        return intervalMs >= retryIntervalMs;
    }

    public static ThreadConfig getThreadConfig() {
        return ThreadConfig.Holder.getInstance();
    }

    public static AdConfig getCridDownloadConfig() {
        return AdConfig.Holder.getInstance();
    }

    public static MetricConfig getMetricConfig() {
        return MetricConfig.Holder.getInstance();
    }

    public static EventConfig getEventConfig() {
        return EventConfig.Holder.getInstance();
    }

    public static int getAdWrapThreads() {
        return ThreadConfig.Holder.getInstance().adWrap;
    }

    public static long getNetTimeout() {
        return TimeoutConfig.Holder.getInstance().netTimeout;
    }

    public static long getAdTimeout() {
        return TimeoutConfig.Holder.getInstance().adTimeout;
    }

    /**
     * False while Throttle holds one of the restriction codes 100-102.
     */
    public static boolean isNormalState() {
        int throttleCode = Throttle.getStatusCode();
        return throttleCode != 100 && throttleCode != 101 && throttleCode != 102;
    }

    public static String getConfigString() {
        return Throttle.getStatusMessage();
    }

    public static int getStatusCode() {
        return Throttle.getStatusCode();
    }

    /**
     * Parses with cacheResult false, so replaying the cache or the default neither rewrites the
     * cache nor touches the fetch time.
     */
    private void loadCachedConfig() {
        String cached = Throttle.getCachedConfig();
        if (TextUtils.isEmpty(cached)) {
            cached = DEFAULT_CONFIG;
        }
        parseConfig(cached, false);
    }

    // Codes 100-102 put the SDK into a restricted state and reset the cached config to the defaults.
    public final boolean saveStatus(int code, String message) {
        // Code 1 resets the stored status to normal with an empty message. Other codes outside
        // 100-102 leave the stored status as it is. A false return tells the caller to parse the
        // response body itself.
        if (code != 100 && code != 101 && code != 102) {
            if (code == 1) {
                Throttle.setStatusCode(1);
                Throttle.setStatusMessage("");
            }
            return false;
        }
        Throttle.setStatusCode(code);
        Throttle.setStatusMessage(message);
        // Emptying the cache makes loadCachedConfig fall back to DEFAULT_CONFIG.
        Throttle.setCachedConfig("");
        loadCachedConfig();
        // Recording a fetch time marks the restricted result as fresh, so getRefreshState returns
        // 2 until the app-set interval has passed.
        lastFetchTime = System.currentTimeMillis();
        Throttle.setLastFetchTime(lastFetchTime);
        return true;
    }

    protected long lastFetchTime;

    /**
     * Malformed text fails in the JSONObject constructor before any field changes, and the method
     * returns false. A section absent from the JSON leaves that holder's values as they were.
     * Within a present section, each missing key falls back to the default given in its opt call.
     */
    public final boolean parseConfig(String json, boolean cacheResult) {
        if (TextUtils.isEmpty(json)) return false;
        try {
            JSONObject root = new JSONObject(json);

            // Any "om" value other than 2, including an absent one, enables it. For "state", only
            // 1 enables.
            omEnabled = root.optInt("om", 1) != 2;
            stateEnabled = root.optInt("state", 1) == 1;
            country = root.optString("country", "");
            abtestIds = root.optString("abtest_ids", "");

            AppSetConfig appsetConfig = AppSetConfig.Holder.getInstance();
            JSONObject appsetStrategy = root.optJSONObject("appset_strategy");
            if (appsetStrategy != null) {
                appsetConfig.interval = appsetStrategy.optInt("appset_interval", 3600000);
                appsetConfig.retry = appsetStrategy.optInt("appset_retry", 1);
                appsetConfig.retryInterval = appsetStrategy.optInt("appset_retry_interval", 60000);
            }

            ThreadConfig threadConfig = ThreadConfig.Holder.getInstance();
            JSONObject thread = root.optJSONObject("thread");
            if (thread != null) {
                threadConfig.adWrap = thread.optInt("ad_wrap", 20);
                threadConfig.download = thread.optInt("download", 20);
                threadConfig.appsetMetric = thread.optInt("appset_metric", 20);
                threadConfig.eventTrack = thread.optInt("event_track", 20);
            }

            TimeoutConfig timeoutConfig = TimeoutConfig.Holder.getInstance();
            JSONObject timeout = root.optJSONObject("timeout");
            if (timeout != null) {
                timeoutConfig.netTimeout = timeout.optInt("net_timeout", 30000);
                timeoutConfig.adTimeout = timeout.optInt("ad_timeout", 0);
            }

            AdConfig cridConfig = AdConfig.Holder.getInstance();
            JSONObject cridDownload = root.optJSONObject("crid_download");
            if (cridDownload != null) {
                cridConfig.maxVideo = cridDownload.optInt("max_video", 20);
                cridConfig.videoExpire = cridDownload.optLong("video_expire", 259200000L);
                cridConfig.maxImg = cridDownload.optInt("max_img", 20);
                cridConfig.imgExpire = cridDownload.optLong("img_expire", 259200000L);
            }

            EventConfig eventConfig = EventConfig.Holder.getInstance();
            JSONObject event = root.optJSONObject("event");
            if (event != null) {
                eventConfig.eventExp = event.optLong("event_exp", 3600000L);
                eventConfig.eventRetry = event.optInt("event_retry", 1);
            }

            MetricConfig metricConfig = MetricConfig.Holder.getInstance();
            JSONObject metric = root.optJSONObject("metric");
            metricConfig.updateFromJson(metric);

            // Only fetched results ask for caching. The stored text is what loadCachedConfig
            // replays on the next init, and the time feeds hasFetched and getRefreshState.
            if (cacheResult) {
                lastFetchTime = System.currentTimeMillis();
                Throttle.setLastFetchTime(lastFetchTime);
                Throttle.setCachedConfig(json);
            }
            return true;
        } catch (JSONException ignored) {
        }
        return false;
    }

    public final void loadAdvCaches() {
        getGgStore();
        getHwStore();
    }

    // 1: the config is stale and should be fetched again, 2: the config is still fresh.
    public final int getRefreshState() {
        long appsetInterval = AppSetConfig.Holder.getInstance().interval;
        // The absolute difference makes a clock set backward count as elapsed time too. For
        // example, with interval 3600000 and a fetch two hours ago, 7200000 > 3600000 gives 1. A
        // lastFetchTime of 0 also gives 1.
        long elapsed = Math.abs(System.currentTimeMillis() - lastFetchTime);
        if (elapsed > appsetInterval) {
            return 1;
        } else {
            return 2;
        }
    }

    public final String getAbtestIds() {
        return abtestIds;
    }

    public final String getCountry() {
        return country;
    }

    public final boolean isStateEnabled() {
        return stateEnabled;
    }

    public final boolean isOmEnabled() {
        return omEnabled;
    }

    /**
     * Hands back the placeholder until the task posted to queue 0 replaces it with the real store.
     * Each call made while the placeholder is still in place posts another creation task.
     */
    public final KeyValueStore getGgStore() {
        if (ggStore == null) {
            ggStore = KeyValueStore.PLACEHOLDER;
        }
        if (ggStore.isPlaceholder()) {
            TaskRunner.post(0, new Runnable() {
                public final void run() {
                    ggStore = FileStoreFactory.create(appContext);
                    ggStore.setTableName("gg_adv_info");
                }
            });
        }
        return ggStore;
    }

    /**
     * Same lazy swap as getGgStore, using the Hw factory and the "hw_adv_info" table.
     */
    public final KeyValueStore getHwStore() {
        if (hwStore == null) {
            hwStore = KeyValueStore.PLACEHOLDER;
        }
        if (hwStore.isPlaceholder()) {
            TaskRunner.post(0, new Runnable() {
                public final void run() {
                    hwStore = HwStoreFactory.create(appContext);
                    hwStore.setTableName("hw_adv_info");
                }
            });
        }
        return hwStore;
    }

    public final boolean hasFetched() {
        // lastFetchTime becomes nonzero only through saveStatus, a cached parse, or the value
        // restored in init.
        return lastFetchTime != 0;
    }

    public final void init() {
        // Runs first because parsing the cache does not touch lastFetchTime. The stored fetch time
        // is restored at the end, so getRefreshState and hasFetched reflect the last real fetch.
        loadCachedConfig();

        ggStore = KeyValueStore.open("gg_adv_info");
        hwStore = KeyValueStore.open("hw_adv_info");
        // Schedules real store creation for whichever opened store is still a placeholder.
        loadAdvCaches();

        lastFetchTime = Throttle.getLastFetchTime();
    }
}
