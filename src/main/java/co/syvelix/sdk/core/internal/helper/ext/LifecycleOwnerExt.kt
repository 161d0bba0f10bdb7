/*
 * Shared Android helpers for the SDK's activities and fragments. They cover fragment lookup and
 * transactions, finishing an activity with a result code and exit animation, launching activities
 * with typed extras, view listener shortcuts and lazily created view models. All finish paths go
 * through finishWithAnim, which sets the result, finishes, then picks the exit animation from
 * exitAnimationRes. Fragment helpers share one back stack rule: clearAndAddFragment names its
 * entry BACK_STACK_BOTTOM_TAG, so popFullBackStack can pop back through that entry inclusively.
 */
package co.syvelix.sdk.core.internal.helper.ext

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import co.syvelix.sdk.core.R
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.Constants
import co.syvelix.sdk.core.internal.error.ZipSDKException
import co.syvelix.sdk.core.internal.error.ZipSDKInternalError
import co.syvelix.sdk.core.internal.module.TrackingModule
import co.syvelix.sdk.core.internal.ui.base.AbstractFragment
import co.syvelix.sdk.core.internal.ui.base.BottomSheetViewHolder

/**
 * Name given to the back stack entry written by clearAndAddFragment, and its default fragment tag;
 * popFullBackStack pops down to and including the entry with this name.
 */
const val BACK_STACK_BOTTOM_TAG = "1"
/**
 * Returned by the transact helpers when they commit synchronously, because commitNow yields no
 * back stack id.
 */
const val NO_BACK_STACK_ENTRY = -1

val AppCompatActivity.fm: FragmentManager
    get() = supportFragmentManager

val AppCompatActivity.contentFragment: Fragment?
    get() = fm.findFragmentById(android.R.id.content)

fun AppCompatActivity.fragment(@IdRes id: Int) = fm.findFragmentById(id)

fun AppCompatActivity.fragment(tag: String) = fm.findFragmentByTag(tag)

/**
 * Sets the result before finish so the caller receives it. A null data still produces an empty
 * Intent. Passing 0 as the enter animation means only the exit animation plays, and a customised
 * animation takes precedence over exitAnimationRes.
 */
private fun FragmentActivity.finishWithAnim(
    resultCode: Int,
    customisedExitAnimRes: Int? = null,
    data: Intent? = null
) {
    setResult(
        resultCode,
        data ?: Intent()
    )
    finish()
    overridePendingTransition(0, customisedExitAnimRes ?: exitAnimationRes)
}

/**
 * Reports the throwable to TrackingModule only when shouldTracked is set and it is a
 * ZipSDKException. Every throwable is converted, logged and returned to the caller under the
 * "zip_sdk_error" extra with ZIP_RESULT_FAILED.
 */
fun FragmentActivity.finishWithError(t: Throwable, shouldTracked: Boolean = false) {
    if (shouldTracked && t is ZipSDKException) {
        TrackingModule.trackError(t)
    }
    val error = t.toZipSDKInternalError()
    zipSDKLogger.error("Activity ${this.javaClass.simpleName} finished with error: $error")

    finishWithError(
        Intent().apply {
            // The message overload uses the same key, so a result reader needs to check only this
            // one extra for both error kinds.
            putExtra("zip_sdk_error", error)
        }
    )
}

/**
 * Resolves the string resource, then follows the message path, so the error carries the resolved
 * text.
 */
fun FragmentActivity.finishWithError(@StringRes resId: Int) {
    finishWithError(
        getString(resId)
    )
}

fun FragmentActivity.finishWithError(message: String) {
    val error = ZipSDKInternalError(message)
    zipSDKLogger.error("Activity ${this.javaClass.simpleName} finished with error: $error")

    finishWithError(
        Intent().apply {
            putExtra("zip_sdk_error", error)
        }
    )
}

/**
 * Every error overload ends here, finishing with ZIP_RESULT_FAILED and the default exit animation.
 */
fun FragmentActivity.finishWithError(data: Intent) {
    finishWithAnim(Constants.ZIP_RESULT_FAILED, data = data)
}

fun FragmentActivity.finishWithCancel() {
    zipSDKLogger.debug("${ZipSDKContext.currentFlowType.name.toLowerCaseDefaultLocale()} flow has been cancelled!")
    finishWithAnim(Constants.ZIP_RESULT_CANCELLED)
}

fun FragmentActivity.finishWithSuccess(data: Intent? = null) {
    finishWithAnim(Constants.ZIP_RESULT_OK, data = data)
}

