/*
 * Contract for the settings container view, exposing the frame layout that createView builds.
 */
package co.syvelix.view.settings

import android.widget.FrameLayout

import org.jetbrains.anko.AnkoComponent

interface SettingsContainerUi : AnkoComponent<SettingsContainerFragment> {
	val childContainer: FrameLayout
}
