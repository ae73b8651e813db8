package com.telvinor.android.activity.content.inbox

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.telvinor.android.common.TextProvider
import com.telvinor.android.repositories.config.country.Cuisine
import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.ui.util.HorizontalBarViewHolder

/**
 * The cuisine chips above the restaurant list, "all" first; the chosen one is highlighted. Names
 * are shown in the set language, in English where a cuisine has no name in it.
 */
class CuisineAdapter : ListAdapter<Cuisine, HorizontalBarViewHolder>(cuisineDiffCallback) {

    private var language: Language = Language.EN
    private var onItemClickListener: ((Cuisine) -> Unit)? = null

    /**
     * A cuisine equal to CUISINE_ALL (e.g. one restored from saved state) is replaced by it, so it
     * can be compared by reference.
     */
    var selectedCuisine: Cuisine = Cuisine.CUISINE_ALL
        set(value) {
            val old = selectedPosition
            field = if (value == Cuisine.CUISINE_ALL) Cuisine.CUISINE_ALL else value
            val new = selectedPosition
            if (old >= 0) notifyItemChanged(old)
            if (new >= 0 && new != old) notifyItemChanged(new)
        }

    /** The chosen cuisine's position in the bar, or -1 when it is not in it. */
    val selectedPosition: Int
        get() = currentList.indexOf(selectedCuisine)

    fun setLanguage(language: Language?) {
        this.language = language ?: Language.EN
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (Cuisine) -> Unit) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = HorizontalBarViewHolder(parent)

    override fun onBindViewHolder(holder: HorizontalBarViewHolder, position: Int) {
        val cuisine = getItem(position)
        holder.setText(
            if (cuisine == Cuisine.CUISINE_ALL) {
                TextProvider.get("restaurants", "cuisines", "all")
            } else {
                cuisine.name[language] ?: cuisine.name[Language.EN] ?: ""
            }
        )
        holder.setSelected(cuisine == selectedCuisine)
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(cuisine) }
    }
}

private val cuisineDiffCallback = object : DiffUtil.ItemCallback<Cuisine>() {

    override fun areItemsTheSame(oldItem: Cuisine, newItem: Cuisine) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Cuisine, newItem: Cuisine) = oldItem == newItem
}
