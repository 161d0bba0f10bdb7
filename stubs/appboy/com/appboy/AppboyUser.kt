// Stands in for the Braze (Appboy) SDK's com.appboy.AppboyUser: holds the custom attributes set on it.
package com.appboy

class AppboyUser internal constructor(val userId: String?) {

    val customAttributes: MutableMap<String, Any> = mutableMapOf()

    fun setCustomUserAttribute(key: String, value: String): Boolean = set(key, value)
    fun setCustomUserAttribute(key: String, value: Boolean): Boolean = set(key, value)
    fun setCustomUserAttribute(key: String, value: Int): Boolean = set(key, value)
    fun setCustomUserAttribute(key: String, value: Long): Boolean = set(key, value)
    fun setCustomUserAttribute(key: String, value: Float): Boolean = set(key, value)
    fun setCustomUserAttribute(key: String, value: Double): Boolean = set(key, value)

    /**
     * Always stores the value and returns true; the Braze SDK checks the key and can return false.
     */
    private fun set(key: String, value: Any): Boolean {
        customAttributes[key] = value
        return true
    }
}
