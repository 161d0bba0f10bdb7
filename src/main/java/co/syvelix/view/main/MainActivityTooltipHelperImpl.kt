/*
 * Shows one tooltip at a time over MainActivity using the xtooltip library. subscribeTooltipEvents
 * holds each tooltip message from the main view model until onboarding completes. It then anchors
 * the message to a bottom-navigation tab found by position or to a given view, or dismisses the
 * current tooltip when the message asks to hide. setupTapAndZipTooltip watches Tap & Zip
 * enablement, the visible account products and the activated-card state, and posts a one-time Tap
 * & Zip tab tooltip to the view model's tooltip subject. Every path shares the single tooltip
 * field, which popTooltip replaces and the hidden callback clears.
 */
package co.syvelix.view.main

import android.view.View

import androidx.lifecycle.Lifecycle

import co.syvelix.R
import co.syvelix.data.model.pojo.common.TabTooltipMessage
import co.syvelix.data.model.pojo.common.TargetViewTooltipMessage
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.view.common.theme.ZipTypeface

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

import io.reactivex.rxkotlin.Observables

import it.sephiroth.android.library.xtooltip.ClosePolicy
import it.sephiroth.android.library.xtooltip.Tooltip

import org.koin.standalone.KoinComponent

class MainActivityTooltipHelperImpl : TooltipHelper<MainActivity>, KoinComponent {
    /**
     * The tooltip on screen, if any; a new one dismisses it first, and it is cleared when it
     * hides.
     */
    private var tooltip: Tooltip? = null

    /**
     * MainActivity calls this on pause, on back and on each tab switch, so a tooltip does not stay
     * over a changed screen.
     */
    override fun MainActivity.dismissTooltip() {
        tooltip?.dismiss()
    }

    override fun MainActivity.subscribeTooltipEvents() {
        val viewModel = mainViewModel
        // Tooltips are held back until onboarding has completed
        val readyTooltip = viewModel
                .tooltipEvents
                .delay { viewModel.onboardingCompletedEvent }
        // delay with a selector emits each message only once onboardingCompletedEvent emits for
        // it, so messages raised during onboarding wait rather than being lost.
        lifecycleSubscribe(
            readyTooltip,
            Lifecycle.Event.ON_DESTROY
        ) { tooltipMessage ->
            if (tooltipMessage.showOrHide) {
                when {
                    // The tab view is found by its position inside the menu view; a message
                    // without a tabIndex is dropped.
                    tooltipMessage is TabTooltipMessage -> {
                        // tabIndex is an integer resource holding the tab position
                        val view = bottomNav.getMenuView(
                            resources.getInteger(tooltipMessage.tabIndex ?: return@lifecycleSubscribe)
                        )!!

                        popTooltip(
                            view = view,
                            textRes = tooltipMessage.messageRes,
                            horizontalOffset = tooltipMessage.contentContainerOffset,
                            duration = tooltipMessage.displayMillis
                        )
                    }

                    tooltipMessage is TargetViewTooltipMessage -> {
                        val targetView = tooltipMessage.targetView ?: return@lifecycleSubscribe

                        popTooltip(
                            view = targetView,
                            textRes = tooltipMessage.messageRes,
                            horizontalOffset = tooltipMessage.contentContainerOffset,
                            duration = tooltipMessage.displayMillis
                        )
                    }
                }
            } else {
                // A hide message dismisses whatever tooltip is showing, whichever view it is
                // anchored to.
                tooltip?.dismiss()
            }
        }
    }

    /**
     * Only the Tap & Zip tab tooltip is set up here.
     */
    override fun MainActivity.setupBottomNavTooltips() {
        setupTapAndZipTooltip()
    }

