package com.telvinor.android.testing

import android.app.Activity
import android.view.View
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.activity.ContactFormActivity
import com.telvinor.android.activity.sidebar.CreateAccountActivity
import com.telvinor.android.activity.sidebar.LoginActivity
import com.telvinor.android.activity.sidebar.VerifyAccountActivity
import com.telvinor.android.repositories.user.UserRepository
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.net.URL

/*
 * Logging in and making an account as a user does it, from the checkout or the drawer.
 */

/** The app's user repository. */
fun users(): UserRepository = TakeawayApplication::class.java.getDeclaredField("userRepository")
    .apply { isAccessible = true }.get(Dataset.instance()) as UserRepository

/** The screen of that class the app started last, set up. */
fun <T : Activity> screen(type: Class<T>): T = Robolectric.buildActivity(type, startedActivity(type)).setup().get()

/** Hands this screen's result to the screen that started it for a result. */
fun Activity.handBackTo(host: Activity) {
    shadowOf(host).receiveResult(intent, shadowOf(this).resultCode, shadowOf(this).resultIntent)
}

/** Taps the screen's way to the login (the checkout's sign-in button, the drawer's account line). */
fun Activity.openLogin(): LoginActivity {
    findViewById<View>(if (this is ContactFormActivity) R.id.signinButton else R.id.sidebarAccount).performClick()
    return screen(LoginActivity::class.java)
}

/** Types e-mail address and password and taps log in. */
fun LoginActivity.logIn(email: String, password: String) {
    field(R.id.loginEmailEditText).setText(email)
    field(R.id.loginPasswordEditText).setText(password)
    findViewById<View>(R.id.loginConfirmButton).performClick()
}

/** Fills the sign-up form. */
fun CreateAccountActivity.fill(email: String, password: String, repeated: String = password, name: String = "Jan Jansen") {
    field(R.id.signupEmail).setText(email)
    field(R.id.signupPassword).setText(password)
    field(R.id.signupPasswordConfirmation).setText(repeated)
    field(R.id.signupName).setText(name)
}

/**
 * Makes an account from the screen's login through its sign-up button and opens the link of the
 * verification mail; the screen is back in front.
 */
fun Activity.signUp(server: StandInServer, email: String, password: String) {
    val login = openLogin()
    login.findViewById<View>(R.id.loginSignupButton).performClick()
    login.handBackTo(this)
    val signUp = screen(CreateAccountActivity::class.java)
    signUp.fill(email, password)
    signUp.findViewById<View>(R.id.signupConfirmButton).performClick()
    screen(VerifyAccountActivity::class.java)
    signUp.handBackTo(this)
    URL(server.mails().last().link).readText()
}

/** Logs in from the screen's login and hands the login back. */
fun Activity.signIn(email: String, password: String) {
    val login = openLogin()
    login.logIn(email, password)
    waitFor { login.isFinishing }
    login.handBackTo(this)
}
