/*
 * Shows a bottom-sheet dialog that asks the user to confirm sending referral invites to the chosen
 * contacts, sends them through the shared ReferralViewModel, and then hands off to a result
 * screen. If confirmation is required, the dialog first shows the confirmation content and sends
 * only when the confirm button is clicked; otherwise it starts sending as soon as the view is
 * created. While the request runs, a looping Lottie animation plays. The first response or error
 * decides what happens next: a success animation, a not-sent or error screen pushed through
 * parentChildNav, or a network snackbar. Each outcome dismisses the dialog and tells the view
 * model to refresh its referral data.
 */
package co.syvelix.view.referfriend.v2.views.sendinvites

import android.animation.Animator
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import co.syvelix.R
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.data.model.pojo.referfriend.ContactInfoModel
import co.syvelix.data.model.pojo.referfriend.ReferralInviteStatus
import co.syvelix.data.model.pojo.referfriend.SendInvitesResponse
import co.syvelix.data.model.service.IOResponse
import co.syvelix.data.model.service.convertToIOError
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.RetrofitLifecycleOwner
import co.syvelix.util.clickableText
import co.syvelix.view.base.AbstractDialogFragment
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.toDollarString
import co.syvelix.view.referfriend.v2.ReferralViewModel
import co.syvelix.view.referfriend.v2.views.home.ReferralHomeFragment
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.jetbrains.anko.AnkoContext
import org.koin.androidx.viewmodel.ext.android.viewModelByClass

