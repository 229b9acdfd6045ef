/*
 * Sends a payment-sheet coupon deselect analytics event: the owner's global analytics values are
 * copied into a fresh map, then the coupon id and invoice data are added and the map is tracked.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId

internal class CouponDeselectAnalytics(
    private val owner: CouponSheetOwner,
    private val couponId: String,
    private val analyticsProductType: AnalyticsProductType,
    private val invoiceId: InvoiceId,
) : (ResultHolder) -> Unit {

    override fun invoke(it: ResultHolder) {
        val analytics = owner.analytics
        val map = mutableMapOf<String, Any?>()
        map += analytics.globalAnalytics.get()
        // Written after the global values, so it overrides any same key.
        map["id_coupon"] = couponId

        AnalyticsParams.add(
            map,
            anonymousPaymentId = "rustore_payment",
            product = analyticsProductType.analytics,
            value = invoiceId,
            keyName = "invoiceId",
        )
        analytics.eventsAnalytics.track("paySheetCouponSheet.deselect", map)
    }
}
