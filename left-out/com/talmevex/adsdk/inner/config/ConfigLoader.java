/*
 * Fetches the global config from the network and feeds the outcome into GlobalConfig.
 * dispatchResult reads the refresh state, tells the caller, and starts requestConfig when the
 * config is stale. requestConfig keeps at most one request in flight through pendingRequest and is
 * gated by the failure count and the time since the last attempt. The request answers through
 * onSuccess or onError; both move to TaskRunner queue 3, free the pending slot and report the
 * outcome with the stored trigger type. A success resets failCount to zero and lastRequestTime to
 * 0, while a failure increments failCount.
 */
package com.talmevex.adsdk.inner.config;

import android.os.SystemClock;

import com.talmevex.adsdk.base.common.task.TaskRunner;
import com.talmevex.adsdk.base.common.utils.StringUtils;
import com.talmevex.adsdk.engine.net.RequestListener;
import com.talmevex.adsdk.inner.SdkContext;
import com.talmevex.adsdk.inner.report.ConfigReporter;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class ConfigLoader extends RequestListener {

    final GlobalConfig config;
    private final SdkContext sdkContext;
    /**
     * The request in flight, or null when none is. Every outcome clears it, and so does an empty
     * app id.
     */
    private final AtomicReference<ConfigRequest> pendingRequest;
    /**
     * Counts failures since the last success. shouldRetry refuses new requests once this exceeds
     * the app-set retry count.
     */
    final AtomicInteger failCount;
    /**
     * elapsedRealtime of the last attempt, which shouldRetry measures the retry interval against.
     */
    long lastRequestTime = -1L;
    /**
     * Stored when a request wins the slot and read later by the report calls in the callbacks.
     */
    int triggerType;

    public ConfigLoader(GlobalConfig config, SdkContext sdkContext) {
        this.sdkContext = sdkContext;
        this.config = config;
        this.pendingRequest = new AtomicReference<>();
        this.failCount = new AtomicInteger(0);
    }

    private void requestConfig(int triggerType) {
        // The cheap check skips building a request when one is pending. compareAndSet below still
        // settles a race between two callers that both pass it.
        if (pendingRequest.get() != null) {
            return;
        }

        if (!GlobalConfig.shouldRetry(failCount.get(), lastRequestTime)) {
            return;
        }

        ConfigRequest request = new ConfigRequest(sdkContext, GlobalConfig.getNetTimeout(), this);
        if (!pendingRequest.compareAndSet(null, request)) {
            return;
        }
        // Set only after the slot is won, so a caller that lost the race cannot overwrite the
        // trigger of the running request.
        this.triggerType = triggerType;

        // Without an app id the slot is released at once so a later call can try again.
        // lastRequestTime stays unchanged, so the retry gate is not consumed.
        if (StringUtils.isEmpty(sdkContext.options.getAppId())) {
            clearPending();
            return;
        }

        lastRequestTime = SystemClock.elapsedRealtime();
        request.execute();
    }

    public interface ResultCallback {
        void onResult(int refreshState);
    }

    /**
     * State 1 (stale) notifies the callback and then fetches. State 2 only notifies. Any other
     * state does neither, and a null callback is allowed.
     */
    public final void dispatchResult(ResultCallback callback, int triggerType) {
        int refreshState = config.getRefreshState();
        switch (refreshState) {
            case 1:
                if (callback != null) {
                    callback.onResult(refreshState);
                }
                requestConfig(triggerType);
                break;
            case 2:
                if (callback != null) {
                    callback.onResult(refreshState);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onError(int requestId, final int code, final String msg, Object bodyBytes) {
        TaskRunner.post(3, new Runnable() {
            public final void run() {
                boolean hadFetch = config.hasFetched();
                clearPending();
                // getAndIncrement reports the failure count before this failure and then raises
                // it.
                ConfigReporter.report(0, code, msg, hadFetch,
                        triggerType, failCount.getAndIncrement(), "");
            }
        });
    }

    @Override
    public final void onSuccess(final Map<String, Object> queryParams, final String jsonResult) {
        TaskRunner.post(3, new Runnable() {
            public final void run() {
                boolean hadFetch = config.hasFetched();
                try {
                    // A missing or non-Integer code throws here, and the catch below reports it as
                    // error 902.
                    int code = (Integer) queryParams.get("code");
                    String msg = (String) queryParams.get("msg");
                    // saveStatus returns true for restriction codes 100-102, which have already
                    // reset the config to defaults, so the body is parsed and cached only for
                    // other codes.
                    if (!config.saveStatus(code, msg)) {
                        if (!config.parseConfig(jsonResult, true)) {
                            throw new Exception("Global config parsing failed");
                        }
                    }
                    clearPending();
                    // getAndSet(0) reports how many failures preceded this success and clears the
                    // count.
                    ConfigReporter.report(1, (Integer) queryParams.get("code"), (String) queryParams.get("msg"),
                            hadFetch, triggerType, failCount.getAndSet(0), config.getCountry());
                    lastRequestTime = 0;
                } catch (Exception e) {
                    // Parse failures count toward failCount exactly like network errors.
                    clearPending();
                    ConfigReporter.report(0, 902, "config parse error",
                            hadFetch, triggerType, failCount.getAndIncrement(), "");
                }
            }
        });
    }

    final void clearPending() {
        pendingRequest.set(null);
    }
}
