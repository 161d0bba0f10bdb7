/*
 * Singleton dialog callback that only dismisses the dialog it is given.
 */
package co.syvelix.view.main

import android.content.DialogInterface

internal object DialogDismissAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = dialog.dismiss()
}
