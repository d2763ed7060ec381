/*
 * Wraps one private SharedPreferences file named "tctv" with typed getters and setters, and stores
 * arbitrary objects as Gson JSON strings. Context and Gson are injected lazily through Koin, but
 * prefs reads the context during construction, so Koin must already provide a Context when a
 * PrefsHelper is created.
 */
package no.brareren.broadcast.core

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import org.koin.java.KoinJavaComponent.inject

class PrefsHelper {

	private val context: Context by inject(Context::class.java)
	private val gson: Gson by inject(Gson::class.java)

	private var prefs: SharedPreferences = context.getSharedPreferences("tctv", Context.MODE_PRIVATE)

	fun getBoolean(paramName: String): Boolean {
		return prefs.getBoolean(paramName, false)
	}

	fun getBoolean(paramName: String, defValue: Boolean): Boolean {
		return prefs.getBoolean(paramName, defValue)
	}

	fun setBoolean(paramName: String, value: Boolean) {
		// Primitive setters use apply(), which writes to disk asynchronously, while setObject and
		// clearPrefs use commit(), which blocks until the write finishes.
		prefs.edit().putBoolean(paramName, value).apply()
	}

	fun getString(paramName: String, defValue: String): String? {
		return prefs.getString(paramName, defValue)
	}

	fun setString(paramName: String, value: String) {
		prefs.edit().putString(paramName, value).apply()
	}

	fun getInt(paramName: String, defValue: Int): Int {
		return prefs.getInt(paramName, defValue)
	}

	fun setInt(paramName: String, value: Int) {
		prefs.edit().putInt(paramName, value).apply()
	}

	operator fun contains(paramName: String): Boolean {
		return prefs.contains(paramName)
	}

	/**
	 * A null value removes the key instead of storing JSON null, so a later getObject returns null
	 * in both cases.
	 */
	fun setObject(paramName: String, value: Any?) {
		if (value != null) {
			val json = gson.toJson(value)
			prefs.edit().putString(paramName, json).commit()
		} else {
			prefs.edit().remove(paramName).commit()
		}
	}

	/**
	 * Removes only the AppConstants.USER_JSON key; every other stored value is kept.
	 */
	fun clearPrefs() {
		prefs.edit().remove(AppConstants.USER_JSON).commit()
	}

	/**
	 * Returns null when the key is absent; otherwise the stored string goes to Gson as it is.
	 */
	fun <T> getObject(paramName: String, clazz: Class<T>): T? {
		val json = prefs.getString(paramName, null)
		if (json != null) {
			return gson.fromJson(json, clazz)
		}

		return null
	}
}
