/*
 * Wraps a Kotlin function as a DialogInterface.OnCancelListener and passes each cancelled dialog
 * to it.
 */
package co.syvelix.util

import android.content.DialogInterface

private class CancelListenerAdapter(
    private val function:
    (DialogInterface) -> Unit
) :
    DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface) {
        return function(di)
    }
}
