/*
 * Tracks one mediation network's loading state for an ad request: a status code, the loaded ad,
 * the last error and a retry penalty time kept in the request. The load callbacks update this
 * state and report the result to the ResponseHandler reached through handlerRef. shouldSkipLoad
 * reads the status and request.penaltyUntil to decide whether a new load may start.
 * applyErrorPenalty turns an error code into a penalty time. prepareAd hands the ad out, and
 * releaseAd destroys it and returns the state to 2.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.content.AdRequest
import com.velvovik.internal.content.RetryableError
import com.velvovik.internal.services.Services
import com.velvovik.internal.services.WorkTask
import com.velvovik.internal.PendingHandlerRef
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.api.MediationInternalEventUnit
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationSingleAd
import com.velvovik.mediation.core.MediationSingleAdBase
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError

/**
 * Open so that subclasses can replace the penalty length, ad release, ad preparation, caching
 * check and success handling.
 */
open class MediationRequestState(
    @JvmField val networkData: NetworkData,
    @JvmField val request: AdRequest
) : MediationInternalEventUnit, MediationAdLoadCallback {

    /**
     * The handler is read as handlerRef.reference?.get() cast to ResponseHandler; while it is
     * absent the log tag says "Unlinked" and load results are only logged as a warning.
     */
    @JvmField
    val handlerRef = PendingHandlerRef(null)

    // 2: ready, 10 and above: busy, 10: loading, 11: single ad prepared, 16: ignore mode
    @JvmField
    var status = 1
    /**
     * A value of -1 means unset. The first ordinary failure loads getPenaltySec() and grows it by
     * a third before use, so the default 30 gives 40 s, then 53 s (40 + 40/3), and so on up to
     * 500. A success resets it to -1.
     */
    @JvmField
    var penaltySec = -1
    @JvmField
    var loader: MediationAdLoader? = null
    @JvmField
    var ad: MediationAd? = null
    @JvmField
    var error: AdError? = null

    final override fun getLogTag(): String {
        return "${(handlerRef.reference?.get() as ResponseHandler?)?.logTag ?: "Unlinked"} > ${networkData.identifier}"
    }

    /**
     * The setter only reaches a loaded ad; with no ad the value is dropped and the getter falls
     * back to the adapter's sourceId.
     */
    var sourceId: Int
        get() = ad?.sourceId ?: networkData.adapter.sourceId
        set(value) {
            ad?.sourceId = value
        }

    final override var sourceName: String
        get() = ad?.sourceName ?: networkData.net
        set(@Suppress("UNUSED_PARAMETER") value) {
            // Ignore
        }

    /**
     * Stored in the shared request object rather than in this state.
     */
    final override var costPerMille: Double
        get() = request.costPerMille
        set(value) {
            request.costPerMille = value
        }

    override val revenuePrecision: Int
        get() = 2

    final override val networkInfo: MediationInfo
        get() = networkData

    final override val versionInfo: String
        get() = networkData.adapter.getSettings(true).adapterVersion

    final override fun getStatus(): Int {
        return status
    }

    override fun isAdCached(): Boolean {
        // Returns false whenever status is 10 or above, including a prepared single ad (11) and
        // ignore mode (16), and also when no ad is held, since null is not equal to false.
        return !isBusy() && ad?.isExpired() == false
    }

    final override fun getError(): AdError? {
        return error
    }

    /**
     * Leaving ignore mode also clears the penalty, so the next shouldSkipLoad does not skip on an
     * old penalty time.
     */
    final override fun toggleIgnoreMode() {
        if (status == 16) {
            status = 2
            request.penaltyUntil = 0
        } else {
            status = 16
        }
    }

    final override fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?) {
        this.loader = loader
        if (loader is MediationSingleAdBase) {
            loader.internalAdExpired = false
        }
        // The timeout is armed only when the state is already 10. floor_timeout is in seconds, so
        // the default 10 posts the request itself with a 10000 ms delay.
        if (status == 10) {
            this.request.apply {
                // Timeout on Loading but without callback
                val timeout = networkData.adapter.settings.getIntParameter(
                    "floor_timeout", 10
                ) * 1000
                cancelJob()
                CASHandler.post(timeout, this)
            }
        }
    }

    /**
     * The order matters. A prepared single ad (11) decides the result on its own: it skips while
     * its instance is in use, and otherwise it is released and the load goes ahead without a
     * penalty check. After that, any busy state skips. Finally a penaltyUntil of now+40000 skips
     * for 40000 ms, and 0 never skips.
     */
    fun shouldSkipLoad(): Boolean {
        if (status == 11) {
            val ad = ad
            return if (ad is MediationSingleAd
                && ad.isInstanceInUse()
            ) {
                if (isDebugLogEnabled(Log.VERBOSE)) {
                    debug(
                        this,
                        "${ad.sourceName}: Skipped as Single Ad in use",
                        Log.VERBOSE
                    )
                }
                true
            } else {
                releaseAd()
                false
            }
        }
        if (isBusy()) {
            return true
        }
        val penaltyTime = request.penaltyUntil
        if (penaltyTime == 0L) {
            return false
        }
        val skipTimeMs = penaltyTime - System.currentTimeMillis()
        if (skipTimeMs > 0) {
            debug(this, "Skipped with penalty $skipTimeMs ms", Log.VERBOSE)
            return true
        }
        return false
    }

    open fun getPenaltySec(): Int {
        return networkData.adapter.settings.getIntParameter("floor_penalty_sec", 30)
    }

    fun isBusy(): Boolean {
        return status >= 10
    }

    /**
     * The state returns to 2 unless it is in ignore mode. A null error clears both the penalty and
     * the growth. Codes 2, 6 and 10 wait 600000 ms, and code 10 also queues a WorkTask. Code 9
     * waits 10000 ms. Code 8 waits 10000 ms, or 600000 ms in debug mode. Code 1 sets no penalty.
     */
    fun applyErrorPenalty(error: AdError?, fatalError: Boolean) {
        this.error = error
        if (status != 16) {
            status = 2
        }
        val penaltyTime: Long
        if (error == null) {
            penaltyTime = 0
            penaltySec = -1
        } else when (error.code) {
            1 -> {
                penaltyTime = 0L
            }
            2 -> {
                penaltyTime = System.currentTimeMillis() + 600_000
            }
            10 -> {
                val task = WorkTask(4, request.adUnit, request.unitId,
                    networkData, error)
                CASHandler.work(task)
                penaltyTime = System.currentTimeMillis() + 600_000
            }
            8 -> {
                val penaltyTimeout = if (Services.config.isDebugMode) 600_000 else 10_000
                penaltyTime = System.currentTimeMillis() + penaltyTimeout
            }
            9 -> {
                penaltyTime = System.currentTimeMillis() + 10_000
            }
            6 -> {
                penaltyTime = System.currentTimeMillis() + 600_000
            }
            else -> {
                // onAdLoadFailure passes false here, so from that path only a RetryableError takes
                // the fixed 600000 ms branch.
                if (fatalError || error is RetryableError) {
                    penaltyTime = System.currentTimeMillis() + 600_000
                } else {
                    if (penaltySec == -1) {
                        penaltySec = getPenaltySec()
                    }
                    // A configured penalty of 0 stays 0, so this network is never penalized.
                    penaltyTime = if (penaltySec == 0) {
                        0L
                    } else {
                        // Grow the penalty by a third, up to 500 seconds
                        penaltySec = minOf(penaltySec + penaltySec / 3, 500)
                        System.currentTimeMillis() + (penaltySec * 1000L)
                    }
                }
            }
        }
        // An absolute time in epoch milliseconds; 0 means no penalty.
        request.penaltyUntil = penaltyTime
    }

    open fun releaseAd() {
        val ad = ad
        if (ad != null) {
            val adRole = if (ad is MediationAdBid) "Bid" else "Ad"
            if (isDebugLogEnabled(Log.VERBOSE)) {
                debug(this, "${ad.sourceName}: Destroy $adRole", Log.VERBOSE)
            }
            // The field is cleared before destroy() runs, so a destroy that throws still leaves no
            // ad held. Only AssertionError propagates.
            this.ad = null
            try {
                ad.destroy()
            } catch (e: AssertionError) {
                throw e
            } catch (e: Throwable) {
                debug(this, "On Destroy ad ${Log.getStackTraceString(e)}",
                    Log.ERROR)
            }
        }
        // Status becomes 2 whatever it was, including ignore mode 16.
        status = 2
        error = null
        request.cancelJob()
    }

    final override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        if (error.code != 8) {
            // For code 8 the current ad is kept. releaseAd runs before applyErrorPenalty because
            // releaseAd nulls error, which would otherwise wipe the error just stored.
            releaseAd()
        }
        applyErrorPenalty(error, false)
        (handlerRef.reference?.get() as ResponseHandler?)
            ?.onResult(this, false)
        ?: debug(this, "Response Handler not set", Log.WARN)
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        applyErrorPenalty(null, false)
        // When the loaded ad is this state object itself, the field stays null and the getters
        // fall back to networkData.
        this.ad = if (ad === this) null else ad
        penaltySec = -1

        (handlerRef.reference?.get() as ResponseHandler?)
            ?.onResult(this, true)
        ?: debug(this, "Response Handler not set", Log.WARN)
    }

    open fun prepareAd(): MediationAd? {
        val ad = ad
        if (ad != null && isDebugLogEnabled(Log.VERBOSE)) {
            debug(this, "${ad.sourceName}: Prepare Ad to present",
                Log.VERBOSE)
        }
        // A single ad stays held with status 11, so shouldSkipLoad can check whether its instance
        // is still in use. Any other ad is handed to the caller and the state returns to ready.
        if (ad is MediationSingleAd) {
            status = 11
        } else {
            this.ad = null
            status = 2
        }
        error = null
        request.preparedAd = null
        return ad
    }

    open fun destroy() {
        releaseAd()
    }
}
