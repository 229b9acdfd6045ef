package ru.rustore.sdk.pay.internal

/**
 * Holder for [Navigator].
 */
internal class NavigatorHolder(
    val navigator: Navigator
)