// Slides down when a bottom sheet is showing content, otherwise fades out.
val FragmentActivity.exitAnimationRes: Int
    get() {
        // The outer runCatching turns any failure in the chain into the fade out default, and the
        // inner one covers the view lookup. For example, a BottomSheetViewHolder whose container
        // holds one child yields slide down, while an empty container, a missing view or a
        // non-holder activity yields fade out.
        return runCatching {
            (this as? BottomSheetViewHolder)
                ?.bottomSheetContainerId
                ?.let {
                    runCatching { findViewById<FrameLayout>(it) }.getOrNull()
                }
                ?.takeIf { it.childCount > 0 }
                ?.let { R.anim.co_syvelix_slide_down }
        }.getOrNull() ?: R.anim.co_syvelix_fade_out
    }

fun FragmentManager.get(@IdRes id: Int): Fragment? = findFragmentById(id)

fun FragmentManager.get(tag: String): Fragment? = findFragmentByTag(tag)

/**
 * The operations lambda must return the transaction, which is normally the end of a builder chain.
 * With now set, commitNow runs synchronously and this returns NO_BACK_STACK_ENTRY; otherwise the
 * id from commit is returned. The platform rejects commitNow on a transaction added to the back
 * stack.
 */
fun FragmentManager.transact(
    now: Boolean = false,
    operations: FragmentTransaction.() -> FragmentTransaction
): Int = beginTransaction().operations()
    .run { if (now) commitNow().let { NO_BACK_STACK_ENTRY } else commit() }

/**
 * Same as transact, but the commit is allowed after the state has been saved, accepting that this
 * change may be lost if the activity is restored.
 */
fun FragmentManager.transactAllowingStateLoss(
    now: Boolean = false,
    operations: FragmentTransaction.() -> FragmentTransaction
): Int = beginTransaction().operations()
    .run { if (now) commitNowAllowingStateLoss().let { NO_BACK_STACK_ENTRY } else commitAllowingStateLoss() }

/**
 * Activity form of FragmentManager.transact, run on the support fragment manager.
 */
fun AppCompatActivity.transact(
    now: Boolean = false,
    operations: FragmentTransaction.() -> FragmentTransaction
): Int = fm.beginTransaction().operations()
    .run { if (now) commitNow().let { NO_BACK_STACK_ENTRY } else commit() }

/**
 * Activity form of FragmentManager.transactAllowingStateLoss.
 */
fun AppCompatActivity.transactAllowingStateLoss(
    now: Boolean = false,
    operations: FragmentTransaction.() -> FragmentTransaction
): Int = fm.beginTransaction().operations()
    .run { if (now) commitNowAllowingStateLoss().let { NO_BACK_STACK_ENTRY } else commitAllowingStateLoss() }

/**
 * Needs the wrapper's baseContext to be an Activity; the cast throws ClassCastException otherwise.
 * Each extra is copied only when its value matches one of the listed types, and anything else,
 * including null, is skipped. Bundle is checked before Parcelable so the Bundle overload of
 * putExtra is chosen, since a Bundle is also Parcelable.
 */
inline fun <reified T : Any> ContextWrapper.startActivityForResult(
    requestCode: Int,
    animRes: Int? = null,
    vararg extras: Pair<String, Any?>
) {
    val baseContext = baseContext as Activity
    val intent = Intent(this, T::class.java)
    extras.forEach { (k, v) ->
        when (v) {
            is String -> intent.putExtra(k, v)
            is Bundle -> intent.putExtra(k, v)
            is Parcelable -> intent.putExtra(k, v)
            is Int -> intent.putExtra(k, v)
            is Long -> intent.putExtra(k, v)
            is Float -> intent.putExtra(k, v)
            is Byte -> intent.putExtra(k, v)
            is Short -> intent.putExtra(k, v)
            is Double -> intent.putExtra(k, v)
        }
    }
    ActivityCompat.startActivityForResult(baseContext, intent, requestCode, null)
    // Applied after the launch so it affects the transition just started; only the entering
    // animation is set, and the caller's exit uses 0.
    animRes?.let { baseContext.overridePendingTransition(it, 0) }
}

inline fun <reified T : Any> FragmentActivity.startActivityForResult(
    requestCode: Int,
    animRes: Int? = null,
    vararg extras: Pair<String, Any?>
) {
    val intent = Intent(this, T::class.java)
    extras.forEach { (k, v) ->
        when (v) {
            is String -> intent.putExtra(k, v)
            is Bundle -> intent.putExtra(k, v)
            is Parcelable -> intent.putExtra(k, v)
            is Int -> intent.putExtra(k, v)
            is Long -> intent.putExtra(k, v)
            is Float -> intent.putExtra(k, v)
            is Byte -> intent.putExtra(k, v)
            is Short -> intent.putExtra(k, v)
            is Double -> intent.putExtra(k, v)
            is Boolean -> intent.putExtra(k, v)
        }
    }
    ActivityCompat.startActivityForResult(this, intent, requestCode, null)
    animRes?.let { overridePendingTransition(it, 0) }
}

