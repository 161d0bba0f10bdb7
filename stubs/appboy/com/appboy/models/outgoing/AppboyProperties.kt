// Stands in for the Braze (Appboy) SDK's com.appboy.models.outgoing.AppboyProperties: event properties.
package com.appboy.models.outgoing

class AppboyProperties {
    val properties: MutableMap<String, String> = linkedMapOf()

    fun addProperty(key: String, value: String): AppboyProperties {
        properties[key] = value
        return this
    }
}
