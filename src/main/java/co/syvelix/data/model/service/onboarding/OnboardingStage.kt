/*
 * Orders the onboarding steps and derives each one's number, progress, icon, tracking name and
 * resource prefix; Int.get picks a stage's entry from a text-array resource.
 */
package co.syvelix.data.model.service.onboarding

import androidx.annotation.ArrayRes
import androidx.annotation.DrawableRes
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.util.UnexpectedTypeException

enum class OnboardingStage(val brazeKey: String?) {
    CREATE_ACCOUNT(null),
    ADD_PAYMENT_METHOD(null),
    MAKE_PURCHASE(brazeKey = "charge_created"),
    SETUP_SCHEDULE(brazeKey = "schedule_updated"),
    EXPLORE_ZIP(brazeKey = "explore_zip"),
    COMPLETED(null);

    /**
     * Ordinals 2..4 are MAKE_PURCHASE, SETUP_SCHEDULE and EXPLORE_ZIP.
     */
    fun isActiveStage() = ordinal in 2..4

    val step: Int
        get() = ordinal + 1

    /**
     * Scales the ordinal to 0..1000 over the last index: MAKE_PURCHASE gives 2*1000/5 = 400, and
     * COMPLETED gives 1000.
     */
    val progress: Int
        get() = ((ordinal.toFloat() * 1000) / (values().size - 1)).toInt()

    @DrawableRes
    fun getIconRes(): Int? = when (this) {
        MAKE_PURCHASE -> R.drawable.ic_onboarding_checklist_bag
        SETUP_SCHEDULE -> R.drawable.ic_onboarding_checklist_calendar
        EXPLORE_ZIP -> R.drawable.ic_onboarding_checklist_savings
        else -> null
    }

    fun getTrackingName(): String? = brazeKey

    /**
     * Only MAKE_PURCHASE and EXPLORE_ZIP have a prefix; any other stage throws
     * UnexpectedTypeException.
     */
    fun getResPrefix(): String = when (this) {
        MAKE_PURCHASE -> "onboarding_mp"
        EXPLORE_ZIP -> "onboarding_ez"
        else -> throw UnexpectedTypeException(this)
    }
}

// A three-entry array holds only the active stages, so it is indexed from the first of them.
fun @receiver:ArrayRes Int.get(stage: OnboardingStage): CharSequence {
    val array = ZipApp.context.resources.getTextArray(this)
    // For any other array size the index equals the ordinal; with three entries, SETUP_SCHEDULE
    // (step 4) maps to index 1.
    val index = stage.step - if (array.size != 3) 1 else 3
    return array[index]
}
