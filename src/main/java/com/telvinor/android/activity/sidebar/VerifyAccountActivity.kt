package com.telvinor.android.activity.sidebar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.telvinor.android.Dataset
import com.telvinor.android.LegacyTools
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.common.TextProvider
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.ui.activity.transitionExitSlideDownEnterFromScrim
import com.telvinor.android.ui.widget.TakeawayButton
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
        setContentView(R.layout.activity_verify_account)
        findViewById<Toolbar>(R.id.verifyAccountToolbar).apply {
            title = TextProvider.get("takeaway", "create_account", "verification_title")
            setNavigationIcon(R.drawable.ic_action_up_white)
            setNavigationOnClickListener { onBackPressed() }
        }
        val email = intent.getStringExtra(EMAIL).orEmpty()
        findViewById<TextView>(R.id.verifyAccountMessage).text =
            TextProvider.get("takeaway", "create_account", "verification_message").replace("\$email", email)
        findViewById<TakeawayButton>(R.id.verifyAccountResendButton).setOnClickListener {
            LegacyTools.getInstance().resendEmailVerification(this, application as Dataset, email, configRepository.country.value)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        transitionExitSlideDownEnterFromScrim()
    }

    companion object {
        private const val EMAIL = "email"

        @JvmStatic
        fun starterIntent(context: Context, email: String): Intent =
            Intent(context, VerifyAccountActivity::class.java).putExtra(EMAIL, email)
    }
}
