/*
 * Holds the result of an HTTP call: its status code, an optional body and an optional error, set
 * once in the constructor. A mask passed to the constructor can drop the body or the error.
 * parseJson turns the body into a JSONObject on demand, without caching it.
 */
package com.velvovik.internal.http;

import androidx.annotation.Nullable;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;

public final class HttpResponse {
    public final int               statusCode;
    @Nullable
    public final byte[]            body;
    @Nullable
    public final Throwable         error;

    @Nullable
    public JSONObject parseJson() {
        byte[] data = body;
        if (data == null) return null;
        try {
            if (data.length == 0) return new JSONObject();
            Object json = new JSONTokener(new String(data, StandardCharsets.UTF_8)).nextValue();
            return json instanceof JSONObject ? (JSONObject) json
                    : new JSONObject().put("data", json);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public HttpResponse(
        int statusCode,
        @Nullable byte[] body,
        @Nullable Throwable error,
        int defaultsMask
    ) {
        // Bits 2 and 4 of the mask replace the body and the error with null.
        this.statusCode = statusCode;
        // For example, mask 6 clears both the body and the error, while masks 0 and 1 keep both,
        // since the lowest bit is not checked.
        this.body = (defaultsMask & 2) != 0 ? null : body;
        this.error = (defaultsMask & 4) != 0 ? null : error;
    }
}
