/*
 * Gives a settings fragment typed access to its title view and toolbar once createView has built
 * them.
 */
package co.syvelix.view.settings

import android.widget.TextView

import com.google.android.material.appbar.MaterialToolbar

import org.jetbrains.anko.AnkoComponent

interface AbstractSettingsUi<T : AbstractSettingsFragment<T>> : AnkoComponent<T> {

    val settingsTitleTv: TextView

    val settingsToolbar: MaterialToolbar
}
