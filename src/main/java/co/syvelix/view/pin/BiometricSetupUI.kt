/*
 * Declares the views a biometric setup screen exposes, so the fragment and its Anko layout
 * implementation share one contract for building and reaching them.
 */
package co.syvelix.view.pin

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoComponent

interface BiometricSetupUI : AnkoComponent<BiometricSetupFragment> {
    val containerCL: ConstraintLayout
    val enableBiometricBtn: MaterialButton
    val iconIV: ImageView
    val notNowBtn: MaterialButton
    val subtitleTV: TextView
    val titleTV: TextView
}
