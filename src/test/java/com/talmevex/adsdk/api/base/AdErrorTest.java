/*
 * Checks that error codes map to their messages and that the no-fill and server range tests
 * include both ends of their ranges.
 */
package com.talmevex.adsdk.api.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AdErrorTest {
    @Test
    public void messageOfEachKind() {
        assertEquals("Show failed because the ad is expired", AdError.getMessage(AdError.ERROR_CODE_AD_EXPIRED));
        assertEquals("vast mediafile is unsupported", AdError.getMessage(AdError.ErrorNoAdFillMediaFileUnsupported));
        assertEquals("SDK initialization failed because of missing appid", AdError.getMessage(AdError.ErrorSDKNoAppID));
    }

    @Test
    public void serverAndUnknownCodesHaveNoMessage() {
        // A code in the server range, and 999, which matches no kind, both give the empty string
        // rather than null.
        assertEquals("", AdError.getMessage(AdError.ServerErrorPidInAcive));
        assertEquals("", AdError.getMessage(999));
    }

    @Test
    public void noFillRangeRunsFrom706To770() {
        // Each range check is probed one below, at, and one above both bounds, which shows that
        // both ends are inclusive.
        assertFalse(AdError.isNoAdFillError(705));
        assertTrue(AdError.isNoAdFillError(706));
        assertTrue(AdError.isNoAdFillError(770));
        assertFalse(AdError.isNoAdFillError(771));
    }

    @Test
    public void serverRangeRunsFrom100To105() {
        assertFalse(AdError.isServerErrorCode(99));
        assertTrue(AdError.isServerErrorCode(100));
        assertTrue(AdError.isServerErrorCode(105));
        assertFalse(AdError.isServerErrorCode(106));
    }
}
