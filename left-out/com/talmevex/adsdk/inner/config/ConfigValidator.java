/*
 * Validates config responses for an app id. It also accepts a response the base validator rejects
 * when its code is 100, 101 or 102.
 */
package com.talmevex.adsdk.inner.config;

import com.talmevex.adsdk.engine.net.ResponseValidator;

public final class ConfigValidator extends ResponseValidator {

    public ConfigValidator(String appId) {
        super(appId);
    }

    // Restriction codes 100-102 are accepted as valid config responses too.
    @Override
    public final boolean isValid() {
        // A response the base check accepts passes whatever its code.
        if (!super.isValid()) {
            int code = getCode();
            boolean abnormal = (code == 100 || code == 101 || code == 102);
            if (!abnormal) {
                return false;
            }
        }
        return true;
    }
}
