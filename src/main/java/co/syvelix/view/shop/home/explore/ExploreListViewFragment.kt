/*
 * Shows one ListViewTile full screen, draws it into views built through the delegated
 * ExploreListViewFragmentUI, and sends item and footer clicks to subjects on the parent fragment's
 * ShopViewModel. The enter transition is postponed until the list lays out its first data, with a
 * 500 ms limit. The shared-element return uses a copy of the enter set that leaves out the list
 * views. Items past adapter position 3 are faded out instead. The order matters: onCreateView
 * builds the views, onViewCreated wires transitions and scrolling, onActivityCreated fills the
 * list, and onDestroyView drops the adapter.
 */
package co.syvelix.view.shop.home.explore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionSet
import co.syvelix.R
import co.syvelix.data.model.service.contentful.explore.ListViewTile
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.childViewAttaches
import co.syvelix.util.firstDataLayout
import co.syvelix.util.isDarkColor
import co.syvelix.util.logNonFatalException
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.widgets.TouchInterceptingLinearLayout
import co.syvelix.view.common.widgets.contentful.renderListViewTileUI
import co.syvelix.view.shop.ShopViewModel
import com.google.android.material.shape.MaterialShapeDrawable
import com.jakewharton.rxbinding3.core.scrollChangeEvents
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.koin.androidx.viewmodel.ext.android.viewModelByClass

class ExploreListViewFragment : AbstractFragment(), ExploreListViewFragmentUI by ExploreListViewFragmentUIImpl() {

    /**
     * Set by newInstance; the tracking name, the status bar colour and setupView all read it.
     */
    var listView: ListViewTile by FragmentArgumentDelegate()

    override val shouldHideBottomBar: Boolean = true

    override val trackingValueName: String?
        get() = this.listView.internalName

    override val trackingPageName: String = "list_view_full"

    override val trackingLabelName: String = "list_view"

    /**
     * Dark status bar icons are used only when the card background is not dark.
     */
    override val isLightStatusBar: Boolean
        get() = !listView.cardBackgroundColor.isDarkColor()

    override val enterAnimation: Int
        get() = R.anim.fade_in

    override val popExitAnimation: Int
        get() = R.anim.fade_out

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The entry waits for startPostponedEnterTransition on the first data layout, but at most
        // 500 ms, so a slow list cannot block the screen.
        postponeEnterTransition(500, TimeUnit.MILLISECONDS)
        return this.createView(AnkoContext.create(requireContext(), this))
    }

    /**
     * Scoped to the parent fragment, so the click subjects below are the same instances the parent
     * observes.
     */
    private val shopViewModel by viewModelByClass(ShopViewModel::class, from = { requireParentFragment() })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ensure full elevation and shadow
        statusBarInset.background =
            MaterialShapeDrawable.createWithElevationOverlay(requireContext(),
                listViewUI.container.elevation)

        //################
        // "Listen" to enter/return transitions
        // #################

        // When we first open the list view, we want to hide all the list items because on open
        // they're not in view. On return, we should exclude them or they will glide in from
        // above or below, which is incorrect.
        val returnSet = sharedElementEnterTransition
                as TransitionSet

        // A clone lets the list views be excluded only from the return; the enter set still
        // animates them.
        val returnSetClone = returnSet.clone()
        returnSetClone.excludeTarget(listViewUI.listItemRV, true)
        returnSetClone.excludeTarget(listViewUI.listLinearLayout, true)
        sharedElementReturnTransition = returnSetClone

        val fade = Fade(Fade.OUT)

        val listItemRV = listViewUI.listItemRV
        lifecycleSubscribe(
            listItemRV.childViewAttaches()
                .map { it.child }
                .filter {
                    // Positions 0 to 3 are not added to the fade, so only views at position 4 or
                    // later fade on return. distinct stops one attached view from being added
                    // twice.
                    listItemRV.getChildAdapterPosition(it) > 3
                }
                .distinct()
        ) {
            fade.addTarget(it)
        }

        returnTransition = fade

        // #################
        // Shared Element Enter Transition is ready - start transition
        // #################
        returnSet.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                // Removing the listener inside its own callback makes it run for the first end
                // only.
                returnSet.removeListener(this)
                // Lays the list out again once the shared-element enter has finished.
                listViewUI.listItemRV.requestLayout()
            }
        })

        lifecycleSubscribe(listViewUI.listItemRV.firstDataLayout()) {
            startPostponedEnterTransition()
        }

        lifecycleSubscribe(
            listViewNsv.scrollChangeEvents()
                .map {
                    // The overlap flag turns true at 24dp of scroll, for example scrollY 48px on a
                    // 2.0 density screen. distinctUntilChanged emits only when that threshold is
                    // crossed.
                    it.scrollY >= requireActivity().dip(24)
                }
                .distinctUntilChanged()
        ) { overlap ->
            ViewCompat.animate(statusBarInset)
                .translationZ(
                    if (overlap) {
                        // Raises the inset above the content while content scrolls under it,
                        // animated over 80 ms.
                        8f
                    } else {
                        0f
                    }
                )
                .setDuration(80)
                .start()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so returnTransition is already the Fade that the cast below
        // expects.
        val listItemRV = listViewUI.listItemRV
        lifecycleSubscribe(
            listItemRV.childViewAttaches()
                .map { it.child }
                .filter {
                    listItemRV.getChildAdapterPosition(it) > 3
                }
                .distinct()
        ) {
            (returnTransition as Fade).addTarget(it)
        }

        setupView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the adapter lets the RecyclerView release its item views while the fragment
        // object may live on.
        listViewUI.listItemRV.adapter = null
    }

    /**
     * If the cast or the footer binding fails, the rest of the setup in this try block is skipped.
     */
    private fun setupView() {
        with(listViewUI) {

            listView.renderListViewTileUI(this)
            // Square corners for the full-screen card.
            container.radius = 0f

            try {

                (listLinearLayout as TouchInterceptingLinearLayout).also {
                    // A null or empty item list leaves the list without an adapter.
                    listView
                        .listItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { listItems ->

                            listItemRV.adapter =
                                ListItemAdapter(
                                    shopViewModel.exploreListViewItemClicks,
                                    parentTransitionName = parentTransitionName
                                )
                                    .apply { this.listItems = listItems }
                        }

                    it.isClickable = false
                }

                // A null footerBtn throws here, and the catch below handles it.
                footerBtn!!.setOnClickListener {
                    shopViewModel.exploreListViewButtonClicks.onNext(listView)
                }
            } catch (exception: Exception) {
                if ("production" == "production") {
                    // The failure is recorded as non-fatal and the screen stays open, partly set
                    // up.
                    exception.logNonFatalException()
                } else {
                    throw exception
                }
            }
        }
    }

    companion object {

        /**
         * Builds the fragment with its tile set before it is shown.
         */
        fun newInstance(listView: ListViewTile): ExploreListViewFragment {
            return ExploreListViewFragment().apply { this.listView = listView }
        }
    }
}
