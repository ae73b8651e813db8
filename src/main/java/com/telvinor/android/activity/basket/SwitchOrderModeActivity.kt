/*
 * Shows a warning screen listing which product prices change and which products become unavailable
 * if the order mode flips between delivery and pickup, then reports the user's choice as an
 * activity result. Callers build the launch Intent with starterIntent, and onCreate reads the same
 * extra keys back. From those lists onCreate fills two sections, hiding a section whose list is
 * empty. Confirm sets RESULT_SWITCH_OK and finishes. Cancel and the toolbar home button finish
 * without calling setResult here.
 */
package com.telvinor.android.activity.basket

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.activity.BaseActivity
import com.telvinor.android.asCurrencyString
import com.telvinor.android.common.TextProvider
import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.ui.widget.TakeawayButton
import com.telvinor.android.ui.widget.TakeawayTextView
import com.telvinor.android.util.getTitle
import java.io.Serializable

class SwitchOrderModeActivity : BaseActivity() {

  companion object {
    /**
     * Set only by the confirm button, so the caller can tell a confirmed switch apart from other
     * outcomes by this code.
     */
    const val RESULT_SWITCH_OK = 69

    fun starterIntent(
      context: Context,
      productPriceChanges: List<ProductPriceChange>,
      productAvailabilityChanges: List<ProductAvailabilityChange>,
      countryIso: String,
      countryLanguage: Language,
      language: Language,
      ordermode: OrderMode
    ): Intent {
      // These extra keys must match the ones read in onCreate. The lists are copied into
      // ArrayLists because Intent extras carry lists only as ArrayList.
      return Intent(context, SwitchOrderModeActivity::class.java)
          .putExtra("prices_changed", ArrayList(productPriceChanges))
          .putExtra("availability_changed", ArrayList(productAvailabilityChanges))
          .putExtra("country_iso", countryIso)
          .putExtra("country_language", countryLanguage)
          .putExtra("language", language)
          .putExtra("ordermode", ordermode as Serializable)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_basket_product_warning)

    // If orderFlowComponent is null, the ?. skips injection and onCreate carries on.
    TakeawayApplication.orderFlowComponent?.inject(this)

    // Installs the layout's toolbar as the action bar, where the title assigned below is shown.
    setSupportActionBar(findViewById(R.id.basketProductWarningToolbar) as Toolbar)

    // A missing or non-OrderMode extra falls back to DELIVERY, so the target mode then becomes
    // PICKUP.
    val ordermode = intent.getSerializableExtra("ordermode") as? OrderMode ?: OrderMode.DELIVERY
    // The screen describes the mode being switched to, not the current one. Any OrderMode other
    // than DELIVERY or PICKUP makes onCreate throw.
    val newOrderMode: OrderMode = when (ordermode) {
        OrderMode.DELIVERY -> OrderMode.PICKUP
        OrderMode.PICKUP -> OrderMode.DELIVERY
        else -> throw IllegalStateException("ordermode should be delivery or pickup")
    }
    // This one title fills the placeholder in the screen title, in both section headings and in
    // the confirm button.
    val ordermodeText = newOrderMode.getTitle()

    // "\$ordermode" is a literal placeholder that is swapped for the title of the new mode.
    title = TextProvider.get("basket", "switch_order_mode", "button_confirm", "Switch to \$ordermode")
        .replace("\$ordermode", ordermodeText)

    // countryIso and both languages are only passed on to asCurrencyString when formatting prices.
    val productPriceChanges = intent.getParcelableArrayListExtra<ProductPriceChange>("prices_changed")
    val productAvailabilityChanges = intent.getParcelableArrayListExtra<ProductAvailabilityChange>("availability_changed")
    val countryIso = intent.getStringExtra("country_iso")
    val countryLanguage = intent.getSerializableExtra("country_language") as Language
    val language = intent.getSerializableExtra("language") as Language

    // The heading depends on the count. With 0, heading and container are hidden. With 1, the
    // singular text is used. With 2 or more, for example 3 changes, the plural text is used.
    when (productPriceChanges.size) {
        0 -> {
          findViewById<TakeawayTextView>(R.id.basketProductPriceChangesTitle).visibility = View.GONE
          findViewById<LinearLayout>(R.id.basketProductPriceChangesContainer).visibility = View.GONE
        }
        1 -> {
          findViewById<TakeawayTextView>(R.id.basketProductPriceChangesTitle).text =
              TextProvider.get("basket", "switch_order_mode", "price_changes_single", "When switching to \$ordermode, the price of the product below will change.")
                  .replace("\$ordermode", ordermodeText)
        }
        else -> {
          findViewById<TakeawayTextView>(R.id.basketProductPriceChangesTitle).text =
              TextProvider.get("basket", "switch_order_mode", "price_changes_plural", "When switching to \$ordermode, the price of the products below will change.")
                  .replace("\$ordermode", ordermodeText)
        }
    }

    // Clears the container before adding one row per change, so only rows for this list remain.
    findViewById<LinearLayout>(R.id.basketProductPriceChangesContainer).removeAllViews()
    for (productPriceChange in productPriceChanges) {
      // Inflated against the container so its layout params apply. attachToRoot is false so the
      // row itself is returned and can be added at the end of the loop.
      val view = LayoutInflater.from(this).inflate(R.layout.row_product_change, findViewById<LinearLayout>(R.id.basketProductPriceChangesContainer), false)

      view.findViewById<TakeawayTextView>(R.id.priceChangeProductName).text = productPriceChange.productName
      // asCurrencyString formats the amount using the country and language settings taken from the
      // extras.
      view.findViewById<TakeawayTextView>(R.id.priceChangeNewPrice).text = productPriceChange.newPrice.asCurrencyString(
          countryIso,
          countryLanguage,
          language
      )

      view.findViewById<TakeawayTextView>(R.id.priceChangeOldPrice).apply {
        text = productPriceChange.oldPrice.asCurrencyString(
            countryIso,
            countryLanguage,
            language
        )
        // The OR keeps the view's existing paint flags while adding strike-through, which marks
        // the old price as replaced.
        paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
      }

      findViewById<LinearLayout>(R.id.basketProductPriceChangesContainer).addView(view)
    }

    // Same rule as for price changes: 0 hides the section, 1 uses singular text, otherwise plural.
    when (productAvailabilityChanges.size) {
        0 -> {
            findViewById<TakeawayTextView>(R.id.basketProductAvailabilityChangesTitle).visibility = View.GONE
            findViewById<LinearLayout>(R.id.basketProductAvailabilityChangesContainer).visibility = View.GONE
        }
        1 -> {
            findViewById<TakeawayTextView>(R.id.basketProductAvailabilityChangesTitle).text =
                TextProvider.get("basket", "switch_order_mode", "availability_changes_single", "When switching to \$ordermode, the product below will not be available.")
                    .replace("\$ordermode", ordermodeText)
        }
        else -> {
            findViewById<TakeawayTextView>(R.id.basketProductAvailabilityChangesTitle).text =
                TextProvider.get("basket", "switch_order_mode", "availability_changes_plural", "When switching to \$ordermode, the products below will not be available.")
                    .replace("\$ordermode", ordermodeText)
        }
    }

    findViewById<LinearLayout>(R.id.basketProductAvailabilityChangesContainer).removeAllViews()
    for (productAvailabilityChange in productAvailabilityChanges) {
        // Reuses the price-change row layout and hides both price views, so only the product name
        // shows.
        val view = LayoutInflater.from(this).inflate(R.layout.row_product_change, findViewById<LinearLayout>(R.id.basketProductAvailabilityChangesContainer), false)

        view.findViewById<TakeawayTextView>(R.id.priceChangeProductName).text = productAvailabilityChange.productName
        view.findViewById<TakeawayTextView>(R.id.priceChangeNewPrice).visibility = View.GONE
        view.findViewById<TakeawayTextView>(R.id.priceChangeOldPrice).visibility = View.GONE

        findViewById<LinearLayout>(R.id.basketProductAvailabilityChangesContainer).addView(view)
    }

    // Cancel closes the screen without calling setResult here.
    findViewById<TakeawayButton>(R.id.basketProductWarningCancelButton).apply {
      text = TextProvider.get("takeaway", "dialog", "cancel_dialog", "Cancel")
      setOnClickListener { finish() }
    }

    val confirmButton = findViewById<TakeawayButton>(R.id.basketProductWarningConfirmButton)
    confirmButton.text = TextProvider.get("basket", "switch_order_mode", "button_confirm", "Switch to \$ordermode")
        .replace("\$ordermode", ordermodeText)
    // setResult must come before finish so the caller receives RESULT_SWITCH_OK.
    confirmButton.setOnClickListener {
        setResult(RESULT_SWITCH_OK)
        finish()
    }

  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    // Home closes the screen like cancel. The item is still passed to super, and its return value
    // is returned.
    if (item?.itemId == android.R.id.home) finish()
    return super.onOptionsItemSelected(item)
  }

}
