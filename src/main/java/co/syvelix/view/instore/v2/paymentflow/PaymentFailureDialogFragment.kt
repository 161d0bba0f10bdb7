/*
 * Shows a payment-failure bottom sheet whose layout and text views come from PaymentFailureUIImpl,
 * and reports closing through an optional SimpleCallbackHandler. newInstance is the only place the
 * handler is set. onStart subscribes to throttled clicks on the okay text, and both that click and
 * key presses run close, which calls the handler and then dismisses. The handler lives only in a
 * field, so a fragment the system recreates has none and closes without a callback.
 */
package co.syvelix.view.instore.v2.paymentflow

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment

import co.syvelix.R
import co.syvelix.util.RetrofitLifecycleOwner
import co.syvelix.util.throttleClicks
import co.syvelix.view.base.AbstractDialogFragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import org.jetbrains.anko.AnkoContext

/**
 * Property: [handler] case `cancel` then calls [SimpleCallbackHandler.onCancel]
 */
class PaymentFailureDialogFragment : AbstractDialogFragment(),
    PaymentFailureUI<DialogFragment>, RetrofitLifecycleOwner {
    private val uiDelegate =
        PaymentFailureUIImpl()
    /**
     * Nullable, so close still dismisses when no handler was given.
     */
    private var handler: SimpleCallbackHandler? = null

    companion object {
        fun newInstance(handler: SimpleCallbackHandler) = PaymentFailureDialogFragment().apply {
            this.handler = handler
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return createView(AnkoContext.create(requireContext(), this, false))
    }

    override fun onStart() {
        super.onStart()
        // Subscribed on each start, after onCreateView has built okayTv.
        lifecycleSubscribe(okayTv.throttleClicks()) {
            close()
        }
    }

    private fun close() {
        // The callback runs before dismiss and is skipped when handler is null.
        handler?.onCancel()
        dismiss()
    }

    /**
     * Shows the dialog as a BottomSheet Dialog that opens expanded and can't be hidden.
     * Key presses other than releasing the back button close the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(requireContext()) {
            override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
                // Consumes a back-key release without closing; for any other event this method
                // receives, it closes and returns false so the event still goes to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) return true
                close()
                return false
            }

            override fun setContentView(view: View) {
                super.setContentView(view)
                // BottomSheetDialog wraps the content in this container, so it is found only after
                // super.setContentView.
                val bottomSheet = findViewById<View>(R.id.design_bottom_sheet)
                val behavior = BottomSheetBehavior.from<View>(bottomSheet)
                // Expanding on show, together with skipCollapsed, keeps the sheet out of the
                // collapsed state.
                setOnShowListener { behavior.state = BottomSheetBehavior.STATE_EXPANDED }
                behavior.skipCollapsed = true
                behavior.isFitToContents = true
                // Outside touches do not cancel, leaving the okay click and key events as the
                // closing paths shown here.
                setCanceledOnTouchOutside(false)
                // Both casts throw ClassCastException if the parent's layout params or behavior
                // have any other type.
                val parentBehavior =
                    ((view.parent as View).layoutParams as CoordinatorLayout.LayoutParams).behavior
                (parentBehavior as BottomSheetBehavior<*>).isFitToContents =
                    true

                val from =
                    BottomSheetBehavior.from(
                        (view.parent as View)
                    )
                // Not hideable, so swiping down cannot dismiss the sheet.
                from.isHideable = false

                from.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Each state change resets the peek height to the sheet's current height,
                        // so a collapsed sheet still shows its full content.
                        from.peekHeight = bottomSheet.height
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                })
            }
        }
    }

    override fun createView(ui: AnkoContext<PaymentFailureDialogFragment>) =
        uiDelegate.createView(ui)

    /**
     * Both views are read from the delegate, so they are the ones its createView built.
     */
    override val errorDescriptionTv: TextView
        get() = uiDelegate.errorDescriptionTv
    override val okayTv: TextView
        get() = uiDelegate.okayTv
}
