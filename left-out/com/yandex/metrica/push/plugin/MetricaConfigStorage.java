/*
 * Persists a metrics config as JSON under one key in a private preferences file, which loadConfig
 * reads back. When that key is absent at construction, the value is copied from an older
 * preferences file, and then that old file is cleared.
 */
package com.yandex.metrica.push.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.metrica.YandexMetricaConfig;

public class MetricaConfigStorage {

    private static final String FILE_NAME = "ymp_plugin";
    private static final String KEY_PREFS_CONFIG = "ymp_metrica_config";

    private static final String OLD_FILE_NAME = "ymp_unity_plugin";

    @NonNull
    private final SharedPreferences sharedPreferences;

    public MetricaConfigStorage(@NonNull Context context) {
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        if (!sharedPreferences.contains(KEY_PREFS_CONFIG)) {
            SharedPreferences oldPreferences = context.getSharedPreferences(OLD_FILE_NAME, Context.MODE_PRIVATE);

            // Putting null removes the key, so if the old file had no config the new key stays
            // absent and this migration repeats on later constructions.
            sharedPreferences.edit().putString(KEY_PREFS_CONFIG, oldPreferences.getString(KEY_PREFS_CONFIG, null))
                .apply();

            oldPreferences.edit().clear().apply();
        }
    }

    public void saveConfig(@NonNull YandexMetricaConfig metricaConfig) {
        sharedPreferences.edit().putString(KEY_PREFS_CONFIG, metricaConfig.toJson()).apply();
    }

    @Nullable
    String loadConfig() {
        return sharedPreferences.getString(KEY_PREFS_CONFIG, null);
    }
}
