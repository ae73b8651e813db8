/*
 * Shows location suggestions of several kinds in a RecyclerView, choosing a row layout per item
 * and filling it from the item's data. getItemViewType maps each item to one of five layout
 * constants. onCreateViewHolder inflates the matching layout and starts a looping loading
 * animation when that layout contains a loader view. onBindViewHolder wires clicks, fills icons
 * and text through handleNominatim, and shows a check mark on the row whose formatted address
 * equals selectedAddress. Assigning selectedAddress redraws only the rows that matched the old and
 * new values.
 */
package com.telvinor.locationui

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.ListAdapter
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.telvinor.android.repositories.location.model.AutocompleteNominatim
import com.telvinor.android.repositories.location.model.DecorationType
import com.telvinor.android.repositories.location.model.GeocodeNominatim
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim
import com.telvinor.android.repositories.location.model.Nominatim
import com.telvinor.android.repositories.location.model.NominatimListDecoration
import com.telvinor.android.repositories.location.model.PostcodeNominatim
import com.telvinor.android.repositories.location.model.UserAddressNominatim
import com.telvinor.android.repositories.location.model.UserLocationNominatim
import com.telvinor.android.repositories.userlocation.TimeoutError
import com.telvinor.android.repositories.userlocation.UserLocationSuccess
import com.telvinor.android.ui.widget.TakeawayTextView
import com.telvinor.android.ui.widget.setTranslatableText

/**
 * Item lists are handed in through ListAdapter, which compares them with diffCallback; the click
 * callback defaults to doing nothing.
 */
