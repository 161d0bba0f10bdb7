/*
 * Hosts a stack of child fragments in one container, driven by a NavigationViewModel obtained from
 * the activity and keyed by this subclass's class name. The base fragment is added untagged on the
 * back stack as "0", and each later fragment is tagged with the back stack depth it creates, so
 * topFragment finds the top by looking up the current entry count. A back stack listener reports
 * pops and the new top class, which in turn sets bottom bar visibility and this view's bottom
 * padding. Push, dialog and pop requests emitted by childNav are applied to the child fragment
 * manager.
 */
package co.syvelix.view.base

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import co.syvelix.R
import co.syvelix.util.logNonFatalException
import co.syvelix.util.setupTransitions
import co.syvelix.view.NavigationViewModel
import io.reactivex.Observable
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dimen
import org.koin.androidx.viewmodel.ext.android.viewModelByClass
import java.util.concurrent.TimeUnit

abstract class ChildNavControllerFragment : AbstractFragment() {

    protected val BASE_FRAGMENT_TAG = "0"
    /**
     * Keying by javaClass.name gives each subclass its own view model instance within the same
     * activity.
     */
    private val childNavDelegate: Lazy<NavigationViewModel> = viewModelByClass(
        clazz = NavigationViewModel::class,
        from = {
            activity ?: throw IllegalStateException("Parent activity should not be null")
        },
        key = javaClass.name
    )

    private val fragmentStackChangeListenerDelegate = lazy {
        object : FragmentManager.OnBackStackChangedListener {
            /**
             * Starts from the count when the listener is first used; a drop between callbacks,
             * e.g. 3 to 2, counts as a back navigation and refreshes the status bar style from the
             * new top, defaulting to light when none is found.
             */
            var lastEntryCount = childFragmentManager.backStackEntryCount

            override fun onBackStackChanged() {
                with(childFragmentManager) {
                    val newEntryCount = backStackEntryCount
                    if (lastEntryCount > newEntryCount) {
                        nav.lightStatusBarSubject.onNext(topFragment?.isLightStatusBar ?: true)
                        childNav.backPresses.onNext(Unit)
                    }
                    lastEntryCount = newEntryCount
                }
                // Runs on pushes and pops alike, so the relay always receives the class now on
                // top.
                topFragment?.apply {
                    userVisibleHint = true
                    childNav.topFragmentClassRelay.accept(this::class)
                }
            }
        }
    }

    override val shouldTrackPageViews: Boolean = false

    val childNav: NavigationViewModel
        get() = childNavDelegate.value

    private val fragmentStackChangeListener: FragmentManager.OnBackStackChangedListener
        get() = fragmentStackChangeListenerDelegate.value

    val topFragment: AbstractFragment?
        get() = try {
            // Depends on tags matching depth: the base is "0" and the nth pushed fragment is "n",
            // so with two entries the lookup is "2".
            childFragmentManager.findFragmentByTag(childFragmentManager.backStackEntryCount.toString()) as? AbstractFragment
        } catch (e: Exception) {
            logNonFatalException(e)
            null
        }

    /**
     * Throws if no top fragment is found.
     */
    override val isLightStatusBar get() = topFragment!!.isLightStatusBar

    override fun onHiddenChanged(hidden: Boolean) {
        topFragment?.userVisibleHint = !hidden
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        topFragment?.userVisibleHint = isVisibleToUser
    }

    abstract fun baseFragmentFactory(): AbstractFragment

    abstract val childContainer: FrameLayout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each emission reads the current top's flag, skipping when there is none; a hide settles
        // after 10 ms but a show waits 200 ms and is dropped if another value arrives first.
        childNav.topFragmentClassRelay
            .flatMap { topFragment?.let { fragment -> Observable.just(fragment.shouldHideBottomBar) } ?: Observable.empty<Boolean>() }
            .debounce { shouldHide ->
                Observable.timer(if (shouldHide) 10L else 200L, TimeUnit.MILLISECONDS)
            }
            .doOnNext(nav.hideBottomBarRelay)
            .lifecycleSubscribe { shouldHide ->
                view.bottomPadding =
                    if (shouldHide) 0 else requireActivity().dimen(R.dimen.bottomNavHeight)
            }

        childFragmentManager.addOnBackStackChangedListener(fragmentStackChangeListener)
        // After recreation the fragment manager restores the stack itself, so the base fragment is
        // added only on a fresh start and baseFragmentInit runs from onViewStateRestored instead.
        if (savedInstanceState != null) {
            return
        }
        with(childFragmentManager.beginTransaction()) {
            val fragment = baseFragmentFactory()
            val lifecycle = fragment.lifecycle
            // Publishes the base fragment's class once it has started, then stops observing
            val observer = object : LifecycleEventObserver {
                override fun onStateChanged(
                    source: LifecycleOwner,
                    event: Lifecycle.Event
                ) {
                    if (event == Lifecycle.Event.ON_START) {
                        childNav.topFragmentClassRelay.accept(fragment::class)
                        lifecycle.removeObserver(this)
                    }
                }
            }
            // The observer is attached before commit so ON_START cannot be missed.
            lifecycle.addObserver(observer)

            add(childContainer.id, fragment, BASE_FRAGMENT_TAG)
            // Defers baseFragmentInit until the base fragment has been added.
            runOnCommit {
                baseFragmentInit()
            }.commit()
        }
    }

    open fun baseFragmentInit() {
    }


    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            baseFragmentInit()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The bottom bar flag is pushed before the transaction, ahead of the listener's debounced
        // update.
        childNav.fragmentSubject
            .doOnNext { fragment ->
                nav.hideBottomBarRelay.accept(fragment.shouldHideBottomBar)
            }
            .lifecycleSubscribe { fragment ->
                childFragmentManager
                    .beginTransaction()
                    .addChildFragment(fragment)
                    .commit()
            }

        childNav.dialogFragmentSubject.lifecycleSubscribe { fragment ->
            val tag = fragment.javaClass.simpleName
            (activity as? AbstractActivity)?.topDialogFragment?.dismiss()
            fragment.show(childFragmentManager, tag)
        }

        childNav.popBackStackWithTagSubject.lifecycleSubscribe { tag ->
            childFragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

        childNav.popBackStackSubject.lifecycleSubscribe {
            childFragmentManager.popBackStack()
        }

        childNav.popFullBackStackSubject.lifecycleSubscribe {
            // Popping inclusively to "1" clears every pushed entry, leaving only the base
            // fragment, which is never on the back stack.
            childFragmentManager.popBackStack("1", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    override fun onDestroyView() {
        // Paired with the registration in onViewCreated, so the listener lives only as long as the
        // view.
        childFragmentManager.removeOnBackStackChangedListener(fragmentStackChangeListener)
        super.onDestroyView()
    }

    protected fun FragmentTransaction.addChildFragment(
        newFragment: AbstractFragment
    ): FragmentTransaction {
        setupTransitions(newFragment)
        try {
            // Hides the current top so only the new fragment shows; a failure is logged and the
            // add still proceeds.
            hide(topFragment!!)
        } catch (e: Exception) {
            logNonFatalException(e)
        }

        // With one entry the new tag is "2"; the same string names the back stack entry, so
        // popBackStackWithTagSubject can pop to it.
        val tag = (childFragmentManager.backStackEntryCount + 1).toString()

        add(childContainer.id, newFragment, tag)

        addToBackStack(tag)
        return this
    }
}
