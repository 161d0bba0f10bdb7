/*
 * Declares the five buttons that an Anko layout for the copy-card-details dialog must expose.
 */
package co.syvelix.view.shop.vcn

import android.widget.Button
import androidx.fragment.app.DialogFragment
import org.jetbrains.anko.AnkoComponent

interface CopyCardDetailsViewUI<T : DialogFragment> : AnkoComponent<T> {
    val copyCardNumberTV: Button
    val copyExpiryTV: Button
    val copyCvcTV: Button
    val cancelCopy: Button
    val copyAllDetails: Button
}
