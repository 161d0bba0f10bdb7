/*
 * Describes the views an Anko-built account selector layout exposes, so its dialog can bind click
 * streams and per-account state to them; each of the two accounts gets a container, a title and an
 * amount text.
 */
package co.syvelix.view.common.widgets.accountselector

import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import org.jetbrains.anko.AnkoComponent

interface AccountSelectorUI<T : DialogFragment> : AnkoComponent<T> {
    val cancelButton: Button
    val continueButton: Button

    val zipPayAccount: ConstraintLayout
    val zipPayTitleText: TextView
    val zipPayAmountText: TextView

    val zipMoneyAccount: ConstraintLayout
    val zipMoneyTitleText: TextView
    val zipMoneyAmountText: TextView
}
