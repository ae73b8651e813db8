package com.telvinor.locationui

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.repositories.location.model.Nominatim
import com.telvinor.android.repositories.location.model.NominatimListDecoration
import com.telvinor.android.repositories.location.model.UserLocationNominatim

/**
 * A row of the address suggestions; AddressSuggestionAdapter binds it by its view type.
 */
class AddressSuggestionViewHolder(view: View) : RecyclerView.ViewHolder(view)

/**
 * Suggestions are the same row when they are of one kind and read the same address. The device
 * position row stays the same row while its address is being found; decorations by their type.
 */
val diffCallback = object : DiffUtil.ItemCallback<Nominatim>() {

    override fun areItemsTheSame(oldItem: Nominatim, newItem: Nominatim): Boolean = when {
        oldItem.javaClass != newItem.javaClass -> false
        oldItem is UserLocationNominatim -> true
        oldItem is NominatimListDecoration -> oldItem.type == (newItem as NominatimListDecoration).type
        else -> oldItem.formattedAddress == newItem.formattedAddress
    }

    override fun areContentsTheSame(oldItem: Nominatim, newItem: Nominatim): Boolean = oldItem == newItem
}
