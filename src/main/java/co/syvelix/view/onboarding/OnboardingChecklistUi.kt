/*
 * Declares the views that a checklist screen layout exposes to OnboardingChecklistFragment, as an
 * Anko component built for that fragment, along with an Observable of OnboardingStage values for
 * the checklist items.
 */
package co.syvelix.view.onboarding

import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.data.model.service.onboarding.OnboardingStage
import io.reactivex.Observable
import org.jetbrains.anko.AnkoComponent

@Deprecated("The onboarding flow need re-design")
interface OnboardingChecklistUi : AnkoComponent<OnboardingChecklistFragment> {
    val outerContainer: ConstraintLayout
    val container: ConstraintLayout
    val toolbar: Toolbar
    val segmentedProgressBar: ProgressBar
    val titleTV: TextView
    val copyTV: TextView
    val checkListRV: RecyclerView
    val contentScrollView: NestedScrollView
    /**
     * An RxJava Observable whose emissions each carry an OnboardingStage rather than a view or a
     * position.
     */
    val checklistItemClicks: Observable<OnboardingStage>
}
