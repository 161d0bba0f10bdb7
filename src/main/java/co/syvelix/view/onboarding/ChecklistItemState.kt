/*
 * Three progress states for a checklist item: processed, processing, pending.
 */
package co.syvelix.view.onboarding

@Deprecated("The onboarding flow need re-design")
enum class ChecklistItemState {
    PROCESSED, PROCESSING, TO_BE_PROCESSED
}