class SendInvitesDialogFragment : AbstractDialogFragment(),
    SendInvitesDialogFragmentUi<SendInvitesDialogFragment> by ShopsOutageErrorDialogFragmentUIImpl(),
    RetrofitLifecycleOwner {

    /**
     * Page name reported with the confirm-button click tracking.
     */
    override val trackingPageName = "referral_contacts_confirmation"

    /**
     * Set through newInstance. Its size chooses between the singular and plural strings, and the
     * same size is passed to every result screen.
     */
    var invitedContacts: List<ContactInfoModel> by FragmentArgumentDelegate()
    /**
     * When false, onViewCreated skips the confirmation content and sends immediately.
     */
    var requiresConfirmation: Boolean by FragmentArgumentDelegate()

    // Shared with the parent activity under the referral home key
    private val viewModel by viewModelByClass(
        ReferralViewModel::class,
        key = ReferralHomeFragment::class.java.name,
        from = { activity ?: throw IllegalStateException("Parent activity should not be null") }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The views used below (confirmBtn, bodyTextTv, loadingSuccessIv and others) come from the
        // delegated UI implementation, which builds them here.
        return createView(AnkoContext.create(requireContext(), this))
    }

    override fun onStart() {
        super.onStart()

        // Subscribed in onStart rather than onViewCreated. A click always sends the full
        // invitedContacts list.
        lifecycleSubscribe(
            confirmBtn.trackedClicks(label = "Yes, let's do it")
        ) { sendInvites(invitedContacts) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both branches set up the view state: sendInvites begins by switching to LOADING.
        if (requiresConfirmation) setupViewState(ViewState.CONTENT)
        else sendInvites(invitedContacts)
    }

    private fun setupContent() {
        // The click handler is attached to whatever text bodyTextTv holds at this point, so this
        // must run after setupViewState has written the body text.
        bodyTextTv.clickableText(
            bodyTextTv.text.toString(),
            "Terms & Conditions"
        ) {
            parentChildNav.fragmentSubject.onNext(
                ZipBasicNativeWebFragment.getInstance(
                    requireContext().getString(R.string.referral_terms_and_conditions), ""
                )
            )
            // The dialog closes once the terms page has been pushed, so the web page is not
            // covered by the sheet.
            dismiss()
        }
    }

    /**
     * Maps any throwable to an IOResponse category so the onError branch can choose between a
     * snackbar and the error screen.
     */
    fun handleError(throwable: Throwable): IOResponse {
        return throwable.convertToIOError()
    }

    private fun sendInvites(contact: List<ContactInfoModel>) {
        setupViewState(ViewState.LOADING)

        // take(1) means only the first emission (or an error) is handled, so the result screen is
        // pushed at most once per send.
        viewModel.sendInvites(contact)
            .take(1)
            .compositeApiSubscribe(
                identifier = "sendInvitesDisposable",
                onNext = { response ->
                    when {
                        // The EMPTY check comes before verifyInvitesSent, so an EMPTY response
                        // always goes to the error screen, even if it happened to list referees.
                        response == SendInvitesResponse.EMPTY -> handleMiscError()
                        verifyInvitesSent(response) -> handleSuccess()
                        else -> handleNoInvitesSent()
                    }
                    viewModel.refreshReferralDataSubject.onNext(Unit)
                },
                onError = { error ->
                    when (handleError(error)) {
                        // Connection and network failures only show a snackbar and close the
                        // dialog. Every other error category opens the ERROR result screen.
                        IOResponse.CONNECTION_ERROR,
                        IOResponse.NETWORK_ERROR -> {
                            nav.messageSnackbarSubject.onNext(
                                SnackbarMessage(R.string.snackbar_network_error_message)
                            )
                            dismiss()
                        }
                        else -> handleMiscError()
                    }
                    viewModel.refreshReferralDataSubject.onNext(Unit)
                }
            )
    }

    /**
     * The success animation has no minFrame, so it starts from the loading loop's current frame
     * and plays without looping to frame 100. For example, from frame 40 it plays frames 40 to
     * 100, and only then navigates and dismisses.
     */
    private fun handleSuccess() {
        setupAnimation(loadingSuccessIv, maxFrame = 100, shouldDisplayOrderResult = true) {
            parentChildNav.fragmentSubject.onNext(
                SendInvitesSuccessFragment.newInstance(
                    ReferralSuccessState.SUCCESS,
                    invitedContacts.size
                )
            )

            dismiss()
        }.playAnimation()
    }

    /**
     * Reached when the response is not EMPTY but no referee has SUCCESS status.
     */
    private fun handleNoInvitesSent() {
        parentChildNav.fragmentSubject.onNext(
            SendInvitesSuccessFragment.newInstance(
                ReferralSuccessState.NOT_SENT,
                invitedContacts.size
            )
        )
        dismiss()
    }

    private fun handleMiscError() {
        parentChildNav.fragmentSubject.onNext(
            SendInvitesSuccessFragment.newInstance(
                ReferralSuccessState.ERROR,
                invitedContacts.size
            )
        )
        dismiss()
    }

    /**
     * True if at least one referee succeeded. For example, with 3 contacts and 1 SUCCESS, the
     * success path runs and the result screen still receives 3.
     */
    private fun verifyInvitesSent(response: SendInvitesResponse) = response.refereeDetailsResponses
        .filter { it.inviteStatus == ReferralInviteStatus.SUCCESS }
        .isNotEmpty()

    /**
     * Every branch ends in setupContent, which re-attaches the terms link to the body text that
     * was just set.
     */
    fun setupViewState(viewState: ViewState) {
        when (viewState) {
            ViewState.LOADING -> {
                confirmBtn.visibility = View.GONE

                loadingSuccessIv.visibility = View.VISIBLE
                // Loops frames 1 to 58 as the loading indicator. handleSuccess later continues
                // from the current frame on the same view.
                setupAnimation(loadingSuccessIv, isLoop = true, minFrame = 1, maxFrame = 58) {}
                    .playAnimation()
                referralFailedIv.visibility = View.GONE

                // During loading, neither the singular nor the plural strings take format
                // arguments.
                if (invitedContacts.size == 1) {
                    titleTextTv.text =
                        requireContext().getString(R.string.referral_send_invites_dialog_single_invite_title)
                    bodyTextTv.text =
                        requireContext().getString(R.string.referral_send_invites_dialog_single_body_sending)
                } else {
                    titleTextTv.text =
                        requireContext().getString(R.string.referral_send_invites_dialog_title_sending)
                    bodyTextTv.text =
                        requireContext().getString(R.string.referral_send_invites_dialog_body_sending)
                }
            }

            ViewState.CONTENT -> {
                loadingSuccessIv.visibility = View.GONE
                confirmBtn.visibility = View.VISIBLE
                referralFailedIv.visibility = View.GONE

                val size = invitedContacts.size
                // Falls back to an empty string when refereeDetails or campaignAmount is null, so
                // the body is still formatted, just without an amount.
                val amount = viewModel.refereeDetails?.campaignAmount?.toDollarString() ?: ""

                if (size == 1) {
                    titleTextTv.text = requireContext().getString(
                        R.string.referral_send_invites_dialog_single_title,
                        invitedContacts.size.toString()
                    )
                    bodyTextTv.text = requireContext().getString(
                        R.string.referral_send_invites_dialog_single_body,
                        amount
                    )
                } else {
                    titleTextTv.text = requireContext().getString(
                        R.string.referral_send_invites_dialog_title,
                        invitedContacts.size.toString()
                    )
                    bodyTextTv.text = requireContext().getString(
                        R.string.referral_send_invites_dialog_body,
                        amount
                    )
                }
            }

            // These states only switch visibility and show the failure image, keeping whatever
            // title and body text were already set.
            ViewState.ERROR_STATE,
            ViewState.EMPTY_STATE -> {
                loadingSuccessIv.visibility = View.GONE
                confirmBtn.visibility = View.VISIBLE
                referralFailedIv.visibility = View.VISIBLE
            }

            else -> {
            }
        }

        setupContent()
    }

    /**
     * Sets the frame range and looping on the given view and returns it, so the caller chooses
     * when to call playAnimation. The frame defaults are the view's current frame and its last
     * frame.
     */
    private fun setupAnimation(
        view: LottieAnimationView,
        isLoop: Boolean = false,
        minFrame: Int = view.frame,
        maxFrame: Int = view.maxFrame.toInt(),
        shouldDisplayOrderResult: Boolean = false,
        onAnimationEnd: () -> Unit
    ): LottieAnimationView {
        with(view) {
            setMinAndMaxFrame(minFrame, maxFrame)
            loop(isLoop)
        }

        // onAnimationEnd is wired up only when shouldDisplayOrderResult is true; otherwise the
        // passed lambda is never called. Each call adds a new listener rather than replacing an
        // earlier one.
        if (shouldDisplayOrderResult) {
            view.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}

                override fun onAnimationEnd(animation: Animator?) {
                    onAnimationEnd()
                }

                override fun onAnimationCancel(animation: Animator?) {}

                override fun onAnimationStart(animation: Animator?) {}
            })
        }

        return view
    }

    /**
     * This method sets the behavior for the bottom sheet dialog:
     *
     * On show the dialog expands fully.
     * When the dialog is dragged down, it can only collapse to the calculated peek
     * height of the dialog. It cannot be collapsed to 0 when pulled down.
     * Hence, hiding the dialog can only occur by dismissing it explicitly.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The sheet behaviour is configured inside setContentView because the bottom-sheet
        // container and the content view's parent exist only after the content is attached.
        return object : BottomSheetDialog(requireContext()) {
            override fun setContentView(view: View) {
                super.setContentView(view)
                // Looks up the Material bottom-sheet container to get its behavior for the
                // show-time expansion and skipCollapsed settings.
                val bottomSheet = findViewById<View>(R.id.design_bottom_sheet)
                val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)

                // Expand the dialog once it is shown
                this.setOnShowListener { bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED }

                // Skip the collapsed state and size the sheet to its contents
                bottomSheetBehavior.skipCollapsed = true
                // isFitToContents is also set on the behavior of the content view's parent, so
                // both behaviors obtained here size to the content.
                bottomSheetBehavior.isFitToContents = true

                (((view.parent as View).layoutParams) as CoordinatorLayout.LayoutParams).behavior
                    .apply {
                        (this as BottomSheetBehavior<*>).isFitToContents = true
                    }

                /**
                 * 'hideable' is set false to prevent the dialog fully collapsing to 0 height
                 */
                (view.parent as View)
                    .let { BottomSheetBehavior.from(it) }
                    .apply {
                        this.isHideable = false
                        this.setBottomSheetCallback(
                            object :
                                BottomSheetBehavior.BottomSheetCallback() {
                                override fun onStateChanged(
                                    bottomSheet: View,
                                    newState: Int
                                ) {
                                    // Each state change sets peekHeight to the sheet's current
                                    // full height, so dragging down settles back at full size
                                    // instead of a shorter peek.
                                    this@apply.peekHeight = bottomSheet.height
                                }
                                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                                }
                            })
                    }
            }
        }
    }

    companion object {
        /**
         * requiresConfirmation defaults to true, which shows the confirmation content before
         * anything is sent. Both values are assigned through the argument delegates before the
         * fragment is shown.
         */
        fun newInstance(
            invitedContacts: List<ContactInfoModel>,
            requiresConfirmation: Boolean = true
        ): SendInvitesDialogFragment {
            val fragment = SendInvitesDialogFragment()
            fragment.invitedContacts = invitedContacts
            fragment.requiresConfirmation = requiresConfirmation
            return fragment
        }
    }
}
