/*
 * Injects first, then sets up the toolbar and prefills the e-mail field. On tap, the send button
 * checks the trimmed address and calls resetPassword with two callbacks. Success shows a toast and
 * finishes the activity; failure re-enables the button and toasts the server's message.
 */
package com.telvinor.android.activity.sidebar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.common.TextProvider
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.ui.widget.TakeawayButton
import com.telvinor.android.ui.widget.TakeawayEditText
import com.telvinor.android.util.resetPassword
import javax.inject.Inject

/**
 * Asks the server to mail a link for a new password to the e-mail address given (extra
 * "prefilled_email" fills it in); closes once the mail is on its way.
 */
class ForgotPasswordActivity : AppCompatActivity() {

    @Inject
    lateinit var configRepository: ConfigRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection comes before any click can read configRepository; the !! throws if the
        // component is not yet built.
        TakeawayApplication.orderFlowComponent!!.inject(this)
        setContentView(R.layout.activity_forgot_password)
        findViewById<Toolbar>(R.id.forgotPasswordToolbar).apply {
            title = TextProvider.get("takeaway", "login_dialog", "login_reset_password")
            setNavigationIcon(R.drawable.ic_action_up_white)
            setNavigationOnClickListener { finish() }
        }
        val email = findViewById<TakeawayEditText>(R.id.forgotPasswordEmailEditText)
        // A missing extra leaves the field empty.
        email.setText(intent.getStringExtra(EMAIL).orEmpty())
        val send = findViewById<TakeawayButton>(R.id.forgotPasswordSendButton)
        send.setOnClickListener {
            // Until a country is loaded, a tap does nothing and shows nothing.
            val country = configRepository.country.value ?: return@setOnClickListener
            // Trimming makes input such as "  " count as empty.
            val address = email.text.trim()
            // The error text is set on every tap but shown only when the address is empty.
            email.setErrorText(TextProvider.get("takeaway", "login_dialog", "login_no_user_name"))
            email.setErrorEnabled(address.isEmpty())
            if (address.isEmpty()) return@setOnClickListener
            // The loading state is undone only on failure, because success finishes the activity.
            send.setLoading(true)
            resetPassword(this, country, configRepository.currentLanguage, address, {
                Toast.makeText(this, TextProvider.get("takeaway", "login_dialog", "reset_password_sent"), Toast.LENGTH_LONG).show()
                finish()
            }, { error ->
                send.setLoading(false)
                Toast.makeText(this, error.errorMessage, Toast.LENGTH_LONG).show()
            })
        }
    }

    companion object {
        private const val EMAIL = "prefilled_email"

        /**
         * Static for Java callers, which can call ForgotPasswordActivity.starterIntent directly.
         */
        @JvmStatic
        fun starterIntent(context: Context, email: String): Intent =
            Intent(context, ForgotPasswordActivity::class.java).putExtra(EMAIL, email)
    }
}
