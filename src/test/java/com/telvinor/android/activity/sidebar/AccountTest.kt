package com.telvinor.android.activity.sidebar

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.activity.ContactFormActivity
import com.telvinor.android.activity.SuccessActivity
import com.telvinor.android.activity.dialog.PasswordDialog
import com.telvinor.android.activity.dialog.TakeawayProgressDialog
import com.telvinor.android.analytics.AnalyticsScreenName
import com.telvinor.android.externals.LinkSpan
import com.telvinor.android.repositories.user.User
import com.telvinor.android.repositories.user.UserSocialType
import com.telvinor.android.requests.parameters.UserLoginRequestParameter
import com.telvinor.android.testing.AppGraphReset
import com.telvinor.android.testing.StandInServerRule
import com.telvinor.android.testing.addToCart
import com.telvinor.android.testing.alert
import com.telvinor.android.testing.field
import com.telvinor.android.testing.fill
import com.telvinor.android.testing.fillDetails
import com.telvinor.android.testing.handBackTo
import com.telvinor.android.testing.logIn
import com.telvinor.android.testing.openCheckout
import com.telvinor.android.testing.openLogin
import com.telvinor.android.testing.openMenu
import com.telvinor.android.testing.orderButton
import com.telvinor.android.testing.screen
import com.telvinor.android.testing.signIn
import com.telvinor.android.testing.signUp
import com.telvinor.android.testing.startRestaurantList
import com.telvinor.android.testing.startedActivity
import com.telvinor.android.testing.texts
import com.telvinor.android.testing.users
import com.telvinor.android.testing.waitFor
import com.telvinor.android.ui.widget.TakeawayButton
import com.telvinor.android.ui.widget.TakeawayEditText
import com.telvinor.android.util.login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

