/*
 * Dismisses whichever dialog it receives; used as a positive-button handler.
 */
package co.syvelix.view.main

import android.content.DialogInterface

object DismissDialogHandler : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
