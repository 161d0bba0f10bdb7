/*
 * Contract for an Anko layout that builds a two-factor dialog inside a DialogFragment of type T.
 * It exposes the dialog's input, button, progress and error widgets as properties, so the fragment
 * can read and update them after createView.
 */
package co.syvelix.view.mfa

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoComponent

interface TwoFactorDialogUI<T : DialogFragment> : AnkoComponent<T> {
    val pincodeEditText: CustomPinEntryEditText
    val verifyBtn: MaterialButton
    val resendCode: MaterialButton
    val progressBar: ProgressBar
    val twoFactorDesc: TextView
    val errorMessageTv: TextView
    val errorConstraint: ConstraintLayout
    val errorIconIV: ImageView
}
