/*
 * Declares the three text views and the button that the social sign-in dialog layout exposes to
 * SocialSignInDialogFragment.
 */
package co.syvelix.view.login

import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoComponent

interface SocialSignInDialogUI<out T : DialogFragment> : AnkoComponent<SocialSignInDialogFragment> {

    val topEmoji: TextView

    val socialSignInTitle: TextView

    val socialSignInDescription: TextView

    val socialSignInUsePasswordBtn: MaterialButton

}
