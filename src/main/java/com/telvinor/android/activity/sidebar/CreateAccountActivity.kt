/*
 * Runs the account sign-up screen: it injects its dependencies, wires the input fields,
 * validation, Facebook sign-in, legal links and a login shortcut, then watches the view model's
 * proceed stream. Email sign-up checks the fields locally, calls createAccount with the view
 * model's language and country, and routes the outcome to onCreateAccountSuccess or
 * onCreateAccountError. An unverified new account with an email is handed to the view model, whose
 * proceed event opens VerifyAccountActivity and closes this screen. Facebook sign-in returns the
 * user with RESULT_OK. The "prefilled_email" extra links starterIntent, prefillFields and the
 * login button's result.
 */
package com.telvinor.android.activity.sidebar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.activity.content.inbox.LeanplumHelper
import com.telvinor.android.analytics.AnalyticsScreenName
import com.telvinor.android.analytics.TrackingManager
import com.telvinor.android.common.TextProvider
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.core.createaccount.CreateAccountViewModel
import com.telvinor.android.di.factories.ViewModelInjectionFactory
import com.telvinor.android.externals.LinkSpan
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.enums.LegalInfoType
import com.telvinor.android.repositories.user.ClientIdsRepository
import com.telvinor.android.repositories.user.User
import com.telvinor.android.repositories.user.UserRepository
import com.telvinor.android.repositories.user.UserSocialType
import com.telvinor.android.requests.parameters.UserLoginRequestParameter
import com.telvinor.android.requests.result.CreateAccountRequestResult
import com.telvinor.android.requests.result.RequestError
import com.telvinor.android.ui.activity.transitionExitSlideDownEnterFromScrim
import com.telvinor.android.ui.widget.TakeawayEditText
import com.telvinor.android.ui.widget.fromHTML
import com.telvinor.android.ui.widget.getChildren
import com.telvinor.android.ui.widget.setTitle
import com.telvinor.android.ui.widget.toSpannable
import com.telvinor.android.util.FACEBOOK_CALLBACK_MANAGER
import com.telvinor.android.util.createAccount
import com.telvinor.android.util.login
import com.telvinor.android.util.setupAsFacebookLoginButton

import kotlinx.android.synthetic.main.activity_create_account.*

import javax.inject.Inject

class CreateAccountActivity : AppCompatActivity() {

    @Inject
    lateinit var factory: ViewModelInjectionFactory

    /**
     * Built lazily on first access, which must come after the inject call in onCreate because
     * factory is lateinit; the first access is the observe call at the end of onCreate or a later
     * click.
     */
    private val viewModel: CreateAccountViewModel by lazy {
        ViewModelProviders.of(this, factory).get(CreateAccountViewModel::class.java)
    }

    @Inject
    lateinit var clientIdsRepository: ClientIdsRepository

    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var leanplumHelper: LeanplumHelper

    @Inject
    lateinit var trackingManager: TrackingManager

