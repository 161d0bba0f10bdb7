/*
 * Declares an Anko-built bubble that holds one searched URL. Callers store it with saveSearchedUrl
 * or drop it with clearValue. They receive close taps, and taps on the bubble that carry the URL,
 * as Rx observables.
 */
package co.syvelix.view.common.widgets.custom

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import io.reactivex.Observable
import org.jetbrains.anko.AnkoComponent

interface SearchHistoryBubbleUI : AnkoComponent<ViewGroup> {
    val rootLayout: MaterialCardView
    val bubbleText: TextView
    val mainIcon: ImageView
    val closeButton: MaterialButton

    fun closeButtonClicks(): Observable<Unit>
    fun onTextClicks(): Observable<String>
    fun saveSearchedUrl(url: String, animate: Boolean = false)
    fun clearValue()
}
