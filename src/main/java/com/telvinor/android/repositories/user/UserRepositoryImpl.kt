/*
 * Holds the user in memory and saves it to the "userdata" preferences, loading it from there the
 * first time any method needs it. Every change goes through change, which builds the new user from
 * the current one under lock and then starts a background write. write saves whatever user is held
 * when it runs. The password lives only in its own field: it is set on the user getUser returns
 * and is never written to the preferences.
 */
package com.telvinor.android.repositories.user

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.sharedprefs.SharedPreferenceProvider
import com.telvinor.android.repositories.userinfo.models.UserAddress
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Keeps the user in memory, read from the preferences on first use, and writes every change on
 * the io dispatcher. The keys are those older versions used, so a stored login carries over.
 */
class UserRepositoryImpl(private val dispatchers: CoroutineContextProvider) : UserRepository {

    /**
     * One Gson instance, used both to read and to write the address list as JSON.
     */
    private val gson = Gson()
    /**
     * Guards user and password, so a change always starts from the user the previous change left.
     */
    private val lock = Any()
    /**
     * Null until the first read; after that it is the only current copy, and the preferences
     * follow it.
     */
    private var user: User? = null
    private var password: String? = null

    /**
     * Builds a new User from the held one and sets the in-memory password on that new object.
     */
    override fun getUser(): User = synchronized(lock) {
        User(stored()).also { it.setPassword(password) }
    }

    override fun update(user: User) {
        // The stored copy gets a null password, so the password is kept only through setPassword.
        change { User(user).also { it.setPassword(null) } }
    }

    override fun updateSocialLogin(userName: String?, email: String?) {
        change { current -> User(current).also { it.setUserName(userName); it.setEmail(email) } }
    }

    override fun updateEmail(email: String?) {
        change { current -> User(current).also { it.setEmail(email) } }
    }

    override fun setPassword(password: String?) {
        synchronized(lock) { this.password = password }
    }

    override fun removeUser() {
        synchronized(lock) { password = null }
        // A User built with no arguments stands for the guest; the write removes the stored string
        // keys.
        change { User() }
    }

    override fun clearOldOrdersMaxCount() {
        change { current -> User(current).also { it.setOldOrdersMaxCount(0) } }
    }

    private fun change(newUser: (User) -> User) {
        // Both the read of the current user and the replacement happen under the lock, so two
        // changes made at once cannot lose each other's fields.
        synchronized(lock) { user = newUser(stored()) }
        // The write starts after the lock is released, so callers don't wait for disk; it takes
        // the lock again to read the user.
        GlobalScope.launch(dispatchers.io) { write() }
    }

    /** Call holding lock. */
    private fun stored(): User = user ?: read().also { user = it }

    /**
     * Missing keys give null strings, the NotSocial id, no addresses and 0 older orders, which is
     * the guest.
     */
    private fun read(): User {
        val preferences = preferences()
        return User(
            preferences.getString(ID, null),
            preferences.getString(USER_NAME, null),
            preferences.getString(EMAIL, null),
            preferences.getString(TOKEN, null),
            UserSocialType.fromId(preferences.getInt(SOCIAL_TYPE, UserSocialType.NotSocial.id)),
            preferences.getString(SOCIAL_TOKEN, null),
            readAddresses(preferences.getString(ADDRESSES, null)),
            preferences.getInt(OLD_ORDERS, 0)
        )
    }

    private fun readAddresses(json: String?): List<UserAddress> {
        if (json.isNullOrEmpty()) {
            return emptyList()
        }
        return try {
            // Gson can return null, for example for the text "null", so that result also becomes
            // an empty list.
            gson.fromJson<List<UserAddress>>(json, ADDRESS_LIST_TYPE) ?: emptyList()
        } catch (e: JsonParseException) {
            // An address list that can't be parsed is logged and dropped instead of failing the
            // load.
            TakeawayLog.log(e)
            emptyList()
        }
    }

    /**
     * Writes the user as it is now, so that of several writes the last one leaves the latest
     * state.
     */
    private fun write() {
        // writeLock belongs to the companion object, so writes from all instances take turns and
        // no two editors commit to the file at the same time.
        synchronized(writeLock) {
            val user = synchronized(lock) { stored() }
            val editor = preferences().edit()
            editor.putOrRemove(ID, user.id)
            editor.putOrRemove(USER_NAME, user.userName)
            editor.putOrRemove(EMAIL, user.email)
            editor.putOrRemove(TOKEN, user.token)
            editor.putInt(SOCIAL_TYPE, user.socialType.id)
            editor.putOrRemove(SOCIAL_TOKEN, user.socialToken)
            editor.putOrRemove(ADDRESSES, user.addresses.takeIf { it.isNotEmpty() }?.let { gson.toJson(it, ADDRESS_LIST_TYPE) })
            editor.putInt(OLD_ORDERS, user.oldOrdersMaxCount)
            // commit writes synchronously, and this runs on the io dispatcher.
            editor.commit()
        }
    }

    private fun SharedPreferences.Editor.putOrRemove(key: String, value: String?) {
        // Empty strings are removed instead of stored, so a later read gives null for them.
        if (value.isNullOrEmpty()) remove(key) else putString(key, value)
    }

    private fun preferences(): SharedPreferences = SharedPreferenceProvider.get(PREFERENCES)

    private companion object {
        const val PREFERENCES = "userdata"
        const val USER_NAME = "userInfo"
        const val ID = "userInfo_id"
        const val TOKEN = "userInfo_token"
        const val EMAIL = "userInfo_email"
        const val SOCIAL_TYPE = "userInfo_socialType"
        const val SOCIAL_TOKEN = "userInfo_socialToken"
        const val ADDRESSES = "userInfo_addresses"
        const val OLD_ORDERS = "userInfo_oldOrders"
        // The TypeToken keeps the element type, so Gson builds UserAddress objects and not maps.
        val ADDRESS_LIST_TYPE = object : TypeToken<List<UserAddress>>() {}.type
        val writeLock = Any()
    }
}
