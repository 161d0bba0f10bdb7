package co.syvelix.data.model.service

import com.google.firebase.database.DataSnapshot
import java.util.Locale
import kotlin.reflect.KProperty

// Turns a camelCase name into snake_case, e.g. featureZipMap -> feature_zip_map.
inline val String.asJsonName: String
    get() = replace("[A-Z]".toRegex()) { "_${it.groupValues[0].lowercase(Locale.getDefault())}" }

// Reads the property from the map by its snake_case key; when no value is present,
// falls back to the matching getter of CustomerFeature.Defaults.
operator fun <V, T : V> JsonPropertyMap<in String, V>.getValue(
    thisRef: Any?,
    property: KProperty<*>
): T =
    (get(property.name.asJsonName) ?: ICustomerFeature::class.java.declaredMethods.first {
        // Matches a getter such as getFeatureZipMap; no property name may appear inside another,
        // since the first hit is taken.
        it.name.contains(property.name, ignoreCase = true)
    }.invoke(CustomerFeature.Defaults)) as T

/**
 * A snapshot without data gives a null map, so all flags read their defaults.
 */
val DataSnapshot.asCustomerFeature: CustomerFeature
    get() = CustomerFeature(getValue(StringToAnyMapTypeIndicator))
