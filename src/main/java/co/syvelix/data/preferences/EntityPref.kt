package co.syvelix.data.preferences

import android.content.SharedPreferences

import co.syvelix.di.GenericJsonParser

import com.chibatching.kotpref.pref.AbstractPref

import java.lang.reflect.Type

import kotlin.reflect.KProperty

/**
 * Preference that stores an entity as JSON.
 *
 * @property default  value returned when nothing is stored
 * @property key  SharedPreferences key name
 * @param commitByDefault  if set true then call SharedPreferences commit() when set a value.
 */
class EntityPref<T>(
    val default: T,
    override val key: String?,
    private val commitByDefault: Boolean,
    val type: Type,
) : AbstractPref<T>() {

    /**
     * Reads the explicit key, or the property name when key is null. A missing value returns
     * default.
     */
    override fun getFromPreference(property: KProperty<*>, preference: SharedPreferences): T =
        preference.getString(key ?: property.name, null)?.let {
            GenericJsonParser.fromJson<T>(it, type)
        } ?: default

    override fun setToPreference(
        property: KProperty<*>,
        value: T,
        preference: SharedPreferences
    ) {
        with(preference.edit())
        {
            // A null value stores null, which SharedPreferences treats as removal, so later reads
            // return default.
            putString(key ?: property.name, value?.let {
                GenericJsonParser.toJson(it)
            })
            // commit() writes synchronously; apply() writes in the background.
            if (commitByDefault) commit()
            else apply()
        }
    }

    /**
     * Only stages the value. Whoever owns the editor decides when it is committed.
     */
    override fun setToEditor(
        property: KProperty<*>,
        value: T,
        editor: SharedPreferences.Editor
    ) {
        editor.putString(key ?: property.name, value?.let {
            GenericJsonParser.toJson(it)
        })
    }

}
