// Stands in for the Braze (Appboy) SDK's com.appboy.models.MessageButton.
package com.appboy.models

class MessageButton(val id: Int)
