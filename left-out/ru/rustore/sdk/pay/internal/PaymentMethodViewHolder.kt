/*
 * Renders one SberPay payment method row in a RecyclerView, where bind sets a click handler that
 * passes the bound method to the supplied listener and chooses a selected or normal background
 * drawable.
 */
package ru.rustore.sdk.pay.internal

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R

internal class PaymentMethodViewHolder(
    viewGroup: ViewGroup,
    onClick: PaymentMethodClickListener
) : RecyclerView.ViewHolder(viewGroup.inflate(R.layout.sdk_pay_payment_method_sber_pay_item)) {

    val onClick: (ActivePayMethod) -> Unit = onClick

    fun bind(paymentMethod: ActivePayMethod.SberPay, isSelected: Boolean) {
        with(itemView) {
            // The handler is replaced on each bind, so a recycled holder reports the method it was
            // last bound to.
            setOnClickListener { this@PaymentMethodViewHolder.onClick.invoke(paymentMethod) }
            background = ContextCompat.getDrawable(
                context,
                if (isSelected) {
                    R.drawable.sdk_pay_selected_payment_method_background
                } else {
                    R.drawable.sdk_pay_payment_method_background
                }
            )
        }
    }
}
