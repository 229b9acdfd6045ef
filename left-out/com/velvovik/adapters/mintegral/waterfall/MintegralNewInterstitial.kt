/*
 * Loads a Mintegral interstitial without a bid response, using MBNewInterstitialHandler. The
 * constructor builds the handler and applies the mute and watermark, then posts this object to
 * CASHandler. run() registers this adapter as the listener and calls load. Load callbacks reach
 * MintegralInterstitialBase, and showScreen checks isReady before showing.
 */
package com.velvovik.adapters.mintegral.waterfall

import com.velvovik.adapters.mintegral.MintegralInterstitialBase
import com.velvovik.adapters.mintegral.MintegralUtils
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.out.MBridgeIds

internal class MintegralNewInterstitial(
    request: MediationScreenAdRequest
) : MintegralInterstitialBase(request), Runnable {

    private val handler = MBNewInterstitialHandler(
        request.context,
        MintegralUtils.getPlacementId(request),
        request.unitId
    )

    init {
        if (CAS.settings.mutedAdSounds) handler.playVideoMute(1)
        MintegralUtils.applyWatermark(request, handler)
        // Registering the listener and loading run later through CASHandler.post, after the
        // constructor has returned.
        CASHandler.post(this)
    }

    override fun onResourceLoadSuccess(mBridgeIds: MBridgeIds) {
        // The creative id is recorded before the base class handles the load success.
        setCreativeId(handler.creativeIdWithUnitId)
        super.onResourceLoadSuccess(mBridgeIds)
    }

    override fun run() {
        // The listener is attached just before load, so it is in place for every callback from
        // that load.
        handler.setInterstitialVideoListener(this)
        handler.load()
    }

    override fun showScreen(listener: MediationAdListener) {
        try {
            if (handler.isReady) {
                val activity = listener.contextService.activityOrNull
                if (activity != null) handler.show(activity)
                else handler.show()
            } else {
                listener.onAdFailedToShow(this, AdError.NOT_READY)
            }
        } catch (e: Throwable) {
            // Any exception during show is reported as a failed show, mapped through toAdError.
            listener.onAdFailedToShow(this, MintegralUtils.toAdError(e.message))
        }
    }
}