class AddressSuggestionAdapter(
    private val itemClickListener: (Nominatim) -> Unit = {},
) : ListAdapter<Nominatim, AddressSuggestionViewHolder>(diffCallback) {

    var selectedAddress: String? = null
        set(value) {
            // Both positions are looked up before the field changes, so the old lookup still sees
            // the previous value. Example: old matches row 3 and new matches row 5, so rows 3 and
            // 5 are redrawn. Decorations are skipped because headers are never compared by
            // address.
            val oldAddressItemPosition = getItems().indexOfFirst { it !is NominatimListDecoration && it.formattedAddress == field }
            val newAddressItemPosition = getItems().indexOfFirst { it !is NominatimListDecoration && it.formattedAddress == value }
            field = value
            // A value matching no row gives -1 and is not notified.
            if (oldAddressItemPosition != -1) notifyItemChanged(oldAddressItemPosition)
            if (newAddressItemPosition != -1) notifyItemChanged(newAddressItemPosition)
        }

    // Set after construction; when it is null a long click returns false, so the event is not
    // consumed.
    var itemLongClickListener: ((Nominatim) -> Boolean)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressSuggestionViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        // Any view type other than the five constants is rejected with an exception, so
        // getItemViewType and this mapping must stay in step.
        val resource = when (viewType) {
            VIEWTYPE_HEADER -> R.layout.row_address_header
            VIEWTYPE_TWOLINE -> R.layout.row_address_two_lines
            VIEWTYPE_ONELINE -> R.layout.row_address_one_line
            VIEWTYPE_IMAGE -> R.layout.row_address_image
            VIEWTYPE_GEOCODE -> R.layout.row_address_geocode
            else -> throw IllegalArgumentException("AddressSuggestionAdapter onCreateViewHolder received an illegal viewType (viewType: $viewType)")
        }
        val view = inflater.inflate(resource, parent, false)

        // findViewById returns null when the inflated layout has no nominatimLoader, so only
        // layouts that include it get an animation.
        view.findViewById<ImageView>(R.id.nominatimLoader)
            ?.let {
                // The composition loads asynchronously; the callback builds a separate drawable
                // for each created holder and attaches it when loading finishes.
                LottieComposition.Factory.fromAssetFileName(context, "loading_black.json") { composition ->
                    val decoder = LottieDrawable().apply {
                        this.composition = composition
                        scale = ANIMATION_SCALE
                        repeatCount = LottieDrawable.INFINITE
                    }
                    it.setImageDrawable(decoder)
                    decoder.playAnimation()
                }
            }
        return AddressSuggestionViewHolder(view)
    }

    override fun onBindViewHolder(holder: AddressSuggestionViewHolder, position: Int) {
        val nominatim = getItem(position)
        // Decorations get no click handlers. They use their own view types, so a recycled header
        // or image holder never carries a handler from an address row.
        if (nominatim !is NominatimListDecoration) {
            holder.itemView.setOnClickListener {
                itemClickListener.invoke(nominatim)
            }
            holder.itemView.setOnLongClickListener {
                itemLongClickListener?.invoke(nominatim) ?: false
            }
        }

        handleNominatim(nominatim, holder, position)

        val viewType = getItemViewType(position)

        // Only the one-line and two-line layouts have a check mark, and each uses a different id.
        // The visibility is set on every bind so that a recycled row does not keep an old check.
        if (viewType == VIEWTYPE_ONELINE)
            holder.itemView.findViewById<AppCompatImageView>(R.id.nominatimCheck1).visibility =
                if (selectedAddress == nominatim.formattedAddress) VISIBLE else GONE
        if (viewType == VIEWTYPE_TWOLINE)
            holder.itemView.findViewById<AppCompatImageView>(R.id.nominatimCheck2).visibility =
                if (selectedAddress == nominatim.formattedAddress) VISIBLE else GONE
    }

    // Fills icon, text, divider and loader for each item kind. Every visibility that a shared
    // layout uses is set explicitly, because the holder may have shown another kind of item
    // before.
    private fun handleNominatim(
        nominatim: Nominatim,
        holder: AddressSuggestionViewHolder,
        position: Int,
    ) {
        when (nominatim) {
            is NominatimListDecoration -> when (nominatim.type) {
                DecorationType.RECENTS -> holder.itemView.setTranslatableText("location", "list", "header_recent")
                DecorationType.SUGGESTIONS -> holder.itemView.setTranslatableText("location", "list", "header_suggestions")
                // This assumes the root view of row_address_image is an ImageView; any other root
                // would make the cast throw.
                DecorationType.BY_GOOGLE -> (holder.itemView as ImageView).setImageResource(R.drawable.powered_by_google)
                else -> {
                    // Do nothing
                }
            }
            is UserLocationNominatim -> when (getItemViewType(position)) {
                // Reached when the current location has no address yet. The message then reports
                // progress or the reason it failed.
                VIEWTYPE_ONELINE -> {
                    holder.itemView.findViewById<AppCompatImageView>(R.id.nominatimIcon1)
                        .setImageResource(R.drawable.ic_nominatim_4)
                    val message = holder.itemView.findViewById<TakeawayTextView>(R.id.nominatimMessage)
                    // null means the location is still being found, and success means the location
                    // is known but its address is still pending. A timeout shows an error; any
                    // other result shows the no-permission text.
                    when (nominatim.locationResult) {
                        null -> message.setTranslatableText("location", "locationservices", "finding_location")
                        is UserLocationSuccess -> message.setTranslatableText("location", "locationservices", "finding_address")
                        is TimeoutError -> message.setTranslatableText("location", "locationservices", "location_error")
                        else -> message.setTranslatableText("location", "list", "item_current_location_no_permission")
                    }
                    // The loader spins only while work is still ongoing, that is, for null or
                    // success.
                    holder.itemView.findViewById<ImageView>(R.id.nominatimLoader).visibility =
                        if (nominatim.locationResult == null || nominatim.locationResult is UserLocationSuccess) VISIBLE else GONE
                    // Only current-location rows show the divider. Other one-line rows hide it so
                    // a recycled row does not keep it.
                    holder.itemView.findViewById<View>(R.id.nominatimDivider1).visibility = VISIBLE
                }
                // Once the address is known, the current location moves to the two-line layout
                // with a fixed label above the address.
                VIEWTYPE_TWOLINE -> {
                    holder.itemView.findViewById<AppCompatImageView>(R.id.nominatimIcon2)
                        .setImageResource(R.drawable.ic_nominatim_4)
                    holder.itemView.findViewById<TakeawayTextView>(R.id.nominatimFirstLine)
                        .setTranslatableText("location", "list", "item_current_location_success")
                    holder.itemView.findViewById<TakeawayTextView>(R.id.nominatimSecondLine).apply {
                        text = nominatim.formattedAddress
                    }
                    holder.itemView.findViewById<View>(R.id.nominatimDivider2).visibility = VISIBLE
                }
            }
            is UserAddressNominatim -> {
                holder.itemView.findViewById<AppCompatImageView>(R.id.nominatimIcon2)
                    .setImageResource(R.drawable.ic_nominatim_2)
                holder.itemView.findViewById<TakeawayTextView>(R.id.nominatimFirstLine)
                    .setTranslatableText("location", "list", "item_user_address")
                holder.itemView.findViewById<TakeawayTextView>(R.id.nominatimSecondLine).apply {
                    text = nominatim.formattedAddress
                }
                // User-address rows share the two-line layout with the current location row, so
                // they hide the divider it may have left visible.
                holder.itemView.findViewById<View>(R.id.nominatimDivider2).visibility = GONE
            }
            is LocationHistoryNominatim -> {
                holder.itemView.findViewById<AppCompatImageView>(R.id.nominatimIcon1)
                    .setImageResource(R.drawable.ic_nominatim_3)
                holder.itemView.findViewById<TakeawayTextView>(R.id.nominatimMessage).apply {
                    this.text = nominatim.formattedAddress
                }
                // The loader is hidden because this one-line layout may have been reused from a
                // current-location row that was still loading.
                holder.itemView.findViewById<View>(R.id.nominatimDivider1).visibility = GONE
                holder.itemView.findViewById<ImageView>(R.id.nominatimLoader).visibility = GONE
            }
            is AutocompleteNominatim -> {
                holder.itemView.findViewById<AppCompatImageView>(R.id.nominatimIcon1)
                    .setImageResource(R.drawable.ic_nominatim_5)
                holder.itemView.findViewById<TakeawayTextView>(R.id.nominatimMessage).apply {
                    this.text = nominatim.formattedAddress
                }
                holder.itemView.findViewById<View>(R.id.nominatimDivider1).visibility = GONE
                holder.itemView.findViewById<ImageView>(R.id.nominatimLoader).visibility = GONE
            }
            is PostcodeNominatim -> {
                // Postcode items have no case of their own in getItemViewType, so they fall to the
                // two-line layout.
                holder.itemView.findViewById<AppCompatImageView>(R.id.nominatimIcon2)
                    .setImageResource(R.drawable.ic_nominatim_5)
                holder.itemView.findViewById<TakeawayTextView>(R.id.nominatimFirstLine)
                    .setTranslatableText("location", "list", "item_postcode")
                holder.itemView.findViewById<TakeawayTextView>(R.id.nominatimSecondLine).apply {
                    this.text = nominatim.formattedAddress
                }
                holder.itemView.findViewById<View>(R.id.nominatimDivider2).visibility = GONE
            }
            is GeocodeNominatim -> {
                // The geocode layout uses its own ids, and its bind sets no divider or loader.
                holder.itemView.findViewById<AppCompatImageView>(R.id.nominatimIconGeocode)
                    .setImageResource(R.drawable.ic_nominatim_5)
                holder.itemView.findViewById<TakeawayTextView>(R.id.nominatimMessageGeocode).apply {
                    this.text = nominatim.formattedAddress
                }
            }
        }
    }

    // Decorations choose between header and image. A user location switches layout on whether its
    // address is null, so the same item can change row type between lists. Autocomplete and
    // history items use one line, geocode items use their own layout, and anything else uses two
    // lines.
    override fun getItemViewType(position: Int): Int {
        val nominatim = getItem(position)
        return when (nominatim) {
            is NominatimListDecoration -> when (nominatim.type) {
                DecorationType.RECENTS, DecorationType.SUGGESTIONS -> VIEWTYPE_HEADER
                DecorationType.BY_GOOGLE -> VIEWTYPE_IMAGE
            }
            is UserLocationNominatim -> if (nominatim.address == null) VIEWTYPE_ONELINE else VIEWTYPE_TWOLINE
            is AutocompleteNominatim, is LocationHistoryNominatim -> VIEWTYPE_ONELINE
            is GeocodeNominatim -> VIEWTYPE_GEOCODE
            else -> VIEWTYPE_TWOLINE
        }
    }

    // Builds a new list from all items on each call, so each selection change walks the whole list
    // twice.
    private fun getItems(): List<Nominatim> = (0 until itemCount).map { index -> getItem(index) }

    companion object {
        /**
         * The values are view type ids that onCreateViewHolder switches on; they must stay
         * distinct.
         */
        const val VIEWTYPE_HEADER = 0
        const val VIEWTYPE_TWOLINE = 1
        const val VIEWTYPE_ONELINE = 2
        const val VIEWTYPE_IMAGE = 3
        const val VIEWTYPE_GEOCODE = 4
        /**
         * Scale given to each loader drawable created in onCreateViewHolder.
         */
        const val ANIMATION_SCALE = 0.65f
    }
}
