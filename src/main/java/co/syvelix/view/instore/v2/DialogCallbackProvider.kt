/*
 * Supplies a SimpleInfoDialogCallback whose primary action switches the main tab to the index read
 * from the tab_tap_and_zip_index integer resource.
 */
package co.syvelix.view.instore.v2

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.view.common.SimpleInfoDialogCallback

private class DialogCallbackProvider(private val fragment: NewInStoreOverviewFragment) : Function0<SimpleInfoDialogCallback>{
    override operator fun invoke(): SimpleInfoDialogCallback = object : SimpleInfoDialogCallback() {
        override fun primaryAction() {
            fragment.nav.tabSwitchSubject
                    .onNext(ZipApp.context.resources.getInteger(R.integer.tab_tap_and_zip_index))
        }
    }

}
