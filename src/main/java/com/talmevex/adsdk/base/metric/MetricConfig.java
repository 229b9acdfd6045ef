package com.talmevex.adsdk.base.metric;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings that decide which metric events may be sent, along with expiry and retry values, shared
 * through Holder.
 */
public final class MetricConfig {
    public int expireIntervalMillis;
    public int retryCount;
    private HashSet<String> eventNames;

    private MetricConfig() {
        // The default expiry is 3,600,000 ms, one hour; the same default applies when the JSON
        // lacks "metric_exp".
        this.expireIntervalMillis = 60 * 60 * 1000;
        this.retryCount = 1;
        this.eventNames = new HashSet<>();
    }

    public final void updateFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        this.expireIntervalMillis = jsonObject.optInt("metric_exp", 60 * 60 * 1000);
        this.retryCount = jsonObject.optInt("metric_retry", 1);
        JSONArray jsonArray = jsonObject.optJSONArray("metric_config");

        // The old event set is cleared before the array is read, so names from earlier configs
        // never carry over.
        this.eventNames.clear();
        // A missing "metric_config" leaves the set empty, so every event is allowed.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            this.eventNames.add(jsonArray.optString(i));
        }
    }

    public final boolean isAllowedMetric(String event) {
        // An empty set allows every event, so an empty or cleared config imposes no filter.
        if (this.eventNames.isEmpty()) {
            return true;
        }

        return this.eventNames.contains(event);
    }

    @Override
    public final String toString() {
        return this.eventNames.toString();
    }

    /**
     * Holder for the shared instance.
     */
    public static final class Holder {
        private static final MetricConfig INSTANCE = new MetricConfig();

        public static MetricConfig getInstance() {
            return INSTANCE;
        }
    }
}
