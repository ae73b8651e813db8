package com.telvinor.android.testing

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.telvinor.android.R
import com.telvinor.android.activity.FinishPaymentActivity
import com.telvinor.android.activity.ReservePaymentActivity
import com.telvinor.android.activity.dialog.FinishPaymentDialog
import com.telvinor.android.activity.dialog.OnlinePaymentDialog
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/*
 * Online payment as the user and the web view work it. Under Robolectric a web view loads
 * nothing, so the test, as the host, reads the payment page from the stand-in, presses a button by
 * sending its form, and hands the page's redirect to the app to the web view's client as the web
 * view would.
 */

/** The payment screen the checkout started, with its payment page dialog. */
fun openPaymentPage(): OnlinePaymentDialog {
    Robolectric.buildActivity(ReservePaymentActivity::class.java, startedActivity(ReservePaymentActivity::class.java)).setup()
    var dialog: OnlinePaymentDialog? = null
    waitFor {
        dialog = ShadowDialog.getShownDialogs().filterIsInstance<OnlinePaymentDialog>().lastOrNull()
        dialog?.isShowing == true
    }
    return dialog!!
}

/**
 * Presses the button with that text (Pay or Cancel) of the page at the address (the one the dialog
 * shows): the address the page sends the browser to.
 */
fun OnlinePaymentDialog.press(button: String, address: String = url): String = pressOnPage(button, address)

/** Presses the button with that text of the stand-in's page at the address: where the page sends the browser. */
fun pressOnPage(button: String, address: String): String {
    val page = URL(address).readText()
    val action = Regex("<form method=\"post\" action=\"([^\"]+)\"><button>$button</button>").find(page)!!.groupValues[1]
    val connection = URL(URL(address), action).openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.instanceFollowRedirects = false
    check(connection.responseCode == 303) { "the page answered ${connection.responseCode}" }
    return connection.getHeaderField("Location")
}

/** Hands an address the page leads to to the web view's client: the screen that checks the payment. */
fun OnlinePaymentDialog.follow(address: String): FinishPaymentActivity {
    val webView = findViewById<WebView>(R.id.webview)!!
    shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, address)
    return Robolectric.buildActivity(FinishPaymentActivity::class.java, startedActivity(FinishPaymentActivity::class.java)).setup().get()
}

/** The payment status dialog once it shows a final status (request progress dialogs show above it). */
fun finalPaymentStatus(): FinishPaymentDialog {
    var dialog: FinishPaymentDialog? = null
    waitFor {
        dialog = ShadowDialog.getShownDialogs().filterIsInstance<FinishPaymentDialog>().lastOrNull()
        dialog?.findViewById<View>(R.id.paymentStatusOkButton)?.visibility == View.VISIBLE
    }
    return dialog!!
}

fun FinishPaymentDialog.status(): String = findViewById<TextView>(R.id.paymentStatus)!!.text.toString()
