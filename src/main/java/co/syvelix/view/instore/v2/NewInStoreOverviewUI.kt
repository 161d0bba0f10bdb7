/*
 * Contract for the in-store overview layout that Anko builds for the fragment; it exposes the
 * root, card list, empty-state UI, toolbar, loading indicator and placeholder so callers can
 * update them after createView.
 */
package co.syvelix.view.instore.v2

import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.wang.avi.AVLoadingIndicatorView
import org.jetbrains.anko.AnkoComponent

interface NewInStoreOverviewUI : AnkoComponent<NewInStoreOverviewFragment> {

    val rootLayout: ConstraintLayout
    val cardsRecyclerView: RecyclerView
    val emptyStateViewUI: NewInstoreEmptyStateViewUI
    val toolbar: MaterialToolbar
    val loadingIndicator: AVLoadingIndicatorView
    val placeHolderView: FrameLayout
}
