/*
 * Lists the views of the Anko-built dialog layout. InfoDialogFragment delegates this interface to
 * an implementation, builds the layout through createView, then fills these views and wires their
 * clicks.
 */
package co.syvelix.view.common

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoComponent

interface InfoDialogUi<T : DialogFragment> : AnkoComponent<InfoDialogFragment> {
    val container: ConstraintLayout
    val titleTextTv: TextView
    val bodyTextTv: TextView
    val primaryButton: MaterialButton
    val secondaryButton: MaterialButton
    val iconDrawableIv: ImageView
    val emojiHolderTv: TextView
}
