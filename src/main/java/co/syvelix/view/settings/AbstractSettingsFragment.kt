/*
 * Serves as a settings fragment base that is also its own Anko UI. onCreateView builds the views
 * through createView, and onActivityCreated then fills the title from pageTitle and sends toolbar
 * navigation clicks to the activity's back handling. That order matters because the title and
 * toolbar properties only exist after createView has run.
 */
package co.syvelix.view.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment

import com.jakewharton.rxbinding3.appcompat.navigationClicks

import org.jetbrains.anko.AnkoContext

abstract class AbstractSettingsFragment<T :
        AbstractSettingsFragment<T>> : AbstractFragment(), AbstractSettingsUi<T> {

    abstract val pageTitle: Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cast relies on each subclass passing itself as T, and false stops Anko from setting
        // the view as the activity's content.
        val uiContext = AnkoContext.create(requireContext(), this as T, false)
        return createView(uiContext)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        settingsTitleTv.setText(pageTitle)

        settingsToolbar.navigationClicks().lifecycleSubscribe {
            (requireActivity() as AbstractActivity).onBackPressed()
        }
    }
}
