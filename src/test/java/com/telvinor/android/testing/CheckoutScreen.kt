package com.telvinor.android.testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.activity.ContactFormActivity
import com.telvinor.android.activity.MenuCardActivity
import com.telvinor.android.activity.SuccessActivity
import com.telvinor.android.repositories.location.model.RestaurantListLocation
import com.telvinor.android.repositories.user.User
import com.telvinor.android.repositories.user.UserRepository
import com.telvinor.android.tipping.TipDriverActivity
import com.telvinor.android.ui.widget.TakeawayButton
import com.telvinor.android.ui.widget.TakeawayEditText
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/*
 * The checkout as a user works it: what they type, tap and read.
 */

/**
 * Opens the menu of the restaurant with that name (list of postcode 1017), taps the products (ones
 * without sizes or side dishes go to the cart at once) and opens the checkout with the extras the
 * basket gives it.
 */
fun openCheckout(restaurant: String, vararg products: String): ActivityController<ContactFormActivity> {
    val menu = openMenu(restaurant).get()
    menu.addToCart(*products)
    return openCheckout(menu, menu.intent.getStringExtra("restaurant_id")!!)
}

/** Taps products without sizes or side dishes, each going to the cart at once. */
fun MenuCardActivity.addToCart(vararg products: String) {
    val cart = Dataset.instance().getCart(intent.getStringExtra("restaurant_id")!!)
    products.forEach { product ->
        val size = cart.size
        tapProduct(product)
        waitFor { cart.size == size + 1 }
    }
}

/** The checkout as the basket starts it after the menu. */
fun openCheckout(menu: MenuCardActivity, restaurantId: String): ActivityController<ContactFormActivity> {
    val location = menu.intent.getParcelableExtra<RestaurantListLocation>("restaurantlist_location")
    val checkout = Robolectric.buildActivity(ContactFormActivity::class.java, ContactFormActivity.starterIntent(menu, restaurantId, location)).setup()
    waitFor { checkout.get().findViewById<View>(R.id.contentContainer).visibility == View.VISIBLE }
    return checkout
}

/** The user is logged in, as the app keeps a user who logged in. */
fun logIn(user: User) {
    val users = TakeawayApplication::class.java.getDeclaredField("userRepository").apply { isAccessible = true }
        .get(Dataset.instance()) as UserRepository
    users.update(user)
}

fun Activity.field(id: Int): TakeawayEditText = findViewById(id)

/** Types the user's details into the form. */
fun ContactFormActivity.fillDetails(address: String = "Damrak 10", postcode: String = "1012 LG", city: String = "Amsterdam") {
    field(R.id.checkoutAddress).setText(address)
    field(R.id.postcodeEdittext).setText(postcode)
    field(R.id.cityEdittext).setText(city)
    field(R.id.nameEdittext).setText("Jan Jansen")
    field(R.id.phoneEdittext).setText("0612345678")
    field(R.id.emailEdittext).setText("jan@example.com")
}

fun ContactFormActivity.orderButton(): Button = findViewById(R.id.orderButton)

/** The amount the order button says the order costs, e.g. "€ 18,60". */
fun ContactFormActivity.chargedAmount(): String = Regex("€\\W?[\\d.,]*\\d").find(orderButton().text)!!.value

/** Opens the success page the checkout started and taps its tip button once it shows: the tip screen. */
fun openTipScreen(page: Intent = startedActivity(SuccessActivity::class.java)): ActivityController<TipDriverActivity> {
    val success = Robolectric.buildActivity(SuccessActivity::class.java, page).setup().get()
    val tipButton = success.findViewById<View>(R.id.successTipButton)
    waitFor { tipButton.visibility == View.VISIBLE }
    tipButton.performClick()
    return Robolectric.buildActivity(TipDriverActivity::class.java, startedActivity(TipDriverActivity::class.java)).setup()
}

fun ContactFormActivity.voucherButton(): TakeawayButton = findViewById(R.id.checkoutVoucherButton)

/** Types a voucher code and taps redeem. */
fun ContactFormActivity.redeem(code: String) {
    field(R.id.checkoutVoucherInput).setText(code)
    voucherButton().performClick()
}

/** The alert the screen shows, waiting for it. */
fun ContactFormActivity.alert(): AlertDialog {
    var dialog: AlertDialog? = null
    waitFor {
        dialog = (supportFragmentManager.findFragmentByTag("dialog_fragment") as DialogFragment?)?.dialog as AlertDialog?
        dialog?.isShowing == true
    }
    return dialog!!
}

/** Picks an entry of the open list picker (time, amount, bank or address) and confirms it. */
fun ContactFormActivity.pick(index: Int) {
    var dialog: AlertDialog? = null
    waitFor {
        dialog = (supportFragmentManager.findFragmentByTag("dialog") as DialogFragment?)?.dialog as AlertDialog?
        dialog?.isShowing == true
    }
    dialog!!.listView.performItemClick(null, index, index.toLong())
    dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The entries of the open list picker. */
fun ContactFormActivity.pickerEntries(): List<String> {
    var dialog: AlertDialog? = null
    waitFor {
        dialog = (supportFragmentManager.findFragmentByTag("dialog") as DialogFragment?)?.dialog as AlertDialog?
        dialog?.isShowing == true
    }
    val list = dialog!!.listView
    return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
}