    private fun MainActivity.popTooltip(view: View, textRes: Int, horizontalOffset: Int, duration: Long) {
        val tooltipGravity = Tooltip.Gravity.TOP
        val closePolicy = ClosePolicy.TOUCH_NONE
        val typeface = ZipTypeface.rubikRegular
        val defaultAnimation = Tooltip.Animation.DEFAULT
        val text = getString(textRes)
        tooltip?.dismiss()
        // maxWidth is half the screen width, e.g. 540 px on a 1080 px wide display.
        tooltip = Tooltip.Builder(this)
                .anchor(view, horizontalOffset, 0, -horizontalOffset, 0, false)
                .text(text)
                .styleId(R.style.ToolTipAltStyle)
                .typeface(typeface)
                .maxWidth(resources.displayMetrics.widthPixels / 2)
                .arrow(true)
                .floatingAnimation(defaultAnimation)
                .closePolicy(closePolicy)
                .showDuration(duration)
                .overlay(false)
                .create()
        // Captured locally so that the hidden callback clears the field only while it still holds
        // this tooltip; an older tooltip hiding after a newer one was created leaves the newer one
        // in place.
        val created = tooltip
        created
                ?.doOnHidden { if (tooltip === created) tooltip = null }
                ?.doOnFailure { }
                ?.doOnShown { }
                ?.show(view, tooltipGravity, true)
    }

    /**
     * Reaches the item view through the first child of the BottomNavigationView; any failed cast,
     * including a null child for an out-of-range index, yields null.
     */
    private fun BottomNavigationView.getMenuView(index: Int): View? =
            try {
                ((getChildAt(0) as BottomNavigationMenuView).getChildAt(index) as BottomNavigationItemView)
            } catch (ignored: Exception) {
                null
            }

    // Shows a one-time tooltip on the Tap & Zip tab depending on the user's account products
    private fun MainActivity.setupTapAndZipTooltip() {
        // zip pairs the nth emission of each of the three streams, so a tuple forms only after
        // each has emitted again; distinctUntilChanged drops a tuple equal to the previous one.
        val zip3 = Observables.zip(
                mainViewModel.tapAndZipEnabledSuccessEvent,
                walletRepository.visibleAccountProductTypes.withoutErrors(),
                tapAndZipViewModel.hasActivatedCardObservable
        ).distinctUntilChanged()

        // With an activated card, this returns before any seen flag is set, so the tooltip can
        // still appear on a later tuple.
        lifecycleSubscribe(zip3, Lifecycle.Event.ON_DESTROY) { (_, accounts, hasCard) ->
            if (hasCard) return@lifecycleSubscribe

            // Zip Money only means at least one ZIP_MONEY and no ZIP_PAY account; for example,
            // [ZIP_MONEY, ZIP_PAY] is not, and neither is an empty list, which takes the
            // onboarding branch.
            val isZmOnly = accounts.any { it == ProductType.ZIP_MONEY } &&
                    accounts.none { it == ProductType.ZIP_PAY }
            when {
                // The seen flag is set before the message is posted, so each tooltip is posted at
                // most once while the preference holds, even if it is later held back or not
                // shown.
                isZmOnly && !UserPreferences.hasSeenTapAndZipZmOnlyTooltip -> {
                    UserPreferences.hasSeenTapAndZipZmOnlyTooltip = true
                    TabTooltipMessage(
                            tabIndex = R.integer.tab_tap_and_zip_index,
                            messageRes = R.string.tap_and_zip_tooltip_zm_only
                    )
                }

                !isZmOnly && !UserPreferences.hasSeenTapAndZipZpOnboardingTooltip -> {
                    UserPreferences.hasSeenTapAndZipZpOnboardingTooltip = true
                    // Only this message sets contentContainerOffset, which popTooltip receives as
                    // horizontalOffset.
                    TabTooltipMessage(
                            tabIndex = R.integer.tab_tap_and_zip_index,
                            messageRes = R.string.tap_and_zip_tooltip_zp_onboarding,
                            contentContainerOffset = -150
                    )
                }

                else -> null
            }?.let(mainViewModel.tooltipSubject::onNext)
        }
    }
}
