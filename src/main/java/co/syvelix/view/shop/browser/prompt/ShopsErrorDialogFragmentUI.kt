/*
 * Lists the views an error dialog layout exposes once it is built as an Anko component for
 * ShopsErrorDialogFragment.
 */
package co.syvelix.view.shop.browser.prompt

import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import org.jetbrains.anko.AnkoComponent

interface ShopsErrorDialogFragmentUI<T : DialogFragment> : AnkoComponent<ShopsErrorDialogFragment> {
    val emojiHolderTv: TextView
    val bodyTextTv: TextView
    val titleTextTv: TextView
    val linkedTextTv: TextView
    val doneButton: Button
}
