package com.telvinor.android.activity.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Observer
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.activity.TakeawayActivity
import com.telvinor.android.analytics.TrackingManager
import com.telvinor.android.common.TextProvider
import com.telvinor.android.ext.isTablet
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.user.ClientIdsRepository
import com.telvinor.android.repositories.user.UserRepository
import com.telvinor.android.views.TakeawayTextView
import javax.inject.Inject

/**
 * Dialog to select one country.
 */
class CountrySelectDialog(activity: TakeawayActivity<*>) :
    CleanedTakeawayDialog(activity, null, false, !isTablet(activity), true, true) {

    @Inject lateinit var configRepository: ConfigRepository
    @Inject lateinit var userRepository: UserRepository
    @Inject lateinit var clientIdsRepository: ClientIdsRepository
    @Inject lateinit var trackingManager: TrackingManager
    private lateinit var contentTitle: TakeawayTextView
    private lateinit var contentMessage: TakeawayTextView
    private lateinit var contentList: RadioGroup
    // Adds one radio button per country, with its flag and localized name
    private val observer = Observer<List<Country>> { countryList ->
        countryList.forEach { country ->
            val radioButton = RadioButton(activity)
            // The button is added to the group before its layout params are edited, because the
            // RadioGroup gives its children RadioGroup.LayoutParams on add and the cast on the
            // next line depends on that.
            contentList.addView(radioButton)
            (radioButton.layoutParams as RadioGroup.LayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = activity.resources.getDimension(R.dimen.country_select_item_height).toInt()
            }
            // The ISO code is lower-cased to build a drawable name; a code of "NL" would look up
            // "ic_nl".
            val countryCode = country.isoCode.let {
                it.toLowerCase()
            }
            val countryIconResource = activity.resources.getIdentifier("ic_$countryCode", "drawable", activity.packageName)
            // getIdentifier returns 0 when no drawable has that name, so such a country gets no
            // flag and its button id is not changed.
            if(countryIconResource != 0) {
                val icFlag = AppCompatResources.getDrawable(activity, countryIconResource)
                // The flag's resource id becomes the button id, which is the value
                // group.checkedRadioButtonId reports in the listener set in getContent.
                radioButton.id = countryIconResource
                radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, icFlag, null)
            }
            // The name is looked up in the current language first and then in English; if neither
            // is in the map, the text is null.
            radioButton.text = country.name.map.get(configRepository.currentLanguage.iso).let { name ->
                if (name == null) {
                    country.name.map.get(Language.EN.iso)
                } else {
                    name
                }
            }
            radioButton.setButtonDrawable(R.drawable.radio_button_state)
            radioButton.setPadding(activity.resources.getDimension(R.dimen.margin_medium).toInt(), 0, 0, 0)
            // The Country object is stored on the button so the checked-change listener can read
            // it back from the selected view.
            radioButton.tag = country
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The padding of the dialog's container view is cleared after the base class has built it.
        findViewById<View>(R.id.dialogContainer)!!.setPadding(0, 0, 0, 0)
    }

    override fun getContent(): View {
        // Injection runs here, so the injected repositories are only set once getContent has run.
        TakeawayApplication.orderFlowComponent!!.inject(this)
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val content = inflater.inflate(R.layout.country_selector_dialog, null)
        contentTitle = content.findViewById(R.id.contentTitle)
        contentMessage = content.findViewById(R.id.contentMessage)
        contentList = content.findViewById(R.id.contentList)
        contentMessage.text = TextProvider.get("takeaway", "country_popup", "country_unavailable")
        contentTitle.text = TextProvider.get("takeaway", "country_popup", "select_country")
        // observeForever is not tied to a lifecycle, so the observer stays registered until
        // dismiss removes it; each list it receives appends new buttons and does not clear the
        // ones already there.
        configRepository.getCountryList().observeForever(observer)
        // Selecting a button switches the app to its country, resets the activity, sends tracking
        // data and closes the dialog.
        contentList.setOnCheckedChangeListener { group, checkedId ->
            val radioButton = group.findViewById<View>(group.checkedRadioButtonId)
            val country = radioButton.tag as Country
            configRepository.changeCountry(country)
            (activity as? TakeawayActivity<*>)?.resetForSetCountry()
            // The new country's client id is sent as the user id only when no user is logged in.
            if (!userRepository.user.isLoggedIn)
                trackingManager.trackUserId(clientIdsRepository.getClientId(country))
            close()
        }

        return content
    }

    override fun getTag() = TAG

    companion object {
        const val TAG = "COUNTRY_SELECT_DIALOG"
    }

    override fun dismiss() {
        super.dismiss()
        // This removes the observer that getContent registered with observeForever.
        configRepository.getCountryList().removeObserver(observer)
    }
}
