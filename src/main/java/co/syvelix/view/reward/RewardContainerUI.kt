/*
 * Defines the Anko layout contract for RewardContainerFragment, exposing its FrameLayout that
 * holds child content.
 */
package co.syvelix.view.reward

import android.widget.FrameLayout

import org.jetbrains.anko.AnkoComponent

interface RewardContainerUI : AnkoComponent<RewardContainerFragment> {

    val childContainer: FrameLayout
}
