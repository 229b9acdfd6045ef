/*
 * Checks how a response turns its byte body into JSON, and how the last constructor argument, a
 * bit mask, drops the body or the error.
 */
package com.velvovik.internal.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class HttpResponseTest {
    private static JSONObject parse(String body) {
        // Only the body varies here: status 200, no error and mask 0 keep the body intact for
        // parsing.
        return new HttpResponse(200, body == null ? null : body.getBytes(UTF_8), null, 0).parseJson();
    }

    @Test
    public void objectBodyIsReadAsIs() {
        assertEquals(7, parse("{\"code\": 7}").optInt("code"));
    }

    @Test
    public void otherValuesStandUnderData() {
        assertEquals(2, ((JSONArray) parse("[1, 2]").opt("data")).length());
    }

    @Test
    public void emptyNullAndMalformedBodies() {
        // An empty body yields an empty object, while a missing or truncated body yields null
        // instead of throwing.
        assertEquals(0, parse("").length());
        assertNull(parse(null));
        assertNull(parse("{\"code\": "));
    }

    @Test
    public void maskBitsDropBodyAndError() {
        byte[] body = "{}".getBytes(UTF_8);
        Throwable error = new RuntimeException();

        // Bit 2 drops the body and keeps the error, bit 4 does the reverse, and 0 keeps the very
        // same array.
        assertNull(new HttpResponse(200, body, error, 2).body);
        assertSame(error, new HttpResponse(200, body, error, 2).error);
        assertNull(new HttpResponse(200, body, error, 4).error);
        assertNotNull(new HttpResponse(200, body, error, 4).body);
        assertSame(body, new HttpResponse(200, body, error, 0).body);
    }
}
