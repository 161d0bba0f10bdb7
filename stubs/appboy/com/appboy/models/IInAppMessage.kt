// Stands in for the Braze (Appboy) SDK's com.appboy.models.IInAppMessage.
package com.appboy.models

interface IInAppMessage {
    val extras: Map<String, String>?
}
