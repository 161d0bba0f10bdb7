/*
 * Adapts a function to DialogInterface.OnKeyListener and returns its Boolean; true tells the
 * dialog the key event was consumed.
 */
package co.syvelix.util

import android.content.DialogInterface
import android.view.KeyEvent

private class KeyListenerAdapter(
    private val function: (DialogInterface, Int, KeyEvent) -> Boolean
) : DialogInterface.OnKeyListener {
    override fun onKey(di: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return function(di, keyCode, event)
    }
}