    @Inject
    lateinit var userRepository: UserRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_account)
        setSupportActionBar(signupToolbar)
        // Injection has to run before anything reads the lateinit fields; the !! throws if
        // orderFlowComponent is null.
        TakeawayApplication.orderFlowComponent!!.inject(this)
        setTitle(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_register)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupInputFields()
        setupNewsletterCheckbox()
        setupCreateAccountButton()
        setupFacebookButton()
        setupLegalText()
        setupLoginButton()
        prefillFields()

        // Each emitted email opens the verification screen for that address, and finish() removes
        // this form from the back stack.
        viewModel.proceed.observe(this, Observer { email ->
            startActivity(VerifyAccountActivity.starterIntent(this, email))
            finish()
        })
    }

    private fun setupInputFields() {
        // Only TakeawayEditText views returned for signupContainer take part in the enable check;
        // other view types are filtered out.
        val editTexts = signupContainer.getChildren().filterIsInstance(TakeawayEditText::class.java)
        editTexts.forEach {
            it.setTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Every field's listener re-checks all fields, so typing in the last empty field
                // enables the button and clearing any field disables it again; whitespace-only
                // text counts as empty through isBlank.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // the confirm button is only enabled once every field has content
                    signupConfirmButton.isEnabled = editTexts.all { !it.text.isBlank() }
                }
            })
        }
    }

    private fun setupNewsletterCheckbox() {
        signupSubscribeCheckbox.text = TextProvider["takeaway", "create_account", "optin_subscription"]
    }

    private fun setupCreateAccountButton() {
        signupConfirmButton.setOnClickListener {
            // hasError collects results from all four checks, so every invalid field shows its
            // error at once instead of stopping at the first.
            var hasError = false

            signupEmail.apply {
                // Only emptiness is checked here; a badly formed address is rejected by the server
                // with code 10024.
                if (text.isEmpty()) {
                    setErrorText(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_missing_email)
                    setErrorEnabled(true)
                    hasError = true
                } else {
                    setErrorEnabled(false)
                }
            }
            signupPassword.apply {
                // Fewer than 8 characters fails, e.g. a 7-character password shows the error and
                // an 8-character one passes.
                if (text.length < 8) {
                    setErrorText(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_incorrect_password)
                    setErrorEnabled(true)
                    hasError = true
                } else {
                    setErrorEnabled(false)
                }
            }
            signupPasswordConfirmation.apply {
                // Kotlin's != calls equals, so the two fields' texts are compared by value and any
                // difference flags the confirmation field.
                if (text != signupPassword.text) {
                    setErrorText(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_incorrect_repeat_password)
                    setErrorEnabled(true)
                    hasError = true
                } else {
                    setErrorEnabled(false)
                }
            }
            signupName.apply {
                if (text.isEmpty()) {
                    setErrorText(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_missing_name)
                    setErrorEnabled(true)
                    hasError = true
                } else {
                    setErrorEnabled(false)
                }
            }

            if (!hasError) {
                // Loading is shown before the request; both the success and the error callbacks
                // turn it off again.
                signupConfirmButton.setLoading(true)
                createAccount(
                        this@CreateAccountActivity,
                        viewModel.getLanguage(),
                        viewModel.getCountry(),
                        signupEmail.text,
                        signupPassword.text,
                        signupName.text,
                        ::onCreateAccountSuccess,
                        ::onCreateAccountError
                )
            }
        }
    }

    private fun setupFacebookButton() {
        val app = application as Dataset
        // In this build the Facebook button and the three "or" divider views are hidden, so no
        // Facebook callback is registered.
        if (app.isFoodArenaBuild) {
            signupFacebookButton.visibility = View.GONE
            signupOrDivider2.visibility = View.GONE
            signupOrDivider1.visibility = View.GONE
            signupOr.visibility = View.GONE
        } else {
            signupFacebookButton.setupAsFacebookLoginButton(object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // The Facebook access token is sent as the social token with the client id;
                    // the outcome goes to onFacebookLoginSuccess or onFacebookLoginError.
                    login(
                            this@CreateAccountActivity,
                            viewModel.getCountry(),
                            UserLoginRequestParameter(clientId = clientIdsRepository.clientId, socialToken = loginResult.accessToken.token, socialType = UserSocialType.Facebook),
                            userRepository,
                            clientIdsRepository.clientId,
                            trackingManager,
                            AnalyticsScreenName.SIDEBAR,
                            ::onFacebookLoginSuccess,
                            ::onFacebookLoginError
                    )
                }

                // Cancel and error only stop the loading state; no message is shown to the user.
                override fun onCancel() {
                    signupFacebookButton.setLoading(false)
                }

                override fun onError(error: FacebookException?) {
                    signupFacebookButton.setLoading(false)
                }
            })
        }
    }

    private fun createLegalText(): Spannable {
        val termsOfUsePlaceholder = TextProvider["checkout", "checkout", "terms_of_use"]
        val privacyPolicyPlaceholder = TextProvider["checkout", "checkout", "privacy_statement"]
        // The href holds the enum constant's name (DISCLAIMER or PRIVACY), not a web address;
        // setupLegalText later hands that name to LinkSpan as its url.
        val termsOfUseReplacement = "<a href=\"${LegalInfoType.DISCLAIMER.name}\">$termsOfUsePlaceholder</a>"
        val privacyPolicyReplacement = "<a href=\"${LegalInfoType.PRIVACY.name}\">$privacyPolicyPlaceholder</a>"

        // If the template lacks a placeholder, replace leaves the text unchanged and that link
        // simply does not appear.
        val template = TextProvider["takeaway", "create_account", "verification_signup_terms"]
                .replace("{terms_of_use}", termsOfUseReplacement)
                .replace("{privacy_statement}", privacyPolicyReplacement)

        // Parsing the HTML turns each anchor into a URLSpan, which setupLegalText then swaps out.
        return template.fromHTML().toSpannable()
    }

    private fun setupLegalText() {
        val spannable = createLegalText()

        //replace url spans with custom spans
        spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach { span ->
            val url = span.url
            // The custom span is attached over the same range before the URLSpan is removed;
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
            spannable.setSpan(LinkSpan(url, this), spannable.getSpanStart(span), spannable.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.removeSpan(span)
        }

        signupLegalText.setText(spannable, TextView.BufferType.SPANNABLE)
        // Without LinkMovementMethod, taps would not reach the clickable spans.
        signupLegalText.movementMethod = LinkMovementMethod.getInstance()
        signupLegalText.setLinkTextColor(ContextCompat.getColor(this, R.color.deep_sky_blue))
    }

    private fun setupLoginButton() {
        signupLoginButton.setOnClickListener {
            // Returns result code 9001 with the current email under the same key that
            // prefillFields reads, then closes this screen.
            setResult(9001, Intent().apply { putExtra("prefilled_email", signupEmail.text) })
            finish()
        }
    }

    private fun prefillFields() {
        // A missing or null extra, as starterIntent puts when called without an email, leaves the
        // field empty.
        signupEmail.setText(intent.getStringExtra("prefilled_email") ?: "")
    }

    private fun onFacebookLoginSuccess(user: User) {
        // The email, when present, is passed to leanplumHelper.setUserId; a user without an email
        // skips this step.
        user.email?.let(leanplumHelper::setUserId)
        signupFacebookButton.setLoading(false)
        // The logged-in user goes back to the caller under "user_info" with RESULT_OK.
        setResult(Activity.RESULT_OK, Intent().apply { putExtra("user_info", user) })
        finish()
    }

    private fun onFacebookLoginError(error: RequestError) {
        signupFacebookButton.setLoading(false)
        // The failure is only logged with its error code; the screen stays open and nothing is
        // shown to the user.
        TakeawayLog.log(FacebookException("Couldn't log into Takeaway using Facebook, error code ${error.errorCode}"))
    }

    private fun onCreateAccountSuccess(result: CreateAccountRequestResult) {
        signupConfirmButton.setLoading(false)

        // A verified account, or one with no email in userInfo, leads to nothing beyond clearing
        // the loading state, so the screen stays open.
        if (!result.isAccountVerified) {
            result.userInfo?.email?.let { email ->
                viewModel.onCreateAccountSuccess(email, signupSubscribeCheckbox.isChecked)
            }
        }
    }

    private fun onCreateAccountError(error: RequestError) {
        signupConfirmButton.setLoading(false)

        // Error codes are compared as strings; any code not listed, including an empty one, falls
        // through to the toast.
        when (error.errorCode) {
        //our fields from server
            "10021" -> {//email already in use
                // The "$user_email" token in the message is replaced with the email the user
                // typed.
                signupEmail.setErrorText(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_verification_email_already_used, mapOf("\$user_email" to signupEmail.text))
                signupEmail.setErrorEnabled(true)
            }
            "10022" -> {//name error
                signupName.setErrorText(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_missing_name)
                signupName.setErrorEnabled(true)
            }
            "10023" -> {//password error
                signupPassword.setErrorText(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_error_password_requirement)
                signupPassword.setErrorEnabled(true)
                // The confirmation is cleared so the user has to enter the new password twice
                // again.
                signupPasswordConfirmation.setText("")
            }
            "10024" -> {//invalid email
                // This case uses strings from the contact page section rather than the
                // create-account section.
                signupEmail.setErrorText(R.string.contact_page, R.string.contact_section, R.string.contact_invalid_email_error)
                signupEmail.setErrorEnabled(true)
            }
        //default error
            else -> {
                Toast.makeText(this, TextProvider[this, R.string.takeaway_page, R.string.create_account_section, R.string.create_account_error_service_not_available], Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Up behaves like back: it closes the screen with the same slide-down transition used in
     * onBackPressed.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                finish()
                transitionExitSlideDownEnterFromScrim()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        transitionExitSlideDownEnterFromScrim()
    }


    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding results to the shared Facebook callback manager is what makes the
        // FacebookCallback registered in setupFacebookButton fire.
        FACEBOOK_CALLBACK_MANAGER.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        @JvmStatic
        fun starterIntent(context: Context, prefilledEmail: String? = null) = Intent(context, CreateAccountActivity::class.java).apply { putExtra("prefilled_email", prefilledEmail) }
    }
}
