/*
 * Exercises how the metric settings singleton applies a JSON section. Each section replaces the
 * event list and the values, a null section is ignored, and an empty event list admits every event
 * name. All tests share the one instance from the holder, so each test first sets its own state.
 */
package com.talmevex.adsdk.base.metric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class MetricConfigTest {
    private final MetricConfig config = MetricConfig.Holder.getInstance();

    @Test
    public void updateReplacesEventsAndValues() throws Exception {
        config.updateFromJson(new JSONObject("{\"metric_exp\": 5000, \"metric_retry\": 3, \"metric_config\": [\"load\", \"show\"]}"));
        config.updateFromJson(new JSONObject("{\"metric_config\": [\"click\"]}"));

        // The second section lacked metric_exp and metric_retry, so they fall back to one hour and
        // 1 instead of keeping 5000 and 3.
        assertEquals(60 * 60 * 1000, config.expireIntervalMillis);
        assertEquals(1, config.retryCount);
        assertTrue(config.isAllowedMetric("click"));
        assertFalse(config.isAllowedMetric("load"));
    }

    @Test
    public void nullSectionChangesNothing() throws Exception {
        config.updateFromJson(new JSONObject("{\"metric_exp\": 5000, \"metric_retry\": 3, \"metric_config\": [\"load\"]}"));
        config.updateFromJson(null);

        assertEquals(5000, config.expireIntervalMillis);
        assertEquals(3, config.retryCount);
        assertFalse(config.isAllowedMetric("show"));
    }

    @Test
    public void emptyEventSetAllowsEveryEvent() throws Exception {
        config.updateFromJson(new JSONObject("{\"metric_config\": []}"));

        assertTrue(config.isAllowedMetric("anything"));

        // a section without the event list
        config.updateFromJson(new JSONObject("{\"metric_config\": [\"load\"]}"));
        // This section has no metric_config, which clears the earlier load-only list, so any name
        // passes again.
        config.updateFromJson(new JSONObject("{\"metric_exp\": 5000}"));

        assertEquals(5000, config.expireIntervalMillis);
        assertTrue(config.isAllowedMetric("anything"));
    }
}
