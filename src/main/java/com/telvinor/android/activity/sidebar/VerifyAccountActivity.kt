/*
 * Injects, reads the address from the intent, and sets the toolbar as the action bar with an up
 * arrow. The message shows the address in place of "$email", and each tap on the resend button
 * asks LegacyTools to send the verification mail again for that address and the current country.
 * The up arrow and the back key both go through onBackPressed, so both leave with the same exit
 * transition.
 */
package com.telvinor.android.activity.sidebar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.telvinor.android.Dataset
import com.telvinor.android.LegacyTools
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.common.TextProvider
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.ui.activity.transitionExitSlideDownEnterFromScrim
import com.telvinor.android.ui.widget.TakeawayButton
import com.telvinor.android.ui.widget.setTitle
import javax.inject.Inject

/**
 * Shown once an account is made: its e-mail address (extra "email") must be confirmed through the
 * link of the mail the server sent before the account logs in. The mail can be sent again.
 */
class VerifyAccountActivity : AppCompatActivity() {

    @Inject
    lateinit var configRepository: ConfigRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TakeawayApplication.orderFlowComponent!!.inject(this)
        // A missing extra gives an empty address, so the message and the resend both use "".
        val email = intent.getStringExtra(EMAIL).orEmpty()

        setContentView(R.layout.activity_verify_account)
        setSupportActionBar(findViewById(R.id.verifyAccountToolbar))
        setTitle(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_verification_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<TextView>(R.id.verifyAccountMessage).text =
            TextProvider.get("takeaway", "create_account", "verification_message").replace("\$email", email)
        findViewById<TakeawayButton>(R.id.verifyAccountResendButton).setOnClickListener {
            // The country is passed as currently loaded and may be null.
            LegacyTools.getInstance().resendEmailVerification(this, application as Dataset, email, configRepository.country.value)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The home id is the up arrow enabled in onCreate; it is routed to onBackPressed so that
        // it behaves like the back key.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed(), which finishes the activity when nothing else handles
        // back.
        transitionExitSlideDownEnterFromScrim()
    }

    companion object {
        private const val EMAIL = "email"

        /**
         * Static for Java callers.
         */
        @JvmStatic
        fun starterIntent(context: Context, email: String): Intent =
            Intent(context, VerifyAccountActivity::class.java).putExtra(EMAIL, email)
    }
}
