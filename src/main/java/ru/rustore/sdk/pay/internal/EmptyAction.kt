/*
 * A function object that does nothing, for places that need a () -> Unit.
 */
package ru.rustore.sdk.pay.internal

internal object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
