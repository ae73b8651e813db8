/*
 * Draws the basket lines for a RecyclerView. Formatting and every user action are delegated to the
 * lambdas passed in by the activity. ListAdapter diffs each submitted list with diffCallback, so
 * only the changed rows are rebound. Each bind rewrites every view and listener of the reused
 * holder from the current item.
 */
package com.telvinor.android.activity.basket

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.R
import com.telvinor.android.common.TextProvider
import java.math.BigDecimal

/**
 * The lines of the basket: quantity, product name (with its size) and its chosen side dishes, its
 * note, line price, and controls to change the quantity, delete the line or edit its note.
 */
class BasketAdapter(
    private val formatPrice: (BigDecimal) -> String,
    private val onIncrease: (BasketViewModel.BasketItem) -> Unit,
    private val onDecrease: (BasketViewModel.BasketItem) -> Unit,
    private val onDelete: (BasketViewModel.BasketItem) -> Unit,
    private val onNote: (BasketViewModel.BasketItem) -> Unit
) : ListAdapter<BasketViewModel.BasketItem, BasketAdapter.BasketItemViewHolder>(diffCallback) {

    /**
     * Looks up the row's views once per inflated row, so binding does no searching.
     */
    class BasketItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val quantity: TextView = itemView.findViewById(R.id.basketItemQuantity)
        val name: TextView = itemView.findViewById(R.id.basketItemName)
        val choices: TextView = itemView.findViewById(R.id.basketItemChoices)
        val note: TextView = itemView.findViewById(R.id.basketItemNote)
        val price: TextView = itemView.findViewById(R.id.basketItemPrice)
        val noteButton: TextView = itemView.findViewById(R.id.basketItemNoteButton)
        val decrease: View = itemView.findViewById(R.id.basketItemDecrease)
        val increase: View = itemView.findViewById(R.id.basketItemIncrease)
        val delete: View = itemView.findViewById(R.id.basketItemDelete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasketItemViewHolder =
        BasketItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.basket_item, parent, false))

    /**
     * Listeners are set again on every bind and capture this bind's item, so a recycled row
     * reports its current item.
     */
    override fun onBindViewHolder(holder: BasketItemViewHolder, position: Int) {
        val item = getItem(position)
        holder.quantity.text = "${item.quantity}x"
        holder.name.text = item.product.name
        // A null list of choices gives null text and an empty list gives "". Both hide the line.
        val choices = item.product.selectedChoices?.joinToString(", ") { it.name }
        holder.choices.text = choices
        holder.choices.visibility = if (choices.isNullOrEmpty()) View.GONE else View.VISIBLE
        val remark = item.product.remark
        holder.note.text = remark
        // Only a null remark hides the note and shows "add_note". Any other remark shows the note
        // and "edit_note".
        holder.note.visibility = if (remark == null) View.GONE else View.VISIBLE
        holder.noteButton.text = TextProvider.get("productnote", "productnote", if (remark == null) "add_note" else "edit_note")
        holder.price.text = formatPrice(item.price)
        // $old and $new describe the change a tap would make. For a quantity of 3, decrease reads
        // 3 to 2 and increase reads 3 to 4. From 1, decrease reads 1 to 0.
        holder.decrease.contentDescription = TextProvider.get("accessibility", "basket", "decrease_product_quantity")
            .replace("\$product", item.product.name)
            .replace("\$old", item.quantity.toString())
            .replace("\$new", (item.quantity - 1).toString())
        holder.increase.contentDescription = TextProvider.get("accessibility", "basket", "increase_product_quantity")
            .replace("\$product", item.product.name)
            .replace("\$old", item.quantity.toString())
            .replace("\$new", (item.quantity + 1).toString())
        holder.delete.contentDescription = TextProvider.get("accessibility", "basket", "delete_product")
            .replace("\$product", item.product.name)
        holder.decrease.setOnClickListener { onDecrease(item) }
        holder.increase.setOnClickListener { onIncrease(item) }
        holder.delete.setOnClickListener { onDelete(item) }
        holder.noteButton.setOnClickListener { onNote(item) }
    }

    private companion object {
        /**
         * Rows count as the same line when their products are equal, and they are redrawn only
         * when the whole item differs by equals.
         */
        val diffCallback = object : DiffUtil.ItemCallback<BasketViewModel.BasketItem>() {
            override fun areItemsTheSame(oldItem: BasketViewModel.BasketItem, newItem: BasketViewModel.BasketItem): Boolean =
                oldItem.product == newItem.product

            override fun areContentsTheSame(oldItem: BasketViewModel.BasketItem, newItem: BasketViewModel.BasketItem): Boolean =
                oldItem == newItem
        }
    }
}
