/*
 * Holds shared Rx streams: a toolbar-elevation flag that starts false and replays its latest
 * value, plus back-navigation events.
 */
package co.syvelix.view.webview.custom

import androidx.lifecycle.ViewModel
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class NativeWebViewModel : ViewModel() {
    val toolbarElevationSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    val navigateBackSubject = PublishSubject.create<Unit>()
}
