/*
 * Runs a sign-in screen that returns the signed-in user to whichever activity launched it.
 * onCreate injects the repositories and helpers, then wires the email/password button, the
 * optional Facebook button and the sign-up button. Both sign-in paths call the shared login helper
 * with onLoginSuccess and onLoginError as callbacks. Success returns the User under USER_INFO with
 * RESULT_OK, while sign-up returns code 9002 with the typed email. Facebook outcomes come back
 * through onActivityResult, and callers build the launch intent with starterIntent, whose extras
 * feed prefillFields and the tracking screen lookup.
 */
package com.telvinor.android.activity.sidebar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.activity.content.inbox.LeanplumHelper
import com.telvinor.android.analytics.AnalyticsScreenName
import com.telvinor.android.analytics.TrackingManager
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.user.ClientIdsRepository
import com.telvinor.android.repositories.user.User
import com.telvinor.android.repositories.user.UserRepository
import com.telvinor.android.repositories.user.UserSocialType
import com.telvinor.android.requests.parameters.UserLoginRequestParameter
import com.telvinor.android.requests.result.RequestError
import com.telvinor.android.ui.activity.transitionExitSlideDownEnterFromScrim
import com.telvinor.android.ui.widget.TakeawayButton
import com.telvinor.android.ui.widget.TakeawayEditText
import com.telvinor.android.ui.widget.TakeawayTextView
import com.telvinor.android.ui.widget.setTitle
import com.telvinor.android.util.FACEBOOK_CALLBACK_MANAGER
import com.telvinor.android.util.login
import com.telvinor.android.util.setupAsFacebookLoginButton
import javax.inject.Inject

class LoginActivity : AppCompatActivity() {

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var trackingManager: TrackingManager

    @Inject
    lateinit var clientIdsRepository: ClientIdsRepository

    @Inject
    lateinit var leanplumHelper: LeanplumHelper

