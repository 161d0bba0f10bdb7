/*
 * Builds one product's dashboard card with Anko and refreshes it from a ProductUiState. The
 * constructor runs createView, which fills the lateinit view fields and leaves the card GONE.
 * After that, updateProductUiState picks a branch for the state, writes the texts and sets the
 * events on the card and its button. For account states it passes the subtitle to accountSubtitle
 * and the button to updateAccountInfoButton. The product's label and colours are fixed when the
 * card is built and never change with the state.
 */
package co.syvelix.view.home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import co.syvelix.R
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.view.common.AccountUiState
import co.syvelix.view.common.ApplicationNavEvent
import co.syvelix.view.common.ApplicationUiState
import co.syvelix.view.common.Approved
import co.syvelix.view.common.GoodState
import co.syvelix.view.common.HasSchedule
import co.syvelix.view.common.Hidden
import co.syvelix.view.common.Loading
import co.syvelix.view.common.Locked
import co.syvelix.view.common.OCRWebFragmentNavEvent
import co.syvelix.view.common.Overdue
import co.syvelix.view.common.ProductOverviewNavEvent
import co.syvelix.view.common.ProductUiState
import co.syvelix.view.common.UiEvent
import co.syvelix.view.common.UiEventSource
import co.syvelix.view.common.WalletNavEvent
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.theme.Body2Medium
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.toDollarString
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.jakewharton.rxrelay2.PublishRelay

import cz.alrenex.ankoconstraintlayout._ConstraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.padding

/**
 * The dashboard card of one product: its balance, or its application, with a button for the one
 * thing to do about a locked or overdue account. Built into the dashboard layout of [ui] on
 * construction; taps go to [uiEvents].
 */
