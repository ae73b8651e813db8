package com.telvinor.android

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.telvinor.android.activity.ContactFormActivity
import com.telvinor.android.activity.MenuCardActivity
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.activity.Splash
import com.telvinor.android.activity.SuccessActivity
import com.telvinor.android.activity.basket.BasketActivity
import com.telvinor.android.notification.FirebaseCloudMessagingService
import com.telvinor.android.repositories.location.model.RestaurantListLocation
import com.telvinor.android.tipping.TipDriverActivity
import com.telvinor.android.testing.fillDetails
import com.telvinor.android.testing.follow
import com.telvinor.android.testing.nextStartedActivity
import com.telvinor.android.testing.openPaymentPage
import com.telvinor.android.testing.orderButton
import com.telvinor.android.testing.pickSuggestion
import com.telvinor.android.testing.press
import com.telvinor.android.testing.pressOnPage
import com.telvinor.android.testing.startedActivity
import com.telvinor.android.testing.tapDrawerButton
import com.telvinor.android.testing.tapProduct
import com.telvinor.android.testing.tapRestaurant
import com.telvinor.android.testing.texts
import com.telvinor.android.testing.typeAddress
import com.telvinor.android.testing.waitForRestaurants
import com.telvinor.android.testing.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.util.Calendar

/**
 * The start command (see README), not a test of the suite: does the host's part only. It launches
 * Splash through the manifest's application against the server named by -Dtelvinor.server, runs
 * until the restaurant list shows, prints the texts on screen and writes a screenshot (the screen is
 * 1080 x 1920 pixels, as the screenshot). With
 * -Dpostcode it then types that postcode into the address search and picks its suggestion, as a
 * user would, and shows the list of its restaurants; with -Drestaurant also that restaurant's menu,
 * opened by tapping its card; with -Dproduct also adds that product and opens the basket, and
 * with -Dorder=order goes on from the basket to the checkout and places a cash order, or with
 * -Dorder naming an online payment method (e.g. iDEAL) pays the order with it on the stand-in's
 * payment page; after either, -Dtip naming a payment method tips the driver from the success page
 * with it. With -Dpush it hands a push message with that text to the app's messaging service
 * once the list shows. With -Ddrawer it opens the drawer with the list's drawer button, and with an
 * entry's text (e.g. "Order history") taps that entry.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Dataset::class, qualifiers = "w1080dp-h1920dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val postcode = System.getProperty("postcode").orEmpty().trim()
        val restaurant = System.getProperty("restaurant").orEmpty().trim()

        // The user allows the location prompt the list asks for.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        Robolectric.buildActivity(Splash::class.java).setup()
        val list = Robolectric.buildActivity(RestaurantListActivity::class.java, nextStartedActivity()).setup().get()
        settle(3_000)

        if (postcode.isNotEmpty()) {
            println("Typing the postcode $postcode into the address search")
            list.typeAddress(postcode)
            list.pickSuggestion(postcode)
            list.waitForRestaurants()
            settle(1_000)
        }
        show(list, System.getProperty("screenshot", "target/screenshot.png"))
        // A dialog over the list (a server notice, a sub area to choose) is shown too.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            show(it.window!!.decorView, it.javaClass.simpleName, "target/screenshot-dialog.png", View.MeasureSpec.AT_MOST)
        }
        System.getProperty("push").orEmpty().trim().takeIf { it.isNotEmpty() }?.let { push(list, it) }
        System.getProperty("drawer").orEmpty().trim().takeIf { it.isNotEmpty() }?.let { drawer(list, it) }

        if (postcode.isNotEmpty() && restaurant.isNotEmpty()) {
            println("Opening $restaurant")
            list.tapRestaurant(restaurant)
            val menu = Robolectric.buildActivity(MenuCardActivity::class.java, startedActivity(MenuCardActivity::class.java)).setup().get()
            val products = menu.findViewById<RecyclerView>(R.id.menuListView)
            try {
                waitFor(10_000) { products.childCount > 0 }
            } catch (e: IllegalStateException) {
                println("The menu did not load")
            }
            settle(1_000)
            show(menu, System.getProperty("menuScreenshot", "target/screenshot-menu.png"))

            val product = System.getProperty("product").orEmpty().trim()
            if (product.isNotEmpty()) {
                println("Tapping $product")
                menu.tapProduct(product)
                settle(1_000)
                // A product with sizes or side dishes opens its panel: it goes to the basket as
                // the panel first offers it.
                val add = ArrayList<View>().also { products.findViewsWithText(it, "Add to basket", View.FIND_VIEWS_WITH_TEXT) }
                    .firstOrNull { it.isShown }
                if (add != null) {
                    show(menu, "target/screenshot-product.png")
                    println("Tapping ${(add as TextView).text}")
                    add.performClick()
                    settle(1_000)
                }
                ShadowToast.getTextOfLatestToast()?.let { println("Message: $it") }
                show(menu, "target/screenshot-basket.png")
                val payment = System.getProperty("order").orEmpty().trim()
                if (payment.isNotEmpty()) {
                    addUntilMinimum(menu, product)
                }

                val basketButton = menu.findViewById<View>(R.id.menuBasketButton)
                if (basketButton.isShown) {
                    println("Opening the basket")
                    basketButton.performClick()
                    val basket = Robolectric.buildActivity(BasketActivity::class.java, startedActivity(BasketActivity::class.java)).setup().get()
                    settle(2_000)
                    show(basket, "target/screenshot-basket-screen.png")
                    if (payment.isNotEmpty()) {
                        order(basket, payment)
                    }
                }
            }
        }
    }

    /**
     * Hands a push message with the text (and -DpushOrder as its order id) to the app's messaging
     * service, as Firebase would, then prints the notification and the screen.
     */
    private fun push(list: Activity, text: String) {
        println("Handing the push message \"$text\" to the app's messaging service")
        val service = Robolectric.buildService(FirebaseCloudMessagingService::class.java).create().get()
        service.onNewToken("start-command")
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("contentText", text)
            putString("orderid", System.getProperty("pushOrder").orEmpty())
            putLong("google.sent_time", System.currentTimeMillis())
        }))
        settle(2_000)
        val notification = shadowOf(list.getSystemService(NotificationManager::class.java)).allNotifications.last()
        println("Notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT))
        show(list, "target/screenshot-push.png")
    }

    /**
     * Opens the drawer with the list's drawer button and its info and settings panels, and shows
     * it; with an entry's text other than "1" taps that entry and shows the dialog it opens, or
     * prints the screen it starts (a mail chooser's mail).
     */
    private fun drawer(list: RestaurantListActivity, entry: String) {
        println("Opening the drawer")
        list.tapDrawerButton()
        list.findViewById<View>(R.id.sidebarInfo).performClick()
        list.findViewById<View>(R.id.sidebarSettings).performClick()
        settle(1_000)
        // No frame lays the screen out here: it is laid out, which shows the open drawer.
        list.window.decorView.run {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, measuredWidth, measuredHeight)
        }
        show(list.findViewById<View>(R.id.sidebar), "Drawer", "target/screenshot-drawer.png", View.MeasureSpec.EXACTLY)
        if (entry == "1") return
        val tapped = ArrayList<View>().also { list.findViewById<View>(R.id.sidebar).findViewsWithText(it, entry, View.FIND_VIEWS_WITH_TEXT) }
            .firstOrNull { it.isShown }
        if (tapped == null) {
            println("The drawer has no entry $entry")
            return
        }
        println("Tapping $entry")
        tapped.performClick()
        settle(3_000)
        val started = shadowOf(list).nextStartedActivity
        val dialog = ShadowDialog.getLatestDialog()
        when {
            started != null -> {
                val mail = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: started
                println("Started: ${started.component?.className ?: started.action} ${mail.data ?: ""} ${mail.getStringExtra(Intent.EXTRA_SUBJECT).orEmpty()}")
            }
            dialog != null && dialog.isShowing ->
                show(dialog.window!!.decorView, dialog.javaClass.simpleName, "target/screenshot-drawer-entry.png", View.MeasureSpec.EXACTLY)
            else -> show(list, "target/screenshot-drawer-entry.png")
        }
    }

    /**
     * Adds the product again until the basket reaches the minimum order.
     */
    private fun addUntilMinimum(menu: MenuCardActivity, product: String) {
        val restaurantId = menu.intent.getStringExtra("restaurant_id")!!
        val location = menu.intent.getParcelableExtra<RestaurantListLocation>("restaurantlist_location")
        val cart = Dataset.instance().getCart(restaurantId)
        val area = menu.restaurantInstance.getDeliveryArea(location!!)!!
        val menuCard = menu.menuInstance
        fun minimumReached() = CartTools.isMinimumOrderValueReached(area, cart, Dataset.instance().orderMode,
            menuCard.getDiscounts(Calendar.getInstance()), menuCard.plasticBag)
        while (!minimumReached()) {
            println("Tapping $product again for the minimum order")
            val size = cart.size
            menu.tapProduct(product)
            settle(500)
            ArrayList<View>().also { menu.window.decorView.findViewsWithText(it, "Add to basket", View.FIND_VIEWS_WITH_TEXT) }
                .firstOrNull { it.isShown }?.performClick()
            waitFor { cart.size > size }
        }
    }

    /**
     * Taps the basket's order button, types the details of a customer at Damrak 10 into the
     * checkout, places a cash order ("order") or picks the online payment method of that name and
     * pays on the payment page, and shows the success page (or the checkout with the server's
     * message).
     */
    private fun order(basket: Activity, payment: String) {
        println("Opening the checkout")
        basket.findViewById<View>(R.id.basketOrderButton).performClick()
        val checkout = Robolectric.buildActivity(ContactFormActivity::class.java, startedActivity(ContactFormActivity::class.java)).setup().get()
        waitFor(10_000) { checkout.findViewById<View>(R.id.contentContainer).isShown }
        checkout.fillDetails()
        if (payment != "order") {
            // A method is a row with its name, or on this tablet-sized screen an icon named by its
            // description.
            fun named(view: View) = ((view as? TextView)?.text ?: view.contentDescription)?.toString().orEmpty()
            val methods = ArrayList<View>()
            waitFor(10_000) {
                methods.clear()
                checkout.window.decorView.findViewsWithText(methods, payment, View.FIND_VIEWS_WITH_TEXT or View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
                methods.any { named(it).substringBefore(",").equals(payment, ignoreCase = true) }
            }
            println("Picking $payment")
            (methods.first { named(it).substringBefore(",").equals(payment, ignoreCase = true) }.parent as View).performClick()
        }
        settle(1_000)
        show(checkout, "target/screenshot-checkout.png")
        println("Tapping ${checkout.orderButton().text}")
        checkout.orderButton().performClick()
        if (payment != "order") {
            pay(checkout)
        }
        try {
            val success = Robolectric.buildActivity(SuccessActivity::class.java, startedActivity(SuccessActivity::class.java)).setup().get()
            settle(2_000)
            show(success, "target/screenshot-success.png")
            System.getProperty("tip").orEmpty().trim().takeIf { it.isNotEmpty() }?.let { tip(success, it) }
        } catch (e: IllegalStateException) {
            println("The order was not placed")
            show(checkout, "target/screenshot-checkout.png")
        }
    }

    /**
     * Taps the success page's tip button and pays the tip the screen offers with the payment
     * method of that name. One paid at once shows its result; for one paid on a page the command,
     * as the browser, reads the tip payment page from the stand-in, prints it, presses Pay and
     * hands the page's return to the app to the tip screen, which then asks how the payment went.
     */
    private fun tip(success: Activity, method: String) {
        val tipButton = success.findViewById<TextView>(R.id.successTipButton)
        if (!tipButton.isShown) {
            println("The success page offers no tipping")
            return
        }
        println("Tapping ${tipButton.text}")
        tipButton.performClick()
        val controller = Robolectric.buildActivity(TipDriverActivity::class.java, startedActivity(TipDriverActivity::class.java)).setup()
        val tipping = controller.get()
        val methods = tipping.findViewById<RadioGroup>(R.id.tipPaymentMethods)
        val confirm = tipping.findViewById<TextView>(R.id.tipConfirmButton)
        val button = try {
            waitFor(10_000) { confirm.isEnabled }
            (0 until methods.childCount).map { methods.getChildAt(it) as TextView }.first { it.text.toString().equals(method, ignoreCase = true) }
        } catch (e: RuntimeException) {
            println("No tip can be paid with $method")
            show(tipping, "target/screenshot-tip.png")
            return
        }
        println("Picking ${button.text}")
        button.performClick()
        settle(1_000)
        show(tipping, "target/screenshot-tip.png")
        println("Tapping ${confirm.text}")
        confirm.performClick()
        settle(2_000)
        val browser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        if (browser?.action == Intent.ACTION_VIEW) {
            val page = browser.dataString!!
            println("Tip payment page: $page")
            println("  " + pageText(page))
            println("Tapping Pay on the tip payment page")
            // The browser covered the app; its return brings the tip screen back.
            controller.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(pressOnPage("Pay", page)))).resume()
            settle(2_000)
        }
        show(tipping, "target/screenshot-tip-paid.png")
    }

    /**
     * The payment page opens in the payment screen's web view, which shows nothing here: as the
     * host, the command reads the page from the stand-in, prints it, presses Pay and hands the
     * page's return to the app to the web view, as a browser would.
     */
    private fun pay(checkout: Activity) {
        val page = try {
            openPaymentPage()
        } catch (e: IllegalStateException) {
            println("The order was not reserved")
            show(checkout, "target/screenshot-checkout.png")
            return
        }
        println("Payment page: " + page.url)
        println("  " + pageText(page.url))
        show(page.window!!.decorView, "Payment page", "target/screenshot-payment.png", View.MeasureSpec.AT_MOST)
        println("Tapping Pay on the payment page")
        page.follow(page.press("Pay"))
    }

    /** The texts of the stand-in's page at the address. */
    private fun pageText(address: String): String =
        URL(address).readText().replace(Regex("<[^>]+>"), " ").replace(Regex("\\s+"), " ").trim()

    /** Prints the screen's texts and writes its screenshot. */
    private fun show(activity: Activity, screenshot: String) =
        show(activity.window.decorView, activity.javaClass.simpleName, screenshot, View.MeasureSpec.EXACTLY)

    /** Prints the texts of a window (a screen, or a dialog as high as it needs) and writes its screenshot. */
    private fun show(root: View, name: String, screenshot: String, heightMode: Int) {
        println("Screen: $name")
        shownTexts(root).forEach { println("  " + it) }

        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, heightMode)
        )
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        val bitmap = Bitmap.createBitmap(root.measuredWidth, root.measuredHeight, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(screenshot)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }

    /** The texts of the views on screen (not those of sheets and panels moved out of it). */
    private fun shownTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> texts(view)
    }

    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        waitFor { System.currentTimeMillis() > end }
    }
}
