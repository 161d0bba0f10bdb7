package co.syvelix.view.common

import android.content.DialogInterface

/**
 * An On cancel listener that dismisses the loading dialog when it is cancelled
 */
internal object LoadingIndicatorFragmentOnCreateDialogListener : DialogInterface.OnCancelListener {
    /**
     * A cancelled dialog is also dismissed, so it leaves the screen.
     */
    override fun onCancel(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
