// Stands in for the Braze (Appboy) SDK's com.appboy.ui.inappmessage.InAppMessageOperation.
package com.appboy.ui.inappmessage

enum class InAppMessageOperation { DISPLAY_NOW }
