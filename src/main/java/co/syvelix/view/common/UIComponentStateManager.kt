/*
 * Declares a bounded state history: pushState appends and drops the oldest entry at the cap, while
 * the helpers read the newest and second-newest entries.
 */
package co.syvelix.view.common

import java.util.LinkedList

interface UIComponentStateManager<T> {

    val stateHistory: LinkedList<T>

    val maxHistoryStateSize: Int

    fun backPreviousState()

    fun LinkedList<T>.currentState(): T {
        return stateHistory.last()
    }

    fun LinkedList<T>.previousState(): T {
        if (stateHistory.isEmpty()) {
            throw NoSuchElementException("List is empty.")
        }

        if (stateHistory.size == 1) {
            throw NoSuchElementException("List size is 1, at least need 2 elements.")
        }

        // Returns the second-newest entry, so a history of [A, B, C] gives B.
        return stateHistory[stateHistory.lastIndex - 1]
    }

    fun setCurrentState(state: T)

    fun pushState(state: T) {
        // With a cap of 3 and [A, B, C], pushing D gives [B, C, D].
        if (stateHistory.size >= maxHistoryStateSize) {
            stateHistory.removeFirst()
        }
        stateHistory.add(state)
    }
}
