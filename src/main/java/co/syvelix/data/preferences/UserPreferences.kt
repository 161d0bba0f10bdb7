package co.syvelix.data.preferences

import io.reactivex.Observable
import kotlin.reflect.KProperty0

/**
 * The key defaults to this property's name.
 */
inline fun <reified T> KProperty0<out T>.userPreferenceListener(
    skipInitialValue: Boolean = false,
    targetKey: String = name
): Observable<T> = UserPreferences.listener(this, skipInitialValue, targetKey)
