/*
 * Declares an extension hook making a lifecycle owner subscribe to loader events.
 */
package co.syvelix.view.main

import androidx.lifecycle.LifecycleOwner

interface LoaderHelper<T: LifecycleOwner>: LifecycleHelper<T> {
    fun T.subscribeLoaderEvents()
}
