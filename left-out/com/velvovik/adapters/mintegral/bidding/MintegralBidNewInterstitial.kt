/*
 * Loads a Mintegral interstitial from a bid response with MBBidNewInterstitialHandler. The handler
 * is built from the placement and unit id, then muted if ads are set to be silent, given a
 * watermark and this adapter as listener, and loaded with the bid response, all during
 * construction. Load callbacks go to MintegralInterstitialBase. showScreen only shows once the bid
 * is ready.
 */
package com.velvovik.adapters.mintegral.bidding

import com.velvovik.adapters.mintegral.MintegralInterstitialBase
import com.velvovik.adapters.mintegral.MintegralUtils
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.out.MBridgeIds

internal class MintegralBidNewInterstitial(
    request: MediationScreenAdRequest
) : MintegralInterstitialBase(request) {

    private val handler = MBBidNewInterstitialHandler(
        request.context,
        MintegralUtils.getPlacementId(request),
        request.unitId
    )

    init {
        // Muting and the watermark are applied before loadFromBid starts the load.
        if (CAS.settings.mutedAdSounds) handler.playVideoMute(1)
        MintegralUtils.applyWatermark(request, handler)
        handler.setInterstitialVideoListener(this@MintegralBidNewInterstitial)
        handler.loadFromBid(request.bidResponse)
    }

    override fun onResourceLoadSuccess(mBridgeIds: MBridgeIds) {
        // The creative id is recorded before the base class handles the load success.
        setCreativeId(handler.creativeIdWithUnitId)
        super.onResourceLoadSuccess(mBridgeIds)
    }

    override fun showScreen(listener: MediationAdListener) {
        try {
            if (handler.isBidReady) {
                val activity = listener.contextService.activityOrNull
                // The current activity is passed when one is available. Otherwise the handler's
                // show call without an activity is used.
                if (activity != null) handler.showFromBid(activity)
                else handler.showFromBid()
            } else {
                listener.onAdFailedToShow(this, AdError.NOT_READY)
            }
        } catch (e: Throwable) {
            // Any exception during showing is mapped through toAdError. A null exception message
            // becomes NO_FILL.
            listener.onAdFailedToShow(this, MintegralUtils.toAdError(e.message))
        }
    }
}
