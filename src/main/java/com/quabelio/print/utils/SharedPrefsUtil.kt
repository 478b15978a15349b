package com.quabelio.print.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Key-value settings of the app, kept in one SharedPreferences file.
 */
object SharedPrefsUtil {
    private const val PREFS_NAME = "print_settings"
    private const val KEY_LANGUAGE = "language"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getValue(context: Context, key: String, defValue: String): String =
        prefs(context).getString(key, defValue) ?: defValue

    @JvmStatic
    fun getValue(context: Context, key: String, defValue: Int): Int =
        prefs(context).getInt(key, defValue)

    @JvmStatic
    fun putValue(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun putValue(context: Context, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }

    /** Saves the language code ("zh", "en", ...) that every screen shows from its next create. */
    @JvmStatic
    fun setLanguageLocal(context: Context, language: String) {
        putValue(context, KEY_LANGUAGE, language)
    }

    /** The saved language code, or "" when none was chosen. */
    @JvmStatic
    fun getLanguageLocal(context: Context): String = getValue(context, KEY_LANGUAGE, "")
}
