/*
 * Wraps an InMobi interstitial for the mediation layer and starts loading it as soon as it is
 * constructed. An InMobiAdBridge gets the request and this adapter as its listener before the
 * InMobiInterstitial is built around it, so the interstitial's callbacks go through the bridge.
 * The load path depends on the request: a bid response is loaded as bytes, a bid request without a
 * response is only preloaded, and any other request does a plain load. For the preload path,
 * loadAdContent later finishes the load.
 */
package com.velvovik.adapters.inmobi

import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.sdk.base.CASHandler
import com.inmobi.ads.InMobiInterstitial

internal class InMobiBidInterstitial(
    request: MediationScreenAdRequest,
    placementId: Long
) : MediationAdBase(), MediationAdBid, MediationAdLoader {

    private val helper = InMobiAdBridge()
    private val interstitial: InMobiInterstitial

    init {
        helper.setRequest(request)
        helper.setListener(this)

        interstitial = InMobiInterstitial(request.context, placementId, helper)
        interstitial.setExtras(InMobiExtrasBuilder.build(request))

        val metaData = request.bidResponse
        // The branches are checked in order, so a bid response takes priority even when the
        // request is a MediationAdBidRequest.
        if (metaData != null) {
            interstitial.load(metaData.toByteArray())
        } else if (request is MediationAdBidRequest) {
            interstitial.preloadManager.preload()
        } else {
            interstitial.load()
        }
    }

    override fun getBidResponse() = "Not used"
    override fun noticeLoss(reason: Int, amount: Double, winnerNetworkId: Int) {
    }

    override fun loadAdContent(
        request: MediationAdContentRequest,
        timeout: Double,
        adapterCount: Int
    ) {
        val adObject = interstitial
        // The bridge is switched to the content request's screen-ad form before the preload is
        // finished, so later callbacks use the new request.
        helper.setRequest(request.forScreenAd())
        // Preloaded ad is finished on the main thread
        CASHandler.main { loadInterstitial(adObject) }
    }

    companion object {

        private fun loadInterstitial(interstitial: InMobiInterstitial) {
            interstitial.preloadManager.load()
        }
    }
}
