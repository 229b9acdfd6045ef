/*
 * Immutable holder of the URL, purchase id, invoice id and purchase type needed to start a
 * payment.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Url

internal data class PaymentParams(
    val paymentUrl: Url,
    val purchaseId: PurchaseId,
    val invoiceId: InvoiceId,
    val purchaseType: PurchaseType,
) {

    /**
     * String form is labelled NewCard rather than the class name.
     */
    override fun toString(): String =
        "NewCard(paymentUrl=$paymentUrl, purchaseId=$purchaseId, invoiceId=$invoiceId, purchaseType=$purchaseType)"
}
