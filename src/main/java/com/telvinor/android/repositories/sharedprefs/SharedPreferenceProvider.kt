package com.telvinor.android.repositories.sharedprefs

import android.content.Context
import android.content.SharedPreferences

/**
 * Hands out the app's shared preference files by name to the classes that are built without a
 * Context (the user and client id repositories, the typed Prefs, the migrations). It holds the
 * application context it is initialised with, so it must be initialised in Application.onCreate
 * before any of them reads or writes.
 */
object SharedPreferenceProvider {

    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    /** The preference file of that name; throws while init has not run. */
    @JvmStatic
    fun get(name: String): SharedPreferences {
        val context = context ?: throw IllegalStateException("SharedPreferenceProvider.init was not called")
        return context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }
}
