/*
 * Shows one saved card as a row in a RecyclerView list. The holder inflates the saved-card layout
 * and looks up its four views once, then bind fills them for each card. A selected card gets both
 * a visible marker and a different background drawable. A click reports the bound card to the
 * callback given at construction.
 */
package ru.rustore.sdk.pay.internal

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R

internal class SavedCardViewHolder(
    viewGroup: ViewGroup,
    private val onClick: (ActivePayMethod) -> Unit
) : RecyclerView.ViewHolder(
    ViewInflater.inflate(viewGroup, R.layout.sdk_pay_saved_card_item)
) {
    private val bankLogo: ImageView = itemView.findViewById(R.id.bank_logo)
    private val cardInfo: TextView = itemView.findViewById(R.id.card_info)
    private val paymentSystemLogo: ImageView = itemView.findViewById(R.id.payment_system_logo)
    private val selectionMarker: ImageView = itemView.findViewById(R.id.selection_marker)

    fun bind(card: ActivePayMethod.SavedCard, isSelected: Boolean) {
        bankLogo.loadImage(card.bankLogoUrl.value, placeholderRes = R.drawable.sdk_pay_ic_bank_logo)
        cardInfo.text = "${card.cardName} ${card.maskedNumber}"
        paymentSystemLogo.loadImage(card.paymentSystemLogoUrl.value)
        // Views are recycled between rows, so the marker and the background must both be set on
        // every bind; otherwise a row could keep the selected look of the card it showed before.
        selectionMarker.isVisible = isSelected
        itemView.background = ContextCompat.getDrawable(
            itemView.context,
            when (isSelected) {
                true -> R.drawable.sdk_pay_selected_payment_method_item_background
                false -> R.drawable.sdk_pay_payment_method_item_background
            }
        )
        // The listener is replaced on each bind, so a click reports the card currently shown
        // rather than one bound earlier to this recycled view.
        itemView.setOnClickListener { onClick(card) }
    }
}