/**
 * Logging in, making and verifying an account, a new password, the password asked again and
 * logging out, from the checkout and the drawer, against the stand-in's accounts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Dataset::class, qualifiers = "h2000dp")
class AccountTest {

    /**
     * Built without arguments, unlike the list tests' Monday setting.
     */
    @get:Rule
    val standIn = StandInServerRule()

    @get:Rule
    val graph = AppGraphReset()

    /**
     * Compares only the latest toast, so an earlier toast with the same text that is still latest
     * satisfies it at once.
     */
    private fun toastShows(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Looks up the error view inside the field it is called on, so each TakeawayEditText is
     * checked on its own.
     */
    private fun View.errorShown() = findViewById<View>(R.id.takeawayEditTextError).visibility == View.VISIBLE

    /** The checkout of a logged-in user whose login token the server no longer takes, tapping order. */
    private fun orderWithAnInvalidToken(): Pair<ContactFormActivity, PasswordDialog> {
        val menu = openMenu("Pizzeria Roma").get()
        menu.addToCart("Salami", "Salami")
        val checkout = openCheckout(menu, "1001").get()
        checkout.signUp(standIn.server, "jan@example.com", "geheim123")
        checkout.signIn("jan@example.com", "geheim123")
        // Overwrites the stored user with the token "stale", a Facebook social type and
        // "fb-token"; the later checks watch the token move away from "stale" while the Facebook
        // link stays.
        users().update(User("1", "jan@example.com", "jan@example.com", "stale", UserSocialType.Facebook, "fb-token", null, 0))
        checkout.fillDetails()
        checkout.orderButton().performClick()
        var dialog: PasswordDialog? = null
        // Each poll reads the latest dialog again; as? yields null for any dialog that is not a
        // PasswordDialog, so the wait ends only once the password dialog is showing.
        waitFor { dialog = ShadowDialog.getLatestDialog() as? PasswordDialog; dialog?.isShowing == true }
        // dialog!! holds, since waitFor returns only after the dialog was seen showing.
        return checkout to dialog!!
    }

    @Test
    fun anAccountMadeAtTheCheckoutLogsInOnceItsAddressIsConfirmed() {
        val checkout = openCheckout("Pizzeria Roma", "Salami", "Salami").get()
        val login = checkout.openLogin()
        login.field(R.id.loginEmailEditText).setText("anna@example.com")
        // Tapping sign-up carries the e-mail typed here over to the sign-up screen; control then
        // goes back to the checkout, and that screen is read through screen.
        login.findViewById<View>(R.id.loginSignupButton).performClick()
        login.handBackTo(checkout)

        val signUp = screen(CreateAccountActivity::class.java)
        assertEquals("anna@example.com", signUp.field(R.id.signupEmail).text)
        signUp.fill("anna@example.com", "geheim123", name = "Anna de Vries")
        signUp.findViewById<View>(R.id.signupConfirmButton).performClick()
        val verify = screen(VerifyAccountActivity::class.java)
        assertEquals("We sent an e-mail to anna@example.com. Open the link in it to confirm your address, then log in.",
            verify.findViewById<TextView>(R.id.verifyAccountMessage).text.toString())
        signUp.handBackTo(checkout)

        // Not before the address is confirmed; the mail can be sent again.
        val again = checkout.openLogin()
        again.logIn("anna@example.com", "geheim123")
        // Logging in before the address is confirmed is refused with a toast.
        toastShows("Please confirm your e-mail address first. We sent you an e-mail with a link.")
        verify.findViewById<View>(R.id.verifyAccountResendButton).performClick()
        // Signing up sent the first mail, so the resend makes 2.
        waitFor { standIn.server.mails().size == 2 }
        // Fetching the last mail's link with readText is what confirms the address.
        URL(standIn.server.mails().last().link).readText()

        again.logIn("anna@example.com", "geheim123")
        waitFor { again.isFinishing }
        again.handBackTo(checkout)
        // Once logged in, the checkout hides the sign-in block and locks the e-mail field to the
        // account's address.
        assertEquals(View.GONE, checkout.findViewById<View>(R.id.signInContainer).visibility)
        assertEquals("anna@example.com", checkout.field(R.id.emailEdittext).text)
        assertFalse(checkout.field(R.id.emailEdittext).isEnabled)
    }

    @Test
    fun theLoginRefusesAnEmptyFieldAWrongPasswordAndAMissingConnection() {
        val list = startRestaurantList().get()
        list.signUp(standIn.server, "jan@example.com", "geheim123")
        val login = list.openLogin()

        // An empty password is caught before any request: only the password field shows an error,
        // and the button never starts loading.
        login.logIn("jan@example.com", "")
        assertTrue(login.field(R.id.loginPasswordEditText).errorShown())
        assertFalse(login.field(R.id.loginEmailEditText).errorShown())
        assertFalse(login.findViewById<TakeawayButton>(R.id.loginConfirmButton).isLoading)

        // A wrong password comes back as a toast; the screen stays open and no user is logged in.
        login.logIn("jan@example.com", "geheim124")
        toastShows("Logging in failed.")
        assertFalse(login.findViewById<TakeawayButton>(R.id.loginConfirmButton).isLoading)
        assertFalse(login.isFinishing)
        assertFalse(users().user.isLoggedIn)

        // With the server stopped, the toast carries the connection message and the screen still
        // stays open.
        standIn.server.stop()
        login.logIn("jan@example.com", "geheim123")
        toastShows("Connection problem: We could not reach our servers. Please check your internet connection and try again.")
        assertFalse(login.isFinishing)
    }

    @Test
    fun makingAnAccountChecksTheFieldsAndShowsTheServersAnswer() {
        val list = startRestaurantList().get()
        list.signUp(standIn.server, "jan@example.com", "geheim123")
        val login = list.openLogin()
        login.findViewById<View>(R.id.loginSignupButton).performClick()
        login.handBackTo(list)
        val signUp = screen(CreateAccountActivity::class.java)
        val confirm = signUp.findViewById<View>(R.id.signupConfirmButton)

        // With the name empty, the confirm button stays disabled.
        signUp.fill("piet@example.com", "geheim123", name = "")
        assertFalse(confirm.isEnabled)
        // The third argument is the confirmation. "kort" has 4 characters, under the 8 needed, and
        // "anders" does not match it, so only the password and confirmation fields flag errors.
        signUp.fill("piet@example.com", "kort", "anders", "Piet")
        confirm.performClick()
        assertEquals(listOf(false, true, true, false),
            listOf(R.id.signupEmail, R.id.signupPassword, R.id.signupPasswordConfirmation, R.id.signupName).map { signUp.field(it).errorShown() })
        assertEquals(listOf("Your password needs at least 8 characters."),
            texts(signUp.field(R.id.signupPassword).findViewById(R.id.takeawayEditTextError)))

        // Valid fields, but for an e-mail that already has an account: the server's refusal shows
        // under the e-mail field.
        signUp.fill("jan@example.com", "geheim123", name = "Jan")
        confirm.performClick()
        waitFor { signUp.field(R.id.signupEmail).errorShown() }
        assertEquals(listOf("There already is an account for jan@example.com."),
            texts(signUp.field(R.id.signupEmail).findViewById(R.id.takeawayEditTextError)))
        assertFalse(signUp.isFinishing)

        // The legal text links the terms and the privacy statement.
        val legal = signUp.findViewById<TextView>(R.id.signupLegalText)
        // getSpans over the whole text finds the LinkSpan spans, and each span's words are read
        // back from its start to its end.
        val links = (legal.text as Spanned).getSpans(0, legal.text.length, LinkSpan::class.java)
        assertEquals(listOf("terms of use", "privacy statement"), links.map {
            legal.text.subSequence((legal.text as Spanned).getSpanStart(it), (legal.text as Spanned).getSpanEnd(it)).toString()
        })
        links.last().onClick(legal)
        waitFor { shadowOf(signUp).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertEquals(standIn.server.url() + "/legal/nl/privacy", shadowOf(signUp).nextStartedActivity.dataString)
    }

    @Test
    fun theForgottenPasswordLinkAsksTheServerToMailANewOne() {
        val list = startRestaurantList().get()
        list.signUp(standIn.server, "jan@example.com", "geheim123")
        val login = list.openLogin()
        login.field(R.id.loginEmailEditText).setText("jan@example.com")
        // The link inside the password field opens the forgotten-password screen, filled with the
        // e-mail typed above.
        login.field(R.id.loginPasswordEditText).findViewById<View>(R.id.takeawayEditTextLink).performClick()

        val forgot = screen(ForgotPasswordActivity::class.java)
        assertEquals("jan@example.com", forgot.field(R.id.forgotPasswordEmailEditText).text)
        forgot.findViewById<View>(R.id.forgotPasswordSendButton).performClick()
        waitFor { forgot.isFinishing }
        assertEquals("We sent you an e-mail to choose a new password.", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("jan@example.com", "Choose a new password"), standIn.server.mails().last().let { listOf(it.to, it.subject) })

        // An address without an account gets the server's answer.
        login.field(R.id.loginEmailEditText).setText("piet@example.com")
        // Same path for an address without an account: the toast carries the server's answer and
        // the screen stays open.
        login.field(R.id.loginPasswordEditText).findViewById<View>(R.id.takeawayEditTextLink).performClick()
        val unknown = screen(ForgotPasswordActivity::class.java)
        unknown.findViewById<View>(R.id.forgotPasswordSendButton).performClick()
        toastShows("There is no account for piet@example.com")
        assertFalse(unknown.isFinishing)
    }

    @Test
    fun thePasswordAskedAfterAnInvalidTokenLogsInAgainAndLinksTheFacebookLogin() {
        val (checkout, dialog) = orderWithAnInvalidToken()

        // Confirming the right password in the dialog logs in again, which replaces the "stale"
        // token.
        dialog.findViewById<TakeawayEditText>(R.id.textField)!!.setText("geheim123")
        dialog.findViewById<View>(R.id.confirmButton)!!.performClick()
        waitFor { users().user.token != "stale" }
        // The new login keeps the Facebook social type that the setup wrote.
        assertEquals(listOf(true, UserSocialType.Facebook), users().user.let { listOf(it.isLoggedIn, it.socialType) })
        checkout.orderButton().performClick()
        startedActivity(SuccessActivity::class.java)
        assertEquals("", standIn.server.orders().single().clientId)

        // The Facebook login's token now logs in on its own, as the login's Facebook button hands it in.
        users().removeUser()
        // login is called directly with the "fb-token" social token, as the Facebook button would
        // call it, with onLoginSuccess and onLoginError as callbacks; on success the screen
        // finishes.
        val facebook = checkout.openLogin()
        login(facebook, facebook.configRepository.country.value,
            UserLoginRequestParameter(facebook.clientIdsRepository.clientId, socialToken = "fb-token", socialType = UserSocialType.Facebook),
            facebook.userRepository, facebook.clientIdsRepository.clientId, facebook.trackingManager, AnalyticsScreenName.CHECKOUT,
            facebook::onLoginSuccess, facebook::onLoginError)
        waitFor { facebook.isFinishing }
        // The social token alone now leads to the account made at the start.
        assertEquals("jan@example.com", users().user.email)
    }

    @Test
    fun closingThePasswordDialogLogsOutAndTheCheckoutTakesAGuest() {
        val (checkout, dialog) = orderWithAnInvalidToken()

        // Closing without a password logs out; idling the main looper lets the dismissal run.
        dialog.findViewById<View>(R.id.dialogCloseButton)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertFalse(users().user.isLoggedIn)
        // No order reached the server, and the checkout opens again for a guest.
        assertTrue(standIn.server.orders().isEmpty())
        assertEquals(View.VISIBLE, checkout.findViewById<View>(R.id.signInContainer).visibility)
        assertTrue(checkout.field(R.id.emailEdittext).isEnabled)
    }

    @Test
    fun theOrdersPlacedAsAGuestAreImportedAfterLoggingIn() {
        val menu = openMenu("Pizzeria Roma").get()
        menu.addToCart("Salami", "Salami")
        // The first order is placed as a guest, with the form's details filled in.
        val first = openCheckout(menu, "1001").get()
        first.fillDetails()
        first.orderButton().performClick()
        startedActivity(SuccessActivity::class.java)

        val next = openCheckout(menu, "1001").get()
        next.signUp(standIn.server, "jan@example.com", "geheim123")
        next.signIn("jan@example.com", "geheim123")
        // Signing in with the same e-mail finds the earlier guest order and offers to import it.
        val prompt = next.alert()
        assertTrue(texts(prompt.window!!.decorView).contains(
            "We found an earlier order placed with your e-mail address. Do you want to add it to your order history?"))
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Positive starts the import; idling shows its progress dialog, and the import is done
        // once that dialog closes.
        val progress = ShadowDialog.getLatestDialog() as TakeawayProgressDialog
        waitFor { !progress.isShowing }

        // The imported order's address is the account's: it fills the form, and nothing is left to import.
        users().removeUser()
        // Logging in again fills the address fields from the imported order.
        val last = openCheckout(menu, "1001").get()
        last.signIn("jan@example.com", "geheim123")
        assertEquals(listOf("Damrak 10", "1012 LG", "Amsterdam"),
            listOf(R.id.checkoutAddress, R.id.postcodeEdittext, R.id.cityEdittext).map { last.field(it).text })
        // No dialog fragment was added, because nothing is left to import.
        assertNull(last.supportFragmentManager.findFragmentByTag("dialog_fragment"))
    }

    @Test
    fun theDrawerLogsInAndOut() {
        val list = startRestaurantList().get()
        list.signUp(standIn.server, "jan@example.com", "geheim123")
        val account = list.findViewById<TextView>(R.id.sidebarAccount)
        val logout = list.findViewById<View>(R.id.sidebarLogout)
        // Logged out: the drawer says so and hides the logout entry.
        assertEquals(listOf("Not logged in", View.GONE), listOf(account.text.toString(), logout.visibility))

        list.signIn("jan@example.com", "geheim123")
        assertEquals(listOf("Hello jan@example.com", View.VISIBLE), listOf(account.text.toString(), logout.visibility))
        // Logging in stores a token.
        assertNotEquals(null, users().user.token)

        logout.performClick()
        // Logout updates the drawer within the click, with no wait.
        assertEquals(listOf("Not logged in", View.GONE), listOf(account.text.toString(), logout.visibility))
        assertFalse(users().user.isLoggedIn)
    }
}
