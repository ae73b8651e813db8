package com.telvinor.android.ui.widget

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.telvinor.android.R
import com.telvinor.android.common.TextProvider

/**
 * A company budget (Takeaway Pay allowance) at checkout: the amount and the company, framed in
 * the accent colour while it is chosen.
 */
class TakeawayPayCard(context: Context) : LinearLayout(context) {

    private val allowance: TextView
    private val companyName: TextView
    private var checked = false

    init {
        inflate(context, R.layout.takeaway_pay_card, this)
        allowance = findViewById(R.id.takeawayPayCardAllowance)
        companyName = findViewById(R.id.takeawayPayCardCompany)
        setIsChecked(false)
    }

    fun setAllowance(text: String) {
        allowance.text = text
    }

    fun setCompanyName(text: String) {
        companyName.text = text
    }

    fun isChecked(): Boolean = checked

    fun setIsChecked(value: Boolean) {
        checked = value
        setBackgroundResource(if (value) R.drawable.payment_method_selected else R.drawable.payment_method_unselected)
        setContentDescription()
    }

    /** Says the company, the amount and whether the allowance is chosen. */
    fun setContentDescription() {
        val state = if (checked) TextProvider.get("accessibility", "general", "selected") + ", " else ""
        contentDescription = state + companyName.text + ", " + allowance.text
    }
}
