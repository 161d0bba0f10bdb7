/*
 * Holds the latest WebViewRequest in a BehaviorSubject, so new subscribers get the most recent
 * one; the same subject is also exposed typed as an Observable.
 */
package co.syvelix.view.webview

import androidx.lifecycle.ViewModel

import co.syvelix.data.model.webview.WebViewRequest

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

open class WebViewModel : ViewModel() {
    val webViewRequestSubject = BehaviorSubject.create<WebViewRequest>()
    val webViewRequestObservable: Observable<WebViewRequest> = webViewRequestSubject
}
