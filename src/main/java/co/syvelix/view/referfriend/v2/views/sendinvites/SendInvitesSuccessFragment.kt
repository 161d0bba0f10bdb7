/*
 * Shows the result screen after referral invites are sent, chosen by a ReferralSuccessState and an
 * invite count that newInstance stores through FragmentArgumentDelegate. Its view tree comes from
 * the delegated SendInvitesSuccessFragmentUiImpl, built through Anko in onCreateView. On every
 * onStart it routes the next back press to onClose, fills the views for the current state, and
 * subscribes both the done button and the empty-state action button to onClose. onClose asks the
 * parent navigator, through a subject, to pop back to the entry tagged "2".
 */
package co.syvelix.view.referfriend.v2.views.sendinvites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources

import co.syvelix.R
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.resolvePluralisedString
import co.syvelix.view.BackPressCallback
import co.syvelix.view.base.AbstractFragment

import org.jetbrains.anko.AnkoContext

class SendInvitesSuccessFragment :
    AbstractFragment(),
    SendInvitesSuccessFragmentUi by SendInvitesSuccessFragmentUiImpl() {

    override val shouldHideBottomBar: Boolean = true
    /**
     * setupViewState reads both state and inviteCount, so they must be set, as newInstance does,
     * before the fragment reaches onStart.
     */
    var state: ReferralSuccessState by FragmentArgumentDelegate()
    var inviteCount: Int by FragmentArgumentDelegate()

    companion object {

        // Both values are assigned right after construction, before the fragment is attached
        // anywhere.
        fun newInstance(state: ReferralSuccessState, inviteCount: Int): SendInvitesSuccessFragment {
            val fragment = SendInvitesSuccessFragment()
            fragment.state = state
            fragment.inviteCount = inviteCount
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createView(AnkoContext.create(requireContext(), this))
    }

    override fun onStart() {
        super.onStart()
        // Routing back press to onClose means leaving by the back key ends at the same back-stack
        // entry as tapping either button.
        nav.overrideNextBackPress = (BackPressCallback(this) {
            onClose()
        })
        setupViewState()
        // Both buttons are subscribed whatever the state, so whichever one the state leaves
        // visible closes the screen.
        listOf(
            doneButton,
            emptyStateViewUI.actionButton
        ).forEach {
            lifecycleSubscribe(it.trackedClicks()) {
                onClose()
            }
        }
    }

    // Pops the back stack up to the referral landing page fragment
    private fun onClose() {
        // Emitting here only signals the request; the actual pop is done by whatever observes
        // popBackStackWithTagSubject.
        parentChildNav.popBackStackWithTagSubject.onNext("2")
    }

    private fun setupViewState() {
        when (state) {
            ReferralSuccessState.SUCCESS -> {
                titleTv.text = requireContext().getString(R.string.referral_success_title)
                // The single-invite and multi-invite strings are passed along with inviteCount,
                // which selects between them.
                bodyTv.text = resolvePluralisedString(inviteCount,
                    requireContext().getString(R.string.referral_success_single_body),
                    requireContext().getString(R.string.referral_success_body)
                )
                // The !! throws if the drawable resource cannot be resolved; the other two
                // branches do the same.
                graphicIconIv.setImageDrawable(
                    AppCompatResources.getDrawable(
                        requireContext(),
                        R.drawable.ic_refer_a_friend_success_graphic
                    )!!
                )
                // Success uses the fragment's own title, body, graphic and done button, and hides
                // the empty-state container entirely.
                confettiAnimationView.visibility = View.VISIBLE
                doneButton.text = requireContext().getString(R.string.referral_success_button_label)
                emptyStateViewUI.emptyStateViewContainer.visibility = View.GONE
            }
            ReferralSuccessState.NOT_SENT -> {
                // This branch and ERROR never touch confetti or done-button visibility, so those
                // keep whatever the layout set.
                container.visibility = View.VISIBLE
                emptyStateViewUI.titleTV.text = requireContext().getString(R.string.referral_invites_not_sent_title)
                emptyStateViewUI.contentTV.text = resolvePluralisedString(inviteCount,
                    requireContext().getString(R.string.referral_invites_not_sent_single_body),
                    requireContext().getString(R.string.referral_invites_not_sent_body)
                )
                emptyStateViewUI.imageIV.setImageDrawable(
                    AppCompatResources.getDrawable(
                        requireContext(),
                        R.drawable.ic_refarral_invites_not_sent_graphic
                    )!!
                )
                emptyStateViewUI.actionButton.text =
                    requireContext().getString(R.string.referral_invites_not_sent_button_label)
                emptyStateViewUI.actionButton.visibility = View.VISIBLE
                emptyStateViewUI.emptyStateViewContainer.visibility = View.VISIBLE
            }
            ReferralSuccessState.ERROR -> {
                // Mirrors NOT_SENT, differing only in the error strings and the sad icon.
                container.visibility = View.VISIBLE
                emptyStateViewUI.titleTV.text = requireContext().getString(R.string.referral_error_title)
                emptyStateViewUI.contentTV.text = resolvePluralisedString(inviteCount,
                    requireContext().getString(R.string.referral_error_single_body),
                    requireContext().getString(R.string.referral_error_body)
                )
                emptyStateViewUI.imageIV.setImageDrawable(
                    AppCompatResources.getDrawable(
                        requireContext(),
                        R.drawable.sad_icon
                    )!!
                )
                emptyStateViewUI.actionButton.text = requireContext().getString(R.string.referral_error_button_label)
                emptyStateViewUI.actionButton.visibility = View.VISIBLE
                emptyStateViewUI.emptyStateViewContainer.visibility = View.VISIBLE
            }
        }
    }
}
