package com.telvinor.android.repositories.sharedprefs

/**
 * One typed value in a shared preference file: a String, Int, Long, Float or Boolean, the type of
 * its default value. A value that was never saved, or saved as null, reads as the default.
 */
class Preference<T>(
    private val file: String,
    private val key: String,
    private val defaultValue: T
) {

    fun get(): T = get(defaultValue)

    /** The stored value, or the given default when none is stored. */
    @Suppress("UNCHECKED_CAST")
    fun get(default: T): T {
        val preferences = SharedPreferenceProvider.get(file)
        if (!preferences.contains(key)) {
            return default
        }
        return when (defaultValue) {
            is String -> preferences.getString(key, default as String)
            is Int -> preferences.getInt(key, default as Int)
            is Long -> preferences.getLong(key, default as Long)
            is Float -> preferences.getFloat(key, default as Float)
            is Boolean -> preferences.getBoolean(key, default as Boolean)
            else -> throw IllegalArgumentException("Unsupported preference type of $key")
        } as T
    }

    /** Stores the value; null removes it, so that the default is read again. */
    fun save(value: T?) {
        val editor = SharedPreferenceProvider.get(file).edit()
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> throw IllegalArgumentException("Unsupported preference type of $key")
        }
        editor.apply()
    }

    companion object {
        @JvmStatic
        fun <T> get(preference: Preference<T>): T = preference.get()
    }
}
