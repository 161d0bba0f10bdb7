/*
 * Declares the widgets and error-text helpers that ZipPinFragment delegates to, so the fragment
 * reads its views through this interface while the implementation builds them.
 */
package co.syvelix.view.pin

import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.android.material.button.MaterialButton

import org.jetbrains.anko.AnkoComponent

interface ZipPinUI : AnkoComponent<ZipPinFragment> {
    val pincodeTitleTv: TextView

    fun TextView.clearErrorText()
    fun TextView.updateErrorText(remainingAttempts: Long)

    val pincodeErrorTxt: TextView

    val pincodeEditTxt: PinEntryEditText
    val forgotPasswordBtn: MaterialButton
    val toolbar: Toolbar
}
