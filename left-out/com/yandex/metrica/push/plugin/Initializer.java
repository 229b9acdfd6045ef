/*
 * Restores a metrics config saved earlier as JSON and, if one is stored and parses, activates the
 * metrics library and then initialises push, both on the application context.
 */
package com.yandex.metrica.push.plugin;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.push.YandexMetricaPush;

public class Initializer {

    @NonNull
    private final Context appContext;

    Initializer(@NonNull Context context) {
        appContext = context.getApplicationContext();
    }

    void init() {
        MetricaConfigStorage storage = new MetricaConfigStorage(appContext);
        String json = storage.loadConfig();

        // An empty or unparsable saved config leaves both libraries untouched.
        if (!TextUtils.isEmpty(json)) {
            YandexMetricaConfig metricaConfig = YandexMetricaConfig.fromJson(json);

            if (metricaConfig != null) {
                YandexMetrica.activate(appContext, metricaConfig);
                YandexMetricaPush.init(appContext);
            }
        }
    }
}
