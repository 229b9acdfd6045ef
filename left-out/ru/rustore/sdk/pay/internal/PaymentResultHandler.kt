/*
 * On a payment result, records the chosen method's tracking event, marks the pay sheet as adding a
 * new card, then opens the payment URL through the redirect handler.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentResultHandler(
    private val state: SelectedPaymentMethod,
    private val host: PurchaseScreenHost,
) : (PaymentWithMobilePhone) -> Unit {

    override fun invoke(paymentWithMobilePhone: PaymentWithMobilePhone) {
        // Only card and SBP selections get a method-specific tracking call.
        when (state) {
            is SelectedPaymentMethod.CardPaymentMethod -> {
                host.dependencies.cardPaymentTracker.value.track(paymentWithMobilePhone.purchaseType)
            }
            is SelectedPaymentMethod.SbpPaymentMethod -> {
                host.dependencies.sbpPaymentTracker.value.track(paymentWithMobilePhone.purchaseType)
            }
        }
        host.dependencies.paySheetTracker.value.track(
            PaySheetState.AddingNewCardState,
        )
        host.dependencies.redirectHandler.value.launch(paymentWithMobilePhone.paymentUrl)
    }
}
