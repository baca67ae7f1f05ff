/*
 * Kotlin property delegate that reads and writes one SharedPreferences key per instance. The typed
 * getter is chosen from the runtime class of the default on read, and the putter from the runtime
 * class of the value on write. Each access fetches the preferences again through the application
 * context, so the delegate caches no value. Writes go through apply, so they reach disk
 * asynchronously.
 */
package styd.saas.staff.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import styd.saas.staff.MyApplication

/**
 * Stored value delegate over the SharedPreferences named Constants.SP_NAME. Objects other than
 * String, Long, Int, Boolean and Float are stored Java-serialized as a Base64 string.
 */
class Preference<T>(val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    /**
     * This is a getter, not a stored field, so building the delegate never touches
     * MyApplication.context; only reading or writing does.
     */
    private val prefs: SharedPreferences
        get() = MyApplication.context.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = getPreference(name, default)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = putPreference(name, value)

    @Suppress("UNCHECKED_CAST")
    private fun getPreference(name: String, default: T): T = with(prefs) {
        // A null default matches none of the typed cases, so it falls to the serialized branch.
        val res: Any? = when (default) {
            is Long -> getLong(name, default)
            is String -> getString(name, default)
            is Int -> getInt(name, default)
            is Boolean -> getBoolean(name, default)
            is Float -> getFloat(name, default)
            else -> deserialize(getString(name, null)) ?: default
        }
        res as T
    }

    private fun putPreference(name: String, value: T) = with(prefs.edit()) {
        // A null value or a value of any other type is serialized; a stored serialized null later
        // reads back as the default.
        when (value) {
            is Long -> putLong(name, value)
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            else -> putString(name, serialize(value))
        }.apply()
    }

    private fun serialize(obj: Any?): String {
        val bos = ByteArrayOutputStream()
        ObjectOutputStream(bos).use { it.writeObject(obj) }
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)
    }

    // An unreadable stored object (e.g. from an older class) gives null, so the default is used
    private fun deserialize(str: String?): Any? = try {
        str?.let { ObjectInputStream(ByteArrayInputStream(Base64.decode(it, Base64.NO_WRAP))).use { s -> s.readObject() } }
    } catch (e: Exception) {
        null
    }
}
