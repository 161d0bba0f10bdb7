/*
 * Shows an information dialog as a bottom sheet, built from an InfoDialogModel held as a fragment
 * argument. The delegated InfoDialogUi builds the views in onCreateView, onViewCreated fills them
 * from the model, and onStart wires the click handlers. Each button or clickable span runs its
 * callback action and then dismisses. The callback is optional and held only weakly, so a missing
 * or collected callback skips the action but still dismisses. onCreateDialog opens the sheet fully
 * expanded and keeps it from collapsing or hiding.
 */
package co.syvelix.view.common

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.coordinatorlayout.widget.CoordinatorLayout
import co.syvelix.R
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.RetrofitLifecycleOwner
import co.syvelix.util.clickableText
import co.syvelix.view.base.AbstractDialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.lang.ref.WeakReference
import org.jetbrains.anko.AnkoContext

class InfoDialogFragment : AbstractDialogFragment(), InfoDialogUi<InfoDialogFragment> by InfoDialogUiImpl(), RetrofitLifecycleOwner {
    /**
     * Uses the model's tracking name when it has one, and otherwise the base class value.
     */
    override val trackingPageName: String
        get() = (dataModel.trackingPageName ?: super.trackingPageName)

    /**
     * Held weakly, so the dialog does not keep the caller reachable. It is set only by
     * newInstance, so get() yields null if no callback was given or it has been collected.
     */
    private var mCallback: WeakReference<InfoDialogCallback>? = null
    private var dataModel by FragmentArgumentDelegate<InfoDialogModel>()

    private fun obtainCallback() = mCallback?.get()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createView(AnkoContext.create(requireContext(), this@InfoDialogFragment))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dataModel.apply {
            // If both emoji and iconDrawable are set, the icon wins: the emoji text is still
            // assigned but hidden with INVISIBLE, which keeps its layout space.
            if (emoji != null) {
                emojiHolderTv.text = emoji
            }
            if (iconDrawable != null) {
                emojiHolderTv.visibility = View.INVISIBLE
                iconDrawableIv.setImageDrawable(AppCompatResources.getDrawable(requireContext(), iconDrawable)!!)
            }
            titleTextTv.text = title
            bodyTextTv.text = body
            // A button whose text is null is removed with GONE, so a model without button texts
            // shows no buttons.
            if (primaryButtonText != null) {
                primaryButton.text = primaryButtonText
            } else {
                primaryButton.visibility = View.GONE
            }
            if (secondaryButtonText != null) {
                secondaryButton.text = secondaryButtonText
            } else {
                secondaryButton.visibility = View.GONE
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Both handlers run the callback action before dismiss(); with a null callback, the tap
        // only closes the dialog.
        lifecycleSubscribe(secondaryButton.trackedClicks()) {
            obtainCallback()?.secondaryAction()
            dismiss()
        }
        lifecycleSubscribe(primaryButton.trackedClicks()) {
            obtainCallback()?.primaryAction()
            dismiss()
        }
        // Null or blank clickableText leaves the body as the plain text set in onViewCreated.
        if (!dataModel.clickableText.isNullOrBlank()) {
            bodyTextTv.clickableText(
                dataModel.body,
                dataModel.clickableText!!
            ) {
                obtainCallback()?.clickableTextAction()
                dismiss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(requireContext()) {
            override fun setContentView(view: View) {
                super.setContentView(view)
                // Can only be found after super.setContentView has installed the content. The !!
                // throws if the Material container id is absent.
                val bottomSheet: View = findViewById<View>((R.id.design_bottom_sheet))!!
                val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet)
                // Expands to full height each time the dialog is shown. With skipCollapsed,
                // dragging down does not stop at the collapsed state.
                setOnShowListener {
                    behavior.apply {
                        state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
                behavior.skipCollapsed = true
                behavior.isFitToContents = true

                // Gets the behavior again from the parent's CoordinatorLayout params. The casts
                // throw if the parent is not in a CoordinatorLayout.
                view.run {
                    val params = (parent as View).layoutParams
                    @Suppress("UNCHECKED_CAST")
                    (params as CoordinatorLayout.LayoutParams).behavior as BottomSheetBehavior<View?>
                }.run {
                    // Main tool that allows me to set dynamic height
                    isFitToContents = true
                    (view.parent as View).apply {
                        BottomSheetBehavior.from(this).apply {
                            // Swiping down cannot hide the sheet.
                            isHideable = false
                            setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                                override fun onStateChanged(bottomSheet: View, newState: Int) {
                                    // Sets the peek height to the sheet's current height on every
                                    // state change, so a collapse rests at the full content
                                    // height.
                                    peekHeight = bottomSheet.height
                                }
                            })
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Sets the model and the weak callback on a new instance before the dialog is shown.
         */
        fun newInstance(
            dataModel: InfoDialogModel,
            callback: InfoDialogCallback? = null
        ) = InfoDialogFragment().apply {
            this.dataModel = dataModel
            callback?.let { mCallback = WeakReference(it) }
        }
    }
}
