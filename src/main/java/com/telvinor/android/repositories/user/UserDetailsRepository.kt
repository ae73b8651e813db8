package com.telvinor.android.repositories.user

import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.sharedprefs.Preference

/**
 * The details the user typed in at checkout (name, company, phone, e-mail, address and, when the
 * user chose to keep them, the remarks), kept on the device for the next order.
 */
interface UserDetailsRepository {

    /** The details of the last order; empty texts for the ones never given. */
    fun get(): UserDetails

    fun save(details: UserDetails)

    companion object {
        fun create(dispatchers: CoroutineContextProvider): UserDetailsRepository =
            UserDetailsRepositoryImpl(dispatchers)
    }
}

data class UserDetails(
    val name: String = "",
    val companyName: String = "",
    val phone: String = "",
    val email: String = "",
    val address: String = "",
    val postcode: String = "",
    val city: String = "",
    /** Null when the user did not keep the remarks. */
    val remarks: String? = null
)

private class UserDetailsRepositoryImpl(
    private val dispatchers: CoroutineContextProvider
) : UserDetailsRepository {

    private val name = text("name")
    private val companyName = text("companyName")
    private val phone = text("phone")
    private val email = text("email")
    private val address = text("address")
    private val postcode = text("postcode")
    private val city = text("city")
    private val remarks = text("remarks")
    private val saveRemarks = Preference(FILE, "saveRemarks", false)

    override fun get() = UserDetails(
        name.get(), companyName.get(), phone.get(), email.get(), address.get(), postcode.get(), city.get(),
        if (saveRemarks.get()) remarks.get() else null
    )

    override fun save(details: UserDetails) {
        name.save(details.name)
        companyName.save(details.companyName)
        phone.save(details.phone)
        email.save(details.email)
        address.save(details.address)
        postcode.save(details.postcode)
        city.save(details.city)
        remarks.save(details.remarks)
        saveRemarks.save(details.remarks != null)
    }

    private fun text(key: String) = Preference(FILE, key, "")

    private companion object {
        const val FILE = "userdetails"
    }
}
