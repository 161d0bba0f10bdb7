/*
 * Shows the onboarding stages from CREATE_ACCOUNT through EXPLORE_ZIP as a RecyclerView checklist,
 * pairing each stage with a state found by comparing it to the active stage. Each view holder
 * delegates to an Anko-built item UI, and binding applies the stage's UI with its state and a flag
 * for the last row. Only the in-progress row gets a click listener, and that listener pushes its
 * stage into the shared subject.
 */
package co.syvelix.view.onboarding

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.data.model.service.onboarding.OnboardingStage
import co.syvelix.util.ZipLogger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.AnkoContext

@Deprecated("The onboarding flow need re-design")
class OnboardingChecklistAdapter(
  private val checklistItemClicks: PublishSubject<OnboardingStage>,
  private val activeStage: OnboardingStage
) : RecyclerView.Adapter<OnboardingChecklistAdapter.OnboardingChecklistItemViewHolder>(),
  ZipLogger {

  private val clickDisposables = CompositeDisposable()

  // Stages before the active one are done, the active one is in progress, the rest are pending
  private val checklistItems: List<Pair<OnboardingStage, ChecklistItemState>> =
    OnboardingStage.values().filter { it in OnboardingStage.CREATE_ACCOUNT..OnboardingStage.EXPLORE_ZIP }
      .map {
        it to when {
          // Enum comparison goes by declaration order, so a stage counts as earlier when it is
          // declared before the active one in OnboardingStage.
          it == activeStage -> ChecklistItemState.PROCESSING
          it < activeStage -> ChecklistItemState.PROCESSED
          else -> ChecklistItemState.TO_BE_PROCESSED
        }
      }

  init {
    setHasStableIds(true)
  }

  override fun getItemCount() = checklistItems.size

  /**
   * Stable ids come from each stage's step, so steps must differ among the listed stages or
   * RecyclerView cannot tell the rows apart.
   */
  override fun getItemId(position: Int) = checklistItems[position].stage.step.toLong()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnboardingChecklistItemViewHolder {
    val ui: OnboardingChecklistItemUI =
      OnboardingChecklistItemUIImpl(AnkoContext.createReusable(parent.context, parent, false))
    return OnboardingChecklistItemViewHolder(ui)
  }

  override fun onBindViewHolder(holder: OnboardingChecklistItemViewHolder, position: Int) {
    val checkItemInfo = checklistItems[position]
    with(holder) { checkItemInfo.stage.applyUI(
      checkItemInfo.checkListItemState,
        checklistItems.lastIndex == position
    ) }

    // Holders are recycled, so other states clear the listener; otherwise a holder once bound as
    // in progress would keep emitting clicks.
    if (checkItemInfo.checkListItemState == ChecklistItemState.PROCESSING) {
      holder.container.setOnClickListener {
          checklistItemClicks.onNext(checkItemInfo.stage)
      }
    } else {
      holder.container.setOnClickListener(null)
    }
  }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        clickDisposables.dispose()
    }

    class OnboardingChecklistItemViewHolder(onboardingChecklistItemUI: OnboardingChecklistItemUI) :
    RecyclerView.ViewHolder(onboardingChecklistItemUI.container),
    OnboardingChecklistItemUI by onboardingChecklistItemUI
}
