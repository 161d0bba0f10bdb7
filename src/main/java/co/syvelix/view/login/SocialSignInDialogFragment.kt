/*
 * Shows the social sign-in notice as a dialog whose views come from the delegated
 * SocialSignInDialogUIImpl. In onStart it turns part of the description into a reset-password
 * link, which opens the forgot-password url and closes the dialog. The throttled use-password
 * button only closes it.
 */
package co.syvelix.view.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.syvelix.R
import co.syvelix.util.RetrofitLifecycleOwner
import co.syvelix.util.clickableText
import co.syvelix.util.openUriInBrowser
import co.syvelix.util.throttleClicks
import co.syvelix.view.base.AbstractDialogFragment
import org.jetbrains.anko.AnkoContext

class SocialSignInDialogFragment :
    AbstractDialogFragment(),
    SocialSignInDialogUI<SocialSignInDialogFragment> by SocialSignInDialogUIImpl(),
    RetrofitLifecycleOwner {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = createView(AnkoContext.create(requireContext(), this))

    override fun onStart() {
        super.onStart()
        /** append the "link" to the description string */
        socialSignInDescription.clickableText(
            getString(R.string.social_signin_dialog_description),
            R.string.reset_password
        ) {
            requireContext().openUriInBrowser(
                getString(R.string.forgot_password_url),
                true
            )
            // Dismissing after opening the browser means the login screen, not this dialog, is
            // showing on return.
            dismiss()
        }
        lifecycleSubscribe(socialSignInUsePasswordBtn.throttleClicks()) { dismiss() }
    }

}
