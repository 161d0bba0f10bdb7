/*
 * Hides the loading indicator by pushing a shouldShow=false message whose tag ties it to the
 * update-details verification flow.
 */
package co.syvelix.view.main

import co.syvelix.data.model.pojo.common.LoadingIndicatorMessage
import co.syvelix.view.main.MainActivityDeeplinkHelperImpl.OCRVerificationType
import io.reactivex.functions.Action

class UpdateDetailsLoadingAction(
    private val activity: MainActivity
) : Action {
    override fun run() {
        activity.navModel.loadingIndicatorSubject.onNext(
            LoadingIndicatorMessage(
                shouldShow = false,
                tag = OCRVerificationType.UPDATE_DETAILS.tag
            )
        )
    }
}
