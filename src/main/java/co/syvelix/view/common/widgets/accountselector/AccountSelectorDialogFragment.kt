/*
 * Shows a bottom-sheet dialog where the user picks one of two product accounts and reports the
 * choice, or a cancel, through a callback. newInstance supplies the action type and callback. When
 * the dialog gets its content view, they are copied into an activity-shared view model, view-state
 * streams are bound and the account fetch starts; otherwise the dialog dismisses itself. Click
 * streams are bound later, in onStart. Each account's state drives its enablement, dimming,
 * preselection and amount label.
 */
package co.syvelix.view.common.widgets.accountselector

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.syvelix.R
import co.syvelix.data.model.service.ProductType
import co.syvelix.view.base.AbstractDialogFragment
import co.syvelix.view.common.toDollarString
import co.syvelix.view.common.widgets.accountselector.AccountSelectorViewModel.ActionType
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxbinding3.view.clicks
import org.jetbrains.anko.AnkoContext
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * User has the option to choose ZipMoney or ZipPay account to continue further action
 * You need to pass a callback that will be invoked with the right product selection
 * */
class AccountSelectorDialogFragment : AbstractDialogFragment(),
        AccountSelectorUI<AccountSelectorDialogFragment> by AccountSelectorUIImpl() {

    companion object {

        /**
         * Sets the fields directly rather than through arguments, so a fragment recreated by the
         * framework has neither of them and will dismiss itself in setContentView.
         */
        fun newInstance(actionType: ActionType, callback: Callback): AccountSelectorDialogFragment {
            val fragment = AccountSelectorDialogFragment()
            fragment.callback = callback
            fragment.actionType = actionType
            return fragment
        }
    }

    object Constant {
        const val DISABLED_CARD_ALPHA = 0.5f
        const val DISABLED_ACTION_BUTTON_ALPHA = 0.3f
    }

    lateinit var actionType: ActionType
    lateinit var callback: Callback

    /**
     * Koin scopes this to the host activity, so the copied action type and callback live in state
     * shared across that activity.
     */
    private val viewModel: AccountSelectorViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = createView(AnkoContext.create(requireContext(), this, false))

    override fun onStart() {
        super.onStart()
        // The click handlers read viewModel.callback, which setContentView has already assigned by
        // this point.
        hookupUISubscriptions()
    }

    private fun hookupViewStateSubscriptions() {
        lifecycleSubscribe(viewModel.zipPayViewState) { state ->
            updateAccountUIState(state, zipPayAccount, zipPayAmountText)
        }

        lifecycleSubscribe(viewModel.zipMoneyViewState) { state ->
            updateAccountUIState(state, zipMoneyAccount, zipMoneyAmountText)
        }

        lifecycleSubscribe(viewModel.continueBtnEnabledViewState) { enabled ->
            continueButton.isEnabled = enabled
            continueButton.alpha = (if (enabled) 1.0f else Constant.DISABLED_ACTION_BUTTON_ALPHA)
        }
    }

    private fun hookupUISubscriptions() {
        lifecycleSubscribe(cancelButton.clicks()) {
            viewModel.callback.onSelectionCancelled()
            dismiss()
        }

        lifecycleSubscribe(continueButton.clicks()) {
            viewModel.callback.onAccountSelected(viewModel.selectedAccount)
            dismiss()
        }

        // Activation toggles the two cards like radio buttons, and the view model records the
        // product so that continue reports it.
        lifecycleSubscribe(zipPayAccount.clicks()) {
            zipMoneyAccount.isActivated = false
            zipPayAccount.isActivated = true
            viewModel.accountSelected(ProductType.ZIP_PAY)
        }

        lifecycleSubscribe(zipMoneyAccount.clicks()) {
            zipMoneyAccount.isActivated = true
            zipPayAccount.isActivated = false
            viewModel.accountSelected(ProductType.ZIP_MONEY)
        }
    }

    private fun updateAccountUIState(viewState: AccountViewState, container: ConstraintLayout, amountTextView: TextView) {
        container.isEnabled = viewState.isUIEnabled
        container.alpha = (if (viewState.isUIEnabled) 1.0f else Constant.DISABLED_CARD_ALPHA)
        // A card is preselected only when it is also enabled, so a disabled card with
        // isSelectedByDefault stays unactivated.
        container.isActivated = container.isEnabled && viewState.isSelectedByDefault

        // Overdue is checked before locked, then active. Overdue with TRANSACTIONAL gives
        // check_your_account, locked with MANAGE gives account_on_hold, and a state matching none
        // of the three leaves the label empty.
        amountTextView.text = when {
            viewState.isAccountOverdue -> {
                when(actionType) {
                    ActionType.MANAGE, ActionType.REDEEM -> requireContext().getString(R.string.account_overdue)
                    else -> requireContext().getString(R.string.check_your_account)
                }
            }
            viewState.isAccountLocked -> {
                when(actionType) {
                    ActionType.TRANSACTIONAL, ActionType.REDEEM -> requireContext().getString(R.string.check_your_account)
                    else -> requireContext().getString(R.string.account_on_hold)
                }
            }
            viewState.isAccountActive -> {
                val availableAmount = viewState.availableAmount!!
                requireContext().getString(R.string.amount_available, availableAmount.toDollarString())
            }
            else -> ""
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Subclassed so the setup can run at the moment the fragment's view is attached to the
        // dialog.
        val dialog = object : BottomSheetDialog(requireContext()) {

            override fun setContentView(view: View) {
                super.setContentView(view)

                //required
                if (this@AccountSelectorDialogFragment::actionType.isInitialized
                        && this@AccountSelectorDialogFragment::callback.isInitialized) {

                    // Only REDEEM lets a back press or an outside tap dismiss the sheet; other
                    // actions must end through cancel or continue.
                    this@AccountSelectorDialogFragment.isCancelable = actionType == ActionType.REDEEM
                    viewModel.actionType = actionType
                    viewModel.callback = callback

                    val bottomSheet = findViewById<View>(R.id.design_bottom_sheet)
                    val behavior = BottomSheetBehavior.from(bottomSheet)

                    //expand dialog instantly
                    setOnShowListener { behavior.state = BottomSheetBehavior.STATE_EXPANDED }
                    // The show listener opens the sheet fully expanded, and skipCollapsed makes a
                    // downward drag hide it rather than stop at the collapsed height.
                    behavior.skipCollapsed = true
                    behavior.isFitToContents = true
                    hookupViewStateSubscriptions()
                    // The fetch starts only after the view-state subscriptions above are in place.
                    lifecycleSubscribe(viewModel.fetchVisibleAccounts())
                } else {
                    // Reached when newInstance was bypassed or the fragment was recreated without
                    // its fields.
                    dismiss()
                }
            }
        }

        return dialog
    }
}
