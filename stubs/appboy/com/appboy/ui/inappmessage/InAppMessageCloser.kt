// Stands in for the Braze (Appboy) SDK's com.appboy.ui.inappmessage.InAppMessageCloser (passed to
// listeners; this stand-in shows no messages, so it has nothing to close).
package com.appboy.ui.inappmessage

class InAppMessageCloser
