/*
 * Sealed set of screen states for a purchase: the app, product and subscription variants carry
 * payment methods, the active method and a sandbox flag, while an empty object holds no content.
 * Each data variant overrides toString with the same text a default data class would print,
 * listing every property.
 */
package ru.rustore.sdk.pay.internal

sealed interface PurchaseContent {

    /**
     * State for paying for an application, including coupon, bonus and price display and whether a
     * purchase is running.
     */
    data class ApplicationPurchaseContent(
        val methods: List<PayMethod>,
        val couponState: CouponState,
        val bonusesState: BonusesState,
        val priceInfoUi: PriceInfoUi,
        val purchaseInProgress: Boolean,
        val applicationPurchase: ApplicationPurchase,
        val activePayMethod: ActivePayMethod?,
        val sandboxEnabled: Boolean,
    ) : PurchaseContent {

        /**
         * The output matches the default data class format.
         */
        override fun toString(): String {
            return "ApplicationPurchaseContent(methods=$methods, couponState=$couponState, bonusesState=$bonusesState, priceInfoUi=$priceInfoUi, purchaseInProgress=$purchaseInProgress, applicationPurchase=$applicationPurchase, activePayMethod=$activePayMethod, sandboxEnabled=$sandboxEnabled)"
        }
    }

    /**
     * Product variant adds the user and an unauthorized flag on top of the application-style
     * coupon, bonus and price fields.
     */
    data class ProductPurchaseContent(
        val methods: List<PayMethod>,
        val couponState: CouponState,
        val bonusesState: BonusesState,
        val priceInfoUi: PriceInfoUi,
        val purchaseInProgress: Boolean,
        val productPurchase: ProductPurchase,
        val activePayMethod: ActivePayMethod?,
        val sandboxEnabled: Boolean,
        val userUnauthorized: Boolean,
        val user: UserInfo?,
    ) : PurchaseContent {

        override fun toString(): String {
            return "ProductPurchaseContent(methods=$methods, couponState=$couponState, bonusesState=$bonusesState, priceInfoUi=$priceInfoUi, purchaseInProgress=$purchaseInProgress, productPurchase=$productPurchase, activePayMethod=$activePayMethod, sandboxEnabled=$sandboxEnabled, userUnauthorized=$userUnauthorized, user=$user)"
        }
    }

    /**
     * Subscription variant drops coupon, bonus and price state, instead holding tariffs as an
     * untyped list and a flag for showing tariff details.
     */
    data class SubscriptionPurchaseContent(
        val methods: List<PayMethod>,
        val productPurchase: ProductPurchase,
        val activePayMethod: ActivePayMethod?,
        val sandboxEnabled: Boolean,
        val userUnauthorized: Boolean,
        val subscriptionTariffs: ArrayList<Any>,
        val tariffDetailsVisible: Boolean,
        val user: UserInfo?,
    ) : PurchaseContent {

        override fun toString(): String {
            return "SubscriptionPurchaseContent(methods=$methods, productPurchase=$productPurchase, activePayMethod=$activePayMethod, sandboxEnabled=$sandboxEnabled, userUnauthorized=$userUnauthorized, subscriptionTariffs=$subscriptionTariffs, tariffDetailsVisible=$tariffDetailsVisible, user=$user)"
        }
    }

    /**
     * Field-less singleton, the only variant without a custom toString.
     */
    object EmptyPurchaseContent : PurchaseContent
}
