package co.syvelix.view.main

import androidx.lifecycle.LifecycleOwner

/**
 * This class allows seamless reuse of shared methods across activities and fragments.
 * All helper implentations of this interface must use an implicit "tie" to the generic type.
 * This is so injected delegates have access to Context and LifecycleOwner components for
 * instance.
 */
interface LifecycleHelper<in T: LifecycleOwner>
