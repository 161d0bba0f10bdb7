/*
 * Action run by a reactive stream that posts a loading indicator message to the navigation model's
 * subject. The message is built with false and tagged with the unlock-account OCR verification
 * type's tag.
 */
package co.syvelix.view.main

import co.syvelix.data.model.pojo.common.LoadingIndicatorMessage
import co.syvelix.view.main.MainActivityDeeplinkHelperImpl.OCRVerificationType
import io.reactivex.functions.Action

internal class OcrUnlockAccountLoadingAction(private val activity: MainActivity) : Action {
    override fun run() {
        activity.navModel.loadingIndicatorSubject.onNext(
            LoadingIndicatorMessage(
                false,
                tag = OCRVerificationType.UNLOCK_ACCOUNT.tag
            )
        )
    }
}
