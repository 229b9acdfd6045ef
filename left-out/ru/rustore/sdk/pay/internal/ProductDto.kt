/*
 * Plain data record of a product's id, type, price fields, images, texts and optional subscription
 * info.
 */
package ru.rustore.sdk.pay.internal

internal data class ProductDto(
    val productId: String,
    val type: String,
    val amountLabel: String,
    val price: Int?,
    val currency: String,
    val imageUrl: String,
    val promoImageUrl: String?,
    val title: String,
    val description: String?,
    val subscriptionInfo: SubscriptionInfo?,
)
