/*
 * Lists the outage dialog views that a layout must expose, so the fragment can build through a
 * delegate and fill them afterward.
 */
package co.syvelix.view.shop.browser.prompt

import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import org.jetbrains.anko.AnkoComponent

interface ShopsOutageErrorDialogFragmentUI<T: DialogFragment> : AnkoComponent<ShopsOutageErrorDialogFragment> {
    val bodyTextTv: TextView
    val doneButton: Button
    val emojiHolderTv: TextView
    val titleTextTv: TextView
}