    @Inject
    lateinit var configRepository: ConfigRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)
        setSupportActionBar(findViewById(R.id.loginToolbar))

        // The !! throws if the component was never set, so the activity cannot start without it.
        // The injected lateinit fields are read later in click callbacks and onLoginSuccess, which
        // would throw UninitializedPropertyAccessException if this injection were skipped.
        val component = TakeawayApplication.orderFlowComponent!!
        component.inject(this)

        setTitle(R.string.takeaway_page,
                R.string.sidebar_section,
                R.string.sidebar_sign_in_button)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        setupInputFields()
        setupLoginButton()
        setupFacebookLoginButton()
        setupCreateAccountButton()
        prefillFields()
    }

    private fun setupInputFields() {
        // The link inside the password field opens the forgot-password screen with whatever email
        // is typed now, so the user does not retype it.
        findViewById<TakeawayEditText>(R.id.loginPasswordEditText).setOnLinkClickListener {
            startActivity(ForgotPasswordActivity.starterIntent(this,
                    findViewById<TakeawayEditText>(R.id.loginEmailEditText).text))
        }
    }

    private fun setupLoginButton() {
        findViewById<TakeawayButton>(R.id.loginConfirmButton).setOnClickListener {
            // Both fields are checked before deciding, so one tap flags every empty field at once,
            // and a filled field has its error cleared. For example, an empty email with a filled
            // password turns the email error on, turns the password error off, and sends no
            // request.
            var hasErrors = false

            if (findViewById<TakeawayEditText>(R.id.loginEmailEditText).text.isEmpty()) {
                findViewById<TakeawayEditText>(R.id.loginEmailEditText).setErrorEnabled(true)
                hasErrors = true
            } else {
                findViewById<TakeawayEditText>(R.id.loginEmailEditText).setErrorEnabled(false)
            }

            if (findViewById<TakeawayEditText>(R.id.loginPasswordEditText).text.isEmpty()) {
                findViewById<TakeawayEditText>(R.id.loginPasswordEditText).setErrorEnabled(true)
                hasErrors = true
            } else {
                findViewById<TakeawayEditText>(R.id.loginPasswordEditText).setErrorEnabled(false)
            }

            // If no errors are detected, attempt to login
            if (!hasErrors) {
                // Only onLoginError turns this loading state off again; on success the activity
                // finishes instead.
                findViewById<TakeawayButton>(R.id.loginConfirmButton).setLoading(true)
                // The name comes from the referralScreen extra set by starterIntent; a missing or
                // unknown name falls back to UNDEFINED.
                val trackingScreenName = AnalyticsScreenName.get(intent.getStringExtra("referralScreen"))
                        ?: AnalyticsScreenName.UNDEFINED
                login(this,
                        configRepository.country.value,
                        UserLoginRequestParameter(clientIdsRepository.clientId,
                                userName = findViewById<TakeawayEditText>(R.id.loginEmailEditText).text.trim().toString(),
                                credentials = findViewById<TakeawayEditText>(R.id.loginPasswordEditText).text,
                                socialType = UserSocialType.NotSocial),
                        userRepository,
                        clientIdsRepository.clientId,
                        trackingManager,
                        trackingScreenName,
                        this::onLoginSuccess,
                        this::onLoginError)
            }
        }
    }

    /**
     * Stops the loading state of the login buttons after a failed login.
     */
    fun onLoginError(requestError: RequestError) {
        // Both buttons are reset because this callback is shared by the email and Facebook paths.
        findViewById<TakeawayButton>(R.id.loginConfirmButton).setLoading(false)
        findViewById<TakeawayButton>(R.id.loginFacebookButton).setLoading(false)
        // Only the error code is logged; the user sees nothing beyond the buttons leaving their
        // loading state.
        Log.d("loginerror", requestError.errorCode)
    }

    private fun setupFacebookLoginButton() {

        // When the application's Dataset flag is set, the Facebook button and the "or" divider
        // around it are hidden, so only email sign-in remains.
        if ((application as Dataset).isFoodArenaBuild) {
            findViewById<TakeawayButton>(R.id.loginFacebookButton).visibility = View.GONE
            findViewById<View>(R.id.loginOrDivider2).visibility = View.GONE
            findViewById<View>(R.id.loginOrDivider1).visibility = View.GONE
            findViewById<TakeawayTextView>(R.id.loginOr).visibility = View.GONE
        } else {
            findViewById<TakeawayButton>(R.id.loginFacebookButton).setupAsFacebookLoginButton(
                    object : FacebookCallback<LoginResult> {
                        override fun onSuccess(loginResult: LoginResult) {
                            // This uses the same referral lookup as the email path, but it sends
                            // the Facebook access token as socialToken instead of a username and
                            // password.
                            val trackingScreenName = AnalyticsScreenName.get(intent.getStringExtra("referralScreen"))
                                    ?: AnalyticsScreenName.UNDEFINED
                            login(this@LoginActivity,
                                    configRepository.country.value,
                                    UserLoginRequestParameter(clientIdsRepository.clientId,
                                            socialToken = loginResult.accessToken.token,
                                            socialType = UserSocialType.Facebook),
                                    userRepository,
                                    clientIdsRepository.clientId,
                                    trackingManager,
                                    trackingScreenName,
                                    this@LoginActivity::onLoginSuccess,
                                    this@LoginActivity::onLoginError)
                        }

                        // A Facebook error or cancel only stops the Facebook button's loading
                        // state and leaves the activity open.
                        override fun onError(error: FacebookException?) {
                            findViewById<TakeawayButton>(R.id.loginFacebookButton).setLoading(false)
                        }

                        override fun onCancel() {
                            findViewById<TakeawayButton>(R.id.loginFacebookButton).setLoading(false)
                        }
                    })
        }

    }

    private fun setupCreateAccountButton() {
        findViewById<TakeawayButton>(R.id.loginSignupButton).setOnClickListener {
            val resultIntent = Intent()
            resultIntent.putExtra("prefilled_email", findViewById<TakeawayEditText>(R.id.loginEmailEditText).text)
            // This custom result code lets the caller tell sign-up apart from RESULT_OK and read
            // prefilled_email from the returned intent.
            setResult(9002, resultIntent)
            finish()
        }
    }

    private fun prefillFields() {
        // A missing extra becomes an empty string, and the password field is always cleared.
        findViewById<TakeawayEditText>(R.id.loginEmailEditText).setText(intent.getStringExtra("prefilled_email") ?: "")
        findViewById<TakeawayEditText>(R.id.loginPasswordEditText).setText("")
    }

    fun onLoginSuccess(user: User) {
        // The analytics user id is set only when the user has an email.
        user.email?.let { leanplumHelper.setUserId(it) }

        val resultIntent = Intent()

        // The keyboard is hidden and focus cleared before finishing, so the keyboard is dismissed
        // before control returns to the caller.
        val currentFocus = currentFocus
        currentFocus?.let {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
            currentFocus.clearFocus()
        }

        // The caller reads the signed-in user back from the result intent under this key.
        resultIntent.putExtra(USER_INFO, user)

        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                // The slide-down exit transition runs right after finish so it animates this
                // screen closing; onBackPressed does the same.
                transitionExitSlideDownEnterFromScrim()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        transitionExitSlideDownEnterFromScrim()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result is forwarded to the shared Facebook callback manager, which is how the
        // FacebookCallback registered above receives the login outcome.
        FACEBOOK_CALLBACK_MANAGER.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val USER_INFO = "user_info"

        @JvmStatic
        fun starterIntent(context: Context, prefilledEmail: String? = null, analyticsScreenName: AnalyticsScreenName) : Intent {
            return Intent(context, LoginActivity::class.java).apply {
                putExtra("prefilled_email", prefilledEmail)
                putExtra("referralScreen", analyticsScreenName.screenName)
            }
        }
    }

}
