/*
 * Drives three SDK classes the way their own code would and prints each answer; nothing is
 * asserted, so the printed lines are the result. It looks up the message for four error codes and
 * runs two code checks on pairs of codes. It then loads metric settings from a JSON object, asks
 * whether two event names are allowed, and parses three response bodies.
 */
package com.alteto.example;

import com.talmevex.adsdk.api.base.AdError;
import com.talmevex.adsdk.base.metric.MetricConfig;
import com.velvovik.internal.http.HttpResponse;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * Calls the ad SDK's AdError and MetricConfig and the mediation SDK's HttpResponse as their SDKs'
 * code would, and prints what comes back. The org.json of the Android jar runs on the JVM, so no
 * Robolectric runner is needed.
 */
public class SdkPiecesExample {
    @Test
    public void run() throws Exception {
        int[] codes = {AdError.ErrorSDKNoAppID, AdError.ErrorNoAdFillNoWin, AdError.ERROR_CODE_AD_EXPIRED,
                AdError.ServerErrorPkgNotExist};
        for (int code : codes) {
            System.out.println("AdError " + code + " message: \"" + AdError.getMessage(code) + "\"");
        }
        for (int code : new int[] {AdError.ErrorNoAdFillTimeOut, AdError.ErrorSDKInitFailed}) {
            System.out.println("AdError " + code + " isNoAdFillError: " + AdError.isNoAdFillError(code));
        }
        for (int code : new int[] {AdError.ServerErrorPidInAcive, AdError.ErrorSDKNoAppID}) {
            System.out.println("AdError " + code + " isServerErrorCode: " + AdError.isServerErrorCode(code));
        }

        MetricConfig config = MetricConfig.Holder.getInstance();
        // The JSON gives an expiry, a retry count and a list of event names, and the lines below
        // print what the config holds afterwards.
        config.updateFromJson(new JSONObject(
                "{\"metric_exp\": 600000, \"metric_retry\": 3, \"metric_config\": [\"ad_show\", \"ad_click\"]}"));
        System.out.println("MetricConfig expiry " + config.expireIntervalMillis + " ms, retries " + config.retryCount
                + ", events " + config);
        System.out.println("MetricConfig isAllowedMetric(ad_show): " + config.isAllowedMetric("ad_show"));
        // ad_load is not in the JSON's event list, while ad_show, asked about just above, is.
        System.out.println("MetricConfig isAllowedMetric(ad_load): " + config.isAllowedMetric("ad_load"));

        // A JSON object, a JSON array and a body cut off mid-object, so the output shows parseJson
        // on each shape.
        for (String body : new String[] {"{\"status\": \"ok\", \"ads\": 2}", "[1, 2, 3]", "{\"status\": "}) {
            HttpResponse response = new HttpResponse(200, body.getBytes(StandardCharsets.UTF_8), null, 0);
            System.out.println("HttpResponse body " + body + " parseJson: " + response.parseJson());
        }
    }
}
