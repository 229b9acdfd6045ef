/*
 * Shared helpers for the Mintegral adapters. toAdError turns a Mintegral error message into an
 * AdError, getPlacementId reads the placement from the unit parameters, and applyWatermark passes
 * a watermark parameter to a handler as extra info.
 */
package com.velvovik.adapters.mintegral

import android.util.Log
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.debug
import com.cleversolutions.ads.AdError
import com.mbridge.msdk.out.BaseExtraInterfaceForHandler
import org.json.JSONObject

internal abstract class MintegralUtils {

    companion object {

        /**
         * A null message maps to NO_FILL. Exact strings are matched before substring tests, and
         * anything left unmatched becomes code 0 with the raw message.
         */
        fun toAdError(message: String?): AdError {
            if (message == null) return AdError.NO_FILL
            val headIdx = message.indexOf('#')
            // A prefix before '#' is treated as a code. For example, "-1915#x" has headIdx 5 and
            // code "-1915". A message that starts with '#' has headIdx 0 and skips this branch.
            if (headIdx > 0) {
                val code = message.take(headIdx)
                return if (code == "-1915") AdError(10, "PlacementId is invalid")
                else AdError(0, message)
            }
            return when (message) {
                "EXCEPTION_UNIT_NOT_FOUND",
                "unit not found app", "EXCEPTION_UNIT_NOT_FOUND_IN_APP" -> AdError(
                    10, "The unitID not found for the App"
                )
                "EXCEPTION_APP_NOT_FOUND" ->
                    AdError(10, "The appId not registered")
                "EXCEPTION_UNIT_BIDDING_TYPE_ERROR" ->
                    AdError(10, "AdUnit created with wrong Bidding type")
                "EXCEPTION_UNIT_ADTYPE_ERROR" ->
                    AdError(10, "The ad type of the unitID is invalid")
                "EXCEPTION_SIGN_ERROR" ->
                    AdError(10, "AppID and appKey do not match correctly")
                "EXCEPTION_FILTER_BY_PLACEMENTID_INCONSISTENT" ->
                    AdError(10, "PlacementId is invalid")
                "EXCEPTION_RETURN_EMPTY" -> AdError.NO_FILL
                "EXCEPTION_IV_RECALLNET_INVALIDATE", "init error" -> AdError.NOT_INITIALIZED
                "APP ALREADY INSTALLED" -> AdError(2, "App already installed")
                "has no bid" -> AdError.NO_FILL
                else -> when {
                    // These substring and prefix tests catch longer messages that the exact
                    // matches above miss, such as text that only contains EXCEPTION_RETURN_EMPTY.
                    message.contains("no ad") -> AdError.NO_FILL
                    message.contains("ads available") -> AdError.NO_FILL
                    message.contains("EXCEPTION_RETURN_EMPTY") -> AdError.NO_FILL
                    message.startsWith("Network") -> AdError.NO_CONNECTION
                    else -> AdError(0, message)
                }
            }
        }

        /**
         * For a format field f, the key "f_native_placement" wins over "f_placement". The result
         * is null when neither key is set.
         */
        fun getPlacementId(info: MediationAdUnitRequest): String? {
            return info.getStrParameter(info.format.field + "_native_placement")
                ?: info.getStrParameter(info.format.field + "_placement")
        }

        fun applyWatermark(info: MediationAdUnitRequest, handler: BaseExtraInterfaceForHandler) {
            // Any Throwable from reading or applying the parameter is only logged at level 5, so a
            // failed watermark never stops ad creation. A missing parameter does nothing, and any
            // other value is sent as its string form.
            try {
                val watermark = info.getParameter("watermark")
                if (watermark != null) {
                    handler.setExtraInfo(JSONObject().put("watermark", watermark.toString()))
                }
            } catch (e: Throwable) {
                info.debug("Failed to apply watermark ${Log.getStackTraceString(e)}", 5)
            }
        }
    }
}