/**
 * When flags is given, setFlags replaces all flags on the intent rather than adding to them.
 */
inline fun <reified T : Any> FragmentActivity.startActivityForResult(
    requestCode: Int,
    animRes: Int? = null,
    flags: Int? = null,
    vararg extras: Pair<String, Any?>
) {
    val intent = Intent(this, T::class.java)
    flags?.also(intent::setFlags)
    extras.forEach { (k, v) ->
        when (v) {
            is String -> intent.putExtra(k, v)
            is Bundle -> intent.putExtra(k, v)
            is Parcelable -> intent.putExtra(k, v)
            is Int -> intent.putExtra(k, v)
            is Long -> intent.putExtra(k, v)
            is Float -> intent.putExtra(k, v)
            is Byte -> intent.putExtra(k, v)
            is Short -> intent.putExtra(k, v)
            is Double -> intent.putExtra(k, v)
            is Boolean -> intent.putExtra(k, v)
        }
    }
    ActivityCompat.startActivityForResult(this, intent, requestCode, null)
    animRes?.let { overridePendingTransition(it, 0) }
}

/**
 * Starts without a request code, so no result comes back; extras follow the same type matching as
 * the result variants.
 */
inline fun <reified T : Any> FragmentActivity.startActivity(
    animRes: Int? = null,
    flags: Int? = null,
    vararg extras: Pair<String, Any?>
) {
    val intent = Intent(this, T::class.java)
    flags?.also(intent::setFlags)
    extras.forEach { (k, v) ->
        when (v) {
            is String -> intent.putExtra(k, v)
            is Bundle -> intent.putExtra(k, v)
            is Parcelable -> intent.putExtra(k, v)
            is Int -> intent.putExtra(k, v)
            is Long -> intent.putExtra(k, v)
            is Float -> intent.putExtra(k, v)
            is Byte -> intent.putExtra(k, v)
            is Short -> intent.putExtra(k, v)
            is Double -> intent.putExtra(k, v)
        }
    }
    startActivity(intent, null)
    animRes?.let { overridePendingTransition(it, 0) }
}

/**
 * Adds an unnamed entry, so popFullBackStack pops through these entries without stopping.
 */
fun FragmentTransaction.addToBackStack(): FragmentTransaction = addToBackStack(null)

/**
 * Pops every entry above the most recent one named BACK_STACK_BOTTOM_TAG, and that entry too, so
 * the stack returns to its state before clearAndAddFragment.
 */
fun FragmentManager.popFullBackStack() =
    popBackStack(BACK_STACK_BOTTOM_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)

/**
 * Custom animations apply to the operations that follow them in the transaction, so this must come
 * before the add, remove or replace it is meant for.
 */
internal fun FragmentTransaction.setupTransitions(abstractFragment: AbstractFragment): FragmentTransaction = setCustomAnimations(
    abstractFragment.enterAnimation,
    abstractFragment.exitAnimation,
    abstractFragment.popEnterAnimation,
    abstractFragment.popExitAnimation
)

/**
 * The default tag is read before commit, as the entry count plus one; with 2 entries the fragment
 * is tagged "3".
 */
internal fun AppCompatActivity.addFragment(
    @IdRes containerViewId: Int,
    fragment: AbstractFragment,
    addToBackStack: Boolean = true,
    tag: String = (fm.backStackEntryCount + 1).toString()
): Int = fm.beginTransaction()
    .setupTransitions(fragment)
    .add(containerViewId, fragment, tag)
    .run { if (addToBackStack) addToBackStack() else this }
    .commit()

/**
 * Replace removes every fragment currently in the container. The back stack entry is named
 * BACK_STACK_BOTTOM_TAG, so popFullBackStack can undo this step and everything added after it. The
 * tag defaults to "1".
 */
internal fun AppCompatActivity.clearAndAddFragment(
    @IdRes containerViewId: Int,
    fragment: AbstractFragment,
    addToBackStack: Boolean = true,
    tag: String? = null
): Int = fm.beginTransaction()
    .setupTransitions(fragment)
    .replace(containerViewId, fragment, tag ?: BACK_STACK_BOTTOM_TAG)
    .run { if (addToBackStack) addToBackStack(BACK_STACK_BOTTOM_TAG) else this }
    .commit()

/**
 * The old fragment's animations are set before its removal and the new fragment's before its add,
 * so each operation animates with its own fragment's values. The default tag is the entry count
 * without an increment; with 2 entries it is "2".
 */
