/*
 * Callback that ignores every CallbackResult it receives, doing nothing.
 */
package ru.rustore.sdk.pay.internal

internal object NoOpCallback : (CallbackResult) -> Unit {

    override fun invoke(it: CallbackResult) = Unit
}
