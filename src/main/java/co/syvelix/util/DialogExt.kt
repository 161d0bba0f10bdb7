/*
 * Extension functions on Context and Fragment that create an AnkoMaterialAlertDialogBuilder, set
 * its message and title from either resource ids or text, then run an optional caller block on it
 * and return it. Each overload sets the message, then the title, and calls the block last, so the
 * block sees both and can replace them. These functions only configure the builder and return it;
 * what happens to the dialog next is up to the caller.
 */
package co.syvelix.util

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/**
 * A null id leaves that part unset rather than passing a placeholder id to the builder, so title
 * and message can each be omitted independently.
 */
fun Context.alert(
    @StringRes titleResource: Int? = null,
    @StringRes messageResource: Int? = null, init: (AnkoMaterialAlertDialogBuilder.() -> Unit)? = null
): AnkoMaterialAlertDialogBuilder {
    return AnkoMaterialAlertDialogBuilder(this).apply {
        if (messageResource != null) {
            builder.setMessage(messageResource)
        }
        if (titleResource != null) {
            builder.setTitle(titleResource)
        }
        // This runs after title and message are set, so a setter called inside the block overrides
        // them. A null block is skipped.
        init?.invoke(this)
    }
}

fun Context.alert(
    title: CharSequence? = null,
    message: CharSequence? = null, init: (AnkoMaterialAlertDialogBuilder.() -> Unit)? = null
): AnkoMaterialAlertDialogBuilder {
    return AnkoMaterialAlertDialogBuilder(this).apply {
        if (message != null) {
            builder.setMessage(message)
        }
        if (title != null) {
            builder.setTitle(title)
        }
        init?.invoke(this)
    }
}

/**
 * The block is required here, so a call written as alert { ... } with no other arguments resolves
 * to this overload.
 */
fun Context.alert(init: AnkoMaterialAlertDialogBuilder.() -> Unit): AnkoMaterialAlertDialogBuilder {
    return AnkoMaterialAlertDialogBuilder(this).apply {
        init()
    }
}

fun Fragment.alert(
    title: CharSequence? = null,
    message: CharSequence? = null,
    init: (AnkoMaterialAlertDialogBuilder.() -> Unit)? = null
): AnkoMaterialAlertDialogBuilder {
    // requireContext throws IllegalStateException when the fragment is not attached, so these
    // Fragment overloads must only be called while it is attached.
    return AnkoMaterialAlertDialogBuilder(requireContext()).apply {
        if (message != null) {
            builder.setMessage(message)
        }
        if (title != null) {
            builder.setTitle(title)
        }
        init?.invoke(this)
    }
}

fun Fragment.alert(
    @StringRes title: Int? = null,
    @StringRes message: Int? = null,
    init: (AnkoMaterialAlertDialogBuilder.() -> Unit)? = null
): AnkoMaterialAlertDialogBuilder {
    return AnkoMaterialAlertDialogBuilder(requireContext()).apply {
        if (message != null) {
            builder.setMessage(message)
        }
        if (title != null) {
            builder.setTitle(title)
        }
        init?.invoke(this)
    }
}

fun Fragment.alert(init: AnkoMaterialAlertDialogBuilder.() -> Unit): AnkoMaterialAlertDialogBuilder {
    return AnkoMaterialAlertDialogBuilder(requireContext()).apply {
        init()
    }
}