internal fun AppCompatActivity.replaceFragment(
    @IdRes containerViewId: Int,
    oldFragment: AbstractFragment,
    newFragment: AbstractFragment,
    addToBackStack: Boolean = true,
    tag: String = fm.backStackEntryCount.toString()
): Int = fm.beginTransaction()
    .setupTransitions(oldFragment)
    .remove(oldFragment)
    .setupTransitions(newFragment)
    .add(containerViewId, newFragment, tag)
    .run { if (addToBackStack) addToBackStack() else this }
    .commit()

val Fragment.ctx: Context
    get() = requireContext()

val Fragment.act: FragmentActivity
    get() = requireActivity()

/**
 * The manager that holds this fragment, not its child manager; Fragment.fragment(tag) below
 * searches the child manager instead.
 */
val Fragment.fm: FragmentManager
    get() = parentFragmentManager

/**
 * apply returns this same transaction, so the values of the inner chain are discarded, while the
 * animations, removal and optional back stack entry stay recorded on it.
 */
internal fun FragmentTransaction.removeFragment(
    fragment: AbstractFragment,
    addToBackStack: Boolean = false
) = apply {
    setupTransitions(fragment)
        .remove(fragment)
        .run { if (addToBackStack) addToBackStack() }
}

/**
 * Commits on parentFragmentManager, returning NO_BACK_STACK_ENTRY for commitNow as the other
 * transact helpers do.
 */
fun Fragment.transact(
    now: Boolean = false,
    operations: FragmentTransaction.() -> FragmentTransaction
): Int = parentFragmentManager.beginTransaction().operations()
    .run { if (now) commitNow().let { NO_BACK_STACK_ENTRY } else commit() }

fun Fragment.fragment(tag: String) = childFragmentManager.findFragmentByTag(tag)

/**
 * requireView throws IllegalStateException when the fragment has no view yet or it has been
 * destroyed; an id missing from the hierarchy gives null.
 */
fun <T : View> Fragment.findViewById(@IdRes id: Int): T? = requireView().findViewById(id)

/**
 * Throws NullPointerException when the id is not found.
 */
fun <T : View> Fragment.requireViewById(@IdRes id: Int): T = findViewById<T>(id)!!

/**
 * The block receives the receiver typed as T, so callers avoid a cast from View.
 */
fun <T : View> T.clicks(block: (T) -> Unit) = setOnClickListener { block(this) }

/**
 * Only afterTextChanged forwards to block. The watcher is returned so the caller can later pass it
 * to removeTextChangedListener.
 */
fun <T : EditText> T.textChanges(block: (Editable) -> Unit): TextWatcher =
    object : TextWatcher {
        override fun afterTextChanged(s: Editable) = block.invoke(s)

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    }.apply(::addTextChangedListener)

fun <T : EditText> T.focusChanges(block: (View, Boolean) -> Unit) =
    setOnFocusChangeListener { v, hasFocus -> block(v, hasFocus) }

/**
 * The block's return value tells the view whether the editor action was consumed.
 */
fun <T : EditText> T.actions(block: (TextView, Int, KeyEvent?) -> Boolean) = setOnEditorActionListener { tv, actionId, event ->
    block.invoke(tv, actionId, event)
}

/**
 * The provider is resolved on first access of the Lazy, not at declaration, so an owner that is
 * neither fragment nor activity fails only then. The instance is scoped to this owner, and a key
 * lets several instances of one class coexist.
 */
inline fun <reified T : ViewModel> LifecycleOwner.viewModel(
    key: String? = null,
    factory: ViewModelProvider.Factory? = null
): Lazy<T> = lazy {
    val storeOwner: ViewModelStoreOwner = when (this) {
        is Fragment -> this
        is FragmentActivity -> this
        else -> throw UnsupportedOperationException("View model can only be used by fragment or activity")
    }

    val viewModelProvider = factory?.let { ViewModelProvider(storeOwner, it) } ?: ViewModelProvider(storeOwner)
    return@lazy key?.let { viewModelProvider.get(key, T::class.java) } ?: viewModelProvider.get(T::class.java)
}

/**
 * Scoped to the hosting activity, so every fragment of that activity with the same key and class
 * gets one shared instance. requireActivity throws if a fragment is unattached at first access.
 */
inline fun <reified T : ViewModel> LifecycleOwner.shareViewModel(
    key: String? = null
): Lazy<T> = lazy {
    val activity = when (this) {
        is Fragment -> requireActivity()
        is FragmentActivity -> this
        else -> throw UnsupportedOperationException("View model can only be used by fragment or activity")
    }

    val viewModelProvider = ViewModelProvider(activity)
    return@lazy key?.let { viewModelProvider.get(key, T::class.java) } ?: viewModelProvider.get(T::class.java)
}

/**
 * Drops the saved fragment state under the key used by the support fragment manager, so fragments
 * are not recreated from this bundle when it is restored.
 */
fun Bundle.removeFragmentSavedState() {
    remove("android:support:fragments")
}
