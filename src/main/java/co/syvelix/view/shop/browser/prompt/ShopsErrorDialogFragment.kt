/*
 * Shows a shop error as a bottom sheet whose title, body, button text and optional link come from
 * a message object that newInstance stores in the fragment's arguments. The layout is built by the
 * delegated UI implementation through createView. onViewCreated fills in the views and onStart
 * wires the done button. Every dismissal logs a click, and for blocked or unsupported errors it
 * signals the parent's shared web view model to go back to search.
 */
package co.syvelix.view.shop.browser.prompt

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import co.syvelix.R
import co.syvelix.data.model.pojo.vcn.VCNErrorMessageContent
import co.syvelix.data.model.pojo.vcn.VCNErrorType
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.RetrofitLifecycleOwner
import co.syvelix.util.clickableText
import co.syvelix.util.logEvent
import co.syvelix.view.NavigationViewModel
import co.syvelix.view.base.AbstractDialogFragment
import co.syvelix.view.shop.ShopContainerFragment
import co.syvelix.view.shop.browser.ShopsWebViewModel
import co.syvelix.view.shop.shopFaqUrl
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxbinding3.view.clicks
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.find
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ShopsErrorDialogFragment : AbstractDialogFragment(), ShopsErrorDialogFragmentUI<ShopsErrorDialogFragment> by ShopsErrorDialogFragmentImpl(), RetrofitLifecycleOwner {

    private var vcnMessageModel: VCNErrorMessageContent by FragmentArgumentDelegate()

    private val navModel: NavigationViewModel by sharedViewModel<NavigationViewModel>(
        key = ShopContainerFragment::class.java.name
    )

    /**
     * This model is scoped to the parent fragment, so the dialog must be shown as a child
     * fragment. Otherwise requireParentFragment throws.
     */
    private val vcnWebViewModel: ShopsWebViewModel by sharedViewModel<ShopsWebViewModel>(from = { requireParentFragment() })

    private var url: String by FragmentArgumentDelegate()
    private var errorType: VCNErrorType by FragmentArgumentDelegate()

    override val trackingPageName: String get() = "vcn_error"
    /**
     * For example, BLOCKED is tracked as "blocked".
     */
    override val trackingLabelName: String get() = errorType.name.lowercase()

    override fun logPageView() {
        logEvent(action = "view", label = url)
    }

    /**
     * General and bundled-order errors share one symbol, and blocked and unsupported errors share
     * the other.
     */
    private fun getEmoji() = when (errorType) {
        VCNErrorType.GENERAL, VCNErrorType.BUNDLED_ORDER -> "\uD83D\uDC4B"
        VCNErrorType.BLOCKED, VCNErrorType.UNSUPPORTED -> "✋"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createView(AnkoContext.create(requireContext(), this, false))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Runs on every dismissal, whether from the done button, the link or a back press, so the
        // "click" event is logged each time.
        logEvent(action = "click", label = url)

        when (errorType) {
            // Only these two types signal back-to-search. This also happens after the link is
            // tapped, because that path calls dismiss.
            VCNErrorType.BLOCKED, VCNErrorType.UNSUPPORTED -> vcnWebViewModel.backToSearchSubject.onNext(Unit)
            VCNErrorType.GENERAL -> { }
            VCNErrorType.BUNDLED_ORDER -> { }
        }
    }

    override fun onStart() {
        super.onStart()

        // A tap only dismisses the dialog, so logging and navigation happen in onDismiss.
        doneButton.clicks().lifecycleSubscribe {
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads the argument delegate once and reuses the value for every field below.
        val vcnMessageModel = vcnMessageModel

        titleTextTv.text = vcnMessageModel.title
        bodyTextTv.text = vcnMessageModel.body
        doneButton.text = vcnMessageModel.buttonText
        emojiHolderTv.text = getEmoji()

        val link = vcnMessageModel.link
        if (link != null) {
            // The link text is both what is shown and the clickable span, but the tap always opens
            // shopFaqUrl.
            linkedTextTv.clickableText(link, link) {
                val fragment = ZipBasicNativeWebFragment.getInstance(shopFaqUrl, "")
                navModel.fragmentSubject.onNext(fragment)

                // Dismisses after the FAQ fragment is pushed, so onDismiss still logs and may also
                // signal back-to-search.
                dismiss()
            }
        } else {
            linkedTextTv.visibility = View.GONE
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(requireContext()) {
            /**
             * The behavior is configured here because the design_bottom_sheet view exists only
             * after the content view has been set.
             */
            override fun setContentView(view: View) {
                super.setContentView(view)

                val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(find<View>(R.id.design_bottom_sheet))
                // Opens fully expanded, and skipCollapsed makes hiding skip the collapsed state.
                setOnShowListener {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
                behavior.skipCollapsed = true
                behavior.isFitToContents = true
                // Touches outside the sheet do not dismiss it.
                setCanceledOnTouchOutside(false)

                // The content's parent is the sheet container. Its CoordinatorLayout params hold
                // the bottom sheet behavior, and the casts throw if that layout changes.
                val params = view.parent as View
                val layoutParams = params.layoutParams as CoordinatorLayout.LayoutParams
                val behavior2 = layoutParams.behavior
                val parentView = view.parent as View
                val bottomSheetBehavior = behavior2 as BottomSheetBehavior<*>
                bottomSheetBehavior.isFitToContents = true
                val bottomSheetBehavior2 = BottomSheetBehavior.from(parentView)
                // Stops the sheet from being dragged away.
                bottomSheetBehavior2.isHideable = false

                bottomSheetBehavior2.setBottomSheetCallback(object: BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Keeps the peek height equal to the sheet's full height on every state
                        // change, so a collapsed sheet still shows everything.
                        bottomSheetBehavior2.peekHeight = bottomSheet.height
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    }

                })
            }
        }
    }

    companion object {

        fun newInstance(viewModel: VCNErrorMessageContent, url: String): ShopsErrorDialogFragment {
            val fragment = ShopsErrorDialogFragment()
            fragment.vcnMessageModel = viewModel
            // The error type is copied from the message into its own argument, for use by the
            // tracking label, the emoji and onDismiss.
            fragment.errorType = viewModel.type
            fragment.url = url

            return fragment
        }

    }
}
