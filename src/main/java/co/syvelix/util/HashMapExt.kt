/*
 * Stores value only when it is not blank; otherwise any existing entry stays.
 */
package co.syvelix.util

fun MutableMap<String, String>.addIfNotBlank(key: String, value: String) {
    if (value.isNotBlank()) {
        this[key] = value
    }
}
