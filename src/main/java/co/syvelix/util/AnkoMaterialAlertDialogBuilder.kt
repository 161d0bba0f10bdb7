/*
 * Collects an alert's title, message and buttons into one MaterialAlertDialogBuilder, which show()
 * turns into the displayed dialog.
 */
package co.syvelix.util

import android.content.Context
import android.content.DialogInterface

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Anko-style alert builder on top of a [MaterialAlertDialogBuilder], so alerts get the Material
 * dialog theme. Anything not covered here is set on [builder] directly. Every button closes the
 * dialog after its handler.
 */
class AnkoMaterialAlertDialogBuilder(val ctx: Context) {

    val builder: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(ctx)

    var title: CharSequence
        /**
         * The ERROR-level deprecation makes any read a compile error; the getter exists only
         * because a Kotlin var needs one.
         */
        @Deprecated("Write-only", level = DeprecationLevel.ERROR)
        get() = throw UnsupportedOperationException("Property does not have a getter")
        set(value) {
            builder.setTitle(value)
        }

    var message: CharSequence
        @Deprecated("Write-only", level = DeprecationLevel.ERROR)
        get() = throw UnsupportedOperationException("Property does not have a getter")
        set(value) {
            builder.setMessage(value)
        }

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        // The handler gets only the dialog; the button index that the platform passes is dropped.
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun positiveButton(@StringRes buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    /**
     * Only a string-resource label is accepted for the neutral button.
     */
    fun neutralPressed(@StringRes buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNeutralButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    /**
     * Builds and shows in one call, so set everything first; changes to builder made after this do
     * not reach the returned dialog.
     */
    fun show(): AlertDialog = builder.show()
}
