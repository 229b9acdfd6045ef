/*
 * Works out which purchase an SBP binding belongs to, then runs the binding request chain and
 * reports how it ends. The init block takes every dependency from the global service locator and
 * sets the state from the selected payment method. It starts the createBinding chain only when
 * that state is not Empty. Success and failure both end in resultHandler.callback.onResult:
 * success passes true and failure passes false. onCleared disposes the running chain.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.subject.MutableStateSubject
import ru.rustore.sdk.reactive.subject.Subject
import ru.rustore.sdk.reactive.subject.asSubject

/**
 * Drives SBP binding for one purchase: the state is resolved from the selected payment method at
 * construction, then, when a purchase was found, the binding request starts immediately and its
 * outcome is delivered through the result handler.
 */
internal class SbpBindingViewModel(
    bindingId: String,
    purchaseId: PurchaseId
) : ViewModel() {
    private val purchaseId: PurchaseId
    private val bindingRepository: BindingRepository
    private val invoiceRepository: InvoiceRepository
    private val screenRouter: ScreenRouter
    private val resultHandler: ResultHandler
    private val crashReporter: CrashReporter

    /**
     * The state is written at most once, in init. handleError and the invoiceId lookup both read
     * it, so what they produce depends on whether it was set before they run.
     */
    private val stateSubject = MutableStateSubject<SbpBindingState>(SbpBindingState.Empty)
    val state: Subject<SbpBindingState> = stateSubject.asSubject()

    /**
     * This stays null when the state stays Empty, because then no request was started and there is
     * nothing to dispose.
     */
    private val subscription: Disposable?

    init {
        // Building this ViewModel before the client has been created throws
        // RuStorePayClientNotCreated, and no state is set.
        val container: ServiceLocator = ServiceLocatorHolder.serviceLocator
            ?: throw RuStorePaymentException.RuStorePayClientNotCreated("To get an instance of the RuStorePayClient, you must first initialize it")

        this.purchaseId = purchaseId
        val selectedPaymentMethodRepository = container.selectedPaymentMethodRepository.value
        val applicationPurchaseHolder = container.applicationPurchaseRepository.value
        val productPurchaseHolder = container.productPurchaseRepository.value
        val sbpComponents = container.sbpBindingComponents.value
        bindingRepository = container.bindingRepository.value
        invoiceRepository = container.invoiceRepository.value
        screenRouter = container.screenRouter.value
        resultHandler = container.resultHandler.value
        crashReporter = container.crashReporter.value
        val currencyProvider = container.currencyProvider.value

        // A missing purchase or method is reported and delivered as a failure: the state stays
        // Empty and no binding request is made.
        when (selectedPaymentMethodRepository.store.state.method) {
            is SelectedPaymentMethod.CardPaymentMethod -> {
                val applicationPurchase = applicationPurchaseHolder.store.state.purchase
                if (applicationPurchase == null) {
                    // handleError runs here while the state is still Empty. The failure is
                    // therefore a Product.Failure that holds only the constructor's purchaseId,
                    // even though the selected method is a card method.
                    RuStorePaymentException.RuStorePayInvalidActivePurchase("Application purchase is null").also {
                        crashReporter.tracer.report(it)
                        handleError(it)
                    }
                } else {
                    stateSubject.value = SbpBindingState.Application(applicationPurchase)
                }
            }
            is SelectedPaymentMethod.ProductPaymentMethod -> {
                val productPurchase = productPurchaseHolder.store.state.purchase
                if (productPurchase == null) {
                    RuStorePaymentException.RuStorePayInvalidActivePurchase("Product purchase is null").also {
                        crashReporter.tracer.report(it)
                        handleError(it)
                    }
                } else {
                    // The currency is read from currencyProvider once, here, and kept in the
                    // state.
                    stateSubject.value = SbpBindingState.Product(productPurchase, currencyProvider.provide())
                }
            }
            null -> {
                RuStorePaymentException.RuStorePayInvalidActivePurchase("Active purchase is null").also {
                    crashReporter.tracer.report(it)
                    handleError(it)
                }
            }
        }

        // The invoiceId is null only for Empty. In that case the start event below is skipped and
        // no request is made.
        val invoiceId: InvoiceId? = when (val state = stateSubject.value) {
            SbpBindingState.Empty -> null
            is SbpBindingState.Application -> state.purchase.invoiceId
            is SbpBindingState.Product -> state.purchase.invoiceId
        }

        // The stage is set to Started in every case, including when the state is Empty and no
        // binding follows.
        sbpComponents.stageHolder.stage = BindingStage.Started

        invoiceId?.let {
            sbpComponents.analyticsTracker.logger.events.emit(AnalyticsEvent.SbpBindingStarted(purchaseId, it))
        }

        val bindingRequests = sbpComponents.repository
        val dataSource = bindingRequests.dataSource
        val api = dataSource.api
        // The request chain is createBinding, then the executor using the api client, then the
        // response mapper, the result mapper, and the converter built with purchaseId and
        // sbpComponents. The outcome is delivered on the main dispatcher. An error at any step
        // goes to handleError instead of the success callback.
        subscription = if (stateSubject.value == SbpBindingState.Empty) null else api.createBinding(
            bindingId = bindingId,
            type = "SBP_BINDING",
            purchaseId = purchaseId
        ).flatMap(SbpBindingRequestExecutor(api.client))
            .map(SbpBindingResponseMapper(dataSource))
            .map(SbpBindingResultMapper(bindingRequests.mapper))
            .map(SbpBindingResultConverter(purchaseId, sbpComponents))
            .observeOn(Dispatchers.main).subscribe({
                resultHandler.callback.onResult(it, true)
            }, ::handleError)
    }

    /**
     * The failure type follows the current state. Application gives Application.Failure with that
     * purchase's purchaseId, invoiceId and purchaseType. Product and Empty both give a
     * Product.Failure built by buildErrorResult.
     */
    private fun handleError(error: Throwable) {
        resultHandler.callback.onResult(
            when (val state = stateSubject.value) {
                SbpBindingState.Empty -> buildErrorResult(productPurchase = null, error)
                is SbpBindingState.Application -> PaymentResult.Application.Failure(
                    state.purchase.purchaseId,
                    state.purchase.invoiceId,
                    state.purchase.purchaseType,
                    error
                )
                is SbpBindingState.Product -> buildErrorResult(productPurchase = state.purchase, error)
            },
            false
        )
    }

    /**
     * Every field is null when there is no product purchase, except purchaseId, which falls back
     * to the constructor value. For example, in the Empty state the result holds the constructor
     * purchaseId and the error, and all its other fields are null.
     */
    private fun buildErrorResult(
        productPurchase: ProductPurchase?,
        error: Throwable
    ): PaymentResult.Product.Failure = PaymentResult.Product.Failure(
        orderId = productPurchase?.orderId,
        purchaseId = productPurchase?.purchaseId ?: purchaseId,
        productId = productPurchase?.productId,
        invoiceId = productPurchase?.invoiceId,
        quantity = productPurchase?.details?.quantity,
        purchaseType = productPurchase?.purchaseType,
        sandbox = productPurchase?.sandbox,
        productType = productPurchase?.productType,
        throwable = error
    )

    /**
     * Disposing the chain means a result that finishes after the ViewModel is cleared never
     * reaches resultHandler.
     */
    override fun onCleared() {
        subscription?.dispose()
        super.onCleared()
    }
}