class AccountCardGroupUiImpl(
    ui: AnkoContext<ViewGroup>,
    private val product: ProductType,
    override val uiEvents: PublishRelay<UiEvent>
) : AccountCardGroupUi, UiEventSource {

    /**
     * Assigned only in createView, which init runs, so every method below can read them; reading
     * one earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var card: MaterialCardView
    private lateinit var titleTv: TextView
    private lateinit var amountTv: TextView
    private lateinit var subtitleTv: TextView
    /**
     * Only updateAccountInfoButton ever makes this visible; the Loading and application branches
     * hide it.
     */
    override lateinit var accountInfoButton: MaterialButton

    init {
        createView(ui)
    }

    /**
     * Each state sets every view, so no text or event of an earlier state is left behind.
     */
    override fun updateProductUiState(productUiState: ProductUiState) {
        when (productUiState) {
            // Only the card is hidden; the texts and events of the last state stay until the next
            // visible state overwrites them.
            Hidden -> card.visibility = View.GONE
            Loading -> {
                card.visibility = View.VISIBLE
                // The title keeps the product label while amount and subtitle are blanked, and the
                // card carries no event while loading.
                amountTv.text = null
                subtitleTv.text = null
                accountInfoButton.visibility = View.GONE
                card.uiEvent = null
            }
            is ApplicationUiState -> {
                card.visibility = View.VISIBLE
                // A resource id of 0 means no text: secondaryTextRes = 0 gives null and an empty
                // subtitle, while a non-zero id is looked up with the card's context.
                amountTv.text = productUiState.primaryTextRes.takeIf { it != 0 }?.let { card.context.getString(it) }
                subtitleTv.text = productUiState.secondaryTextRes.takeIf { it != 0 }?.let { card.context.getString(it) }
                accountInfoButton.visibility = View.GONE
                // Only the Approved state opens APPLICATION_APPROVED; every other application
                // state opens APPLICATION for the same product.
                card.uiEvent = ApplicationNavEvent(
                    product,
                    if (productUiState == Approved) WebViewNavItemType.APPLICATION_APPROVED else WebViewNavItemType.APPLICATION
                )
            }
            is AccountUiState -> {
                card.visibility = View.VISIBLE
                amountTv.text = productUiState.balance.available.toDollarString()
                subtitleTv.text = accountSubtitle(productUiState)
                card.uiEvent = ProductOverviewNavEvent(product)
                // Runs on every account state, so leaving Locked or Overdue hides the button and
                // clears its event again.
                updateAccountInfoButton(productUiState)
            }
        }
    }

    private fun accountSubtitle(state: AccountUiState): String {
        val context = card.context
        // An Overdue state shows its arrears balance in dollars and Locked shows the product
        // label. A GoodState shows the upcoming payment text if it implements HasSchedule and that
        // text is non-null, and otherwise the plain good-standing title.
        return when (state) {
            is Overdue -> context.getString(R.string.account_info_overdue_primary, state.arrears.balance.toDollarString())
            is Locked -> context.getString(R.string.account_info_locked_primary, context.getString(product.labelRes))
            is GoodState -> (state as? HasSchedule)?.getUpcomingPaymentString(R.array.product_overview_schedule_formats)
                ?: context.getString(R.string.product_overview_balance_title_good)
        }
    }

    /**
     * Shown only when something can be done from the card: verifying identity for an account that
     * can be unlocked, or paying an overdue amount.
     */
    private fun updateAccountInfoButton(state: AccountUiState) {
        // Locked is checked before Overdue, and a Locked account with canUnlock = false falls
        // through to the null pair, so it gets no button.
        val (textRes, event) = when {
            state is Locked && state.canUnlock ->
                R.string.account_info_locked_verify_identity to OCRWebFragmentNavEvent(state.account)
            state is Overdue ->
                R.string.product_overview_wallet_button_additional_payment to WalletNavEvent(product, WebViewNavItemType.ADDITIONAL_PAYMENT)
            else -> null to null
        }
        // Both are null together only from the else branch; the check also smart-casts them to
        // non-null for the block below.
        if (textRes == null || event == null) {
            accountInfoButton.visibility = View.GONE
            accountInfoButton.uiEvent = null
        } else {
            // Text and event are replaced each time, so a button reused from an earlier Overdue or
            // Locked state takes the current one's.
            accountInfoButton.setText(textRes)
            accountInfoButton.uiEvent = event
            accountInfoButton.visibility = View.VISIBLE
        }
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, R.style.ThemeOverlay_Dark) {
            // Both products build a card in the same layout, so the ids are generated.
            id = View.generateViewId()
            card = this
            isClickable = true
            // Radius and elevation are given in dp and turned into pixels by the screen density:
            // at density 2.0 the radius is 16 px and the elevation 2 px.
            radius = 8f * context.resources.displayMetrics.density
            cardElevation = 1f * context.resources.displayMetrics.density
            setCardBackgroundColor(ContextCompat.getColor(context, product.colorRes))
            // Cards start hidden until the first state arrives (setLoading shows the known ones).
            visibility = View.GONE
            // MATCH_CONSTRAINT width leaves the card's width to constraints set by the layout that
            // holds it.
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT)

            ankoView({ _ConstraintLayout(it) }, 0) {
                id = View.generateViewId()
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setBackgroundResource(product.accountCardBackgroundRes)
                padding = dip(16)

                // The title is the product label, set once here; no state changes it.
                titleTv = ankoView({ ctx -> Body2Medium.textViewFactory(ctx) }, 0) {
                    id = View.generateViewId()
                    setText(product.labelRes)
                }.lparams(matchConstraint, wrapContent)

                amountTv = ankoView({ ctx -> Title2Bold.textViewFactory(ctx) }, 0) {
                    id = View.generateViewId()
                    maxLines = 2
                }.lparams(matchConstraint, wrapContent)

                subtitleTv = ankoView({ ctx -> Body2.textViewFactory(ctx) }, 0) {
                    id = View.generateViewId()
                    maxLines = 2
                }.lparams(matchConstraint, wrapContent)

                // Text-button style with isAllCaps off keeps the label's own case; it starts GONE
                // until an account state needs it.
                accountInfoButton = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text) {
                    id = View.generateViewId()
                    isAllCaps = false
                    visibility = View.GONE
                }.lparams(wrapContent, wrapContent)

                // Stacked down the card: title at the top, amount 8 dp below it, subtitle 4 dp
                // below that, then the button 8 dp below the subtitle, aligned to the start and
                // linked to the layout's bottom. Each connection refers to the generated ids set
                // above.
                constraintSet {
                    titleTv {
                        connect(
                            TOPS of parentId,
                            HORIZONTAL of parentId
                        )
                    }
                    amountTv {
                        connect(
                            TOP to BOTTOM of titleTv margin dip(8),
                            HORIZONTAL of parentId
                        )
                    }
                    subtitleTv {
                        connect(
                            TOP to BOTTOM of amountTv margin dip(4),
                            HORIZONTAL of parentId
                        )
                    }
                    accountInfoButton {
                        connect(
                            TOP to BOTTOM of subtitleTv margin dip(8),
                            STARTS of parentId,
                            BOTTOMS of parentId
                        )
                    }
                }
            }
        }
    }
}
