/*
 * Anko layout contract for WelcomeFragment, exposing the logo, message text and two buttons.
 */
package co.syvelix.view.welcome

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import org.jetbrains.anko.AnkoComponent

interface WelcomeUi : AnkoComponent<WelcomeFragment> {
    val logo: ImageView

    val messageTv: TextView

    val primaryButton: Button

    val secondaryButton: Button
}
