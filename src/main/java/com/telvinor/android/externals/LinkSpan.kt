/*
 * Each tap injects the span, reads the country, fetches that country's legal urls on the main
 * dispatcher and opens the matching one; any missing piece ends the tap silently.
 */
package com.telvinor.android.externals

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.style.URLSpan
import android.view.View
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.config.LegalUrlsRepository
import com.telvinor.android.repositories.enums.LegalInfoType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * A link to a legal page of the current country: its url is the name of a [LegalInfoType]. A tap
 * asks the server for the page's address and opens it in the browser.
 */
open class LinkSpan(url: String, private val context: Context) : URLSpan(url) {

    @Inject
    lateinit var legalUrlsRepository: LegalUrlsRepository

    @Inject
    lateinit var configRepository: ConfigRepository

    override fun onClick(widget: View) {
        // The span's url must be exactly a LegalInfoType constant name; anything else makes
        // valueOf throw.
        val type = LegalInfoType.valueOf(url)
        // Injection runs per tap; without a feature component the tap does nothing.
        TakeawayApplication.featureComponent?.inject(this) ?: return
        val country = configRepository.country.value ?: return
        GlobalScope.launch(Dispatchers.Main) {
            val urls = legalUrlsRepository.getUrls(country, configRepository.currentLanguage) ?: return@launch
            // Used as an expression, so it must cover every LegalInfoType; a new constant needs a
            // branch here.
            val address = when (type) {
                LegalInfoType.DISCLAIMER -> urls.disclaimerURL
                LegalInfoType.PRIVACY -> urls.privacyPolicyURL
            } ?: return@launch
            // Without an app to view the address, the error is logged instead of crashing.
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(address)))
            } catch (e: ActivityNotFoundException) {
                TakeawayLog.log(e)
            }
        }
    }
}
