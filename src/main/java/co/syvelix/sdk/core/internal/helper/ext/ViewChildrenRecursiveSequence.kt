/*
 * Walks every view nested under a view, without yielding the view itself, using a stack of child
 * sequences. Each ViewGroup that `next()` returns with children has its children pushed onto the
 * stack. `hasNext()` pops the newest pending sequence once the current one runs dry. Siblings
 * therefore finish before the iterator descends, and the last group pushed is explored first.
 */
package co.syvelix.sdk.core.internal.helper.ext

import android.view.View
import android.view.ViewGroup

import androidx.core.view.children

import java.util.NoSuchElementException

/**
 * Helper class for recursive view traversal. Returns a sequence that will traverse all children of
 * the view, descending into every child view group.
 */
internal class ViewChildrenRecursiveSequence(private val view: View) : Sequence<View> {
    /**
     * A plain view has no children, so its iterator is empty from the start.
     */
    override fun iterator(): Iterator<View> =
        if (view is ViewGroup) RecursiveViewIterator(view) else emptyList<View>().iterator()

    private class RecursiveViewIterator(viewGroup: ViewGroup) : Iterator<View> {

        // Used as a stack; the root's children start as the only entry and are popped at once to
        // become `current`.
        private val sequences = arrayListOf(viewGroup.children)

        private var current = sequences.removeLast().iterator()

        override fun next(): View {
            if (!hasNext()) throw NoSuchElementException()

            return current.next().apply {
                // Empty groups are never pushed, so a popped sequence normally has at least one
                // view.
                if (this is ViewGroup && childCount > 0) {
                    sequences.add(children)
                }
            }
        }

        override fun hasNext(): Boolean {
            // Only one pending sequence is popped per call, and only after the current one is
            // exhausted.
            if (!current.hasNext() && sequences.isNotEmpty()) {
                current = sequences.removeLast().iterator()
            }
            return current.hasNext()
        }

        // Pops from the end of the list for LIFO order, and throws on an empty list.
        private fun <T> MutableList<T>.removeLast(): T {
            if (isEmpty()) throw NoSuchElementException()
            return removeAt(size - 1)
        }
    }
}
