/*
 * Builds the last onboarding page for one stage: a constraint layout holding a hero image, an
 * auto-sizing description and a finish button, stacked vertically. The constructor calls
 * createView from init, so container, trackingValueName and finishBtn are all assigned before the
 * object is usable, and clickableView just returns finishBtn. Strings and the drawable are looked
 * up by stage-prefixed names, so each stage must supply those resources. Views are added first,
 * then a constraint set cloned from the layout chains them and sets their sizes.
 */
package co.syvelix.view.onboarding

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.widget.TextViewCompat
import co.syvelix.R
import co.syvelix.data.model.service.onboarding.OnboardingStage
import co.syvelix.util.colorAttr
import co.syvelix.util.setIconResource
import co.syvelix.view.common.theme.Headline
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp
import org.koin.standalone.KoinComponent

@Deprecated("The onboarding flow need re-design")
class OnboardingPagerLastItemUiImpl(
    ui: AnkoContext<ViewGroup>,
    val stage: OnboardingStage
) : OnboardingPagerItemUi, KoinComponent {
    override lateinit var container: ConstraintLayout
    override lateinit var trackingValueName: String
    lateinit var finishBtn: View

    override val clickableView: View
        get() = finishBtn

    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        // Stage-specific resources are resolved by name from the stage's prefix
        val trackingValueNameRes = ctx.resources.getIdentifier(
            "${stage.getResPrefix()}_tracking_value_name",
            "string",
            "co.syvelix"
        ).takeIf { it != 0 }!!

        // getIdentifier returns 0 when no resource has that name, so the takeIf and !! above throw
        // a NullPointerException for a stage lacking it.
        trackingValueName = ctx.getString(trackingValueNameRes)

        // Children are added in the order hero, description, button; that order later becomes the
        // chain order from top to bottom.
        ankoView({ _ConstraintLayout(it) }, 0) {
            container = this
            id = R.id.onboardingFinishContainer
            val heroId = ctx.resources.getIdentifier(
                "${stage.getResPrefix()}_hero_finish",
                "drawable",
                "co.syvelix"
            ).takeIf { it != 0 }!!

            // matchConstraint sizes take their real size from the percent constraints applied at
            // the end.
            val heroIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                id = R.id.onboardingFinishHeroIv
                setImageResource(heroId)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            }.lparams(matchConstraint, matchConstraint)

            val descriptionRes = ctx.resources.getIdentifier(
                "${stage.getResPrefix()}_description_text_finish",
                "string",
                "co.syvelix"
            ).takeIf { it != 0 }!!

            val descriptionTv = ankoView({ Headline.textViewFactory(it) }, 0) {
                id = R.id.onboardingFinishDescriptionTv

                textAlignment = View.TEXT_ALIGNMENT_CENTER

                // EXPLORE_ZIP gets larger description text, 16 to 23 sp instead of 15 to 20 sp.
                val sizeRange = if (stage == OnboardingStage.EXPLORE_ZIP) {
                    16..23
                } else {
                    15..20
                }

                // The bounds are already converted to pixels by sp(), so the unit is PX and the
                // step of 1 is one pixel.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    this,
                    sp(sizeRange.first),
                    sp(sizeRange.last),
                    1,
                    TypedValue.COMPLEX_UNIT_PX
                )

                setText(descriptionRes)
            }.lparams(matchConstraint, matchConstraint)

            // MAKE_PURCHASE gets an icon-only 50 by 50 dp button whose 25 dp corner radius is half
            // its side, making it round.
            finishBtn = if (stage == OnboardingStage.MAKE_PURCHASE) {
                ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_FakeImageButton) {
                    id = R.id.onboardingFinishBtn
                    cornerRadius = dip(25)

                    iconTint = ColorStateList.valueOf(
                        ContextCompat.getColor(context, R.color.zipTeal)
                    )
                    ViewCompat.setBackgroundTintList(
                        this,
                        ColorStateList.valueOf(colorAttr(R.attr.colorOnSurface))
                    )
                    setIconResource(R.drawable.ic_account_action)

                }.lparams(dip(50), dip(50))
            } else {
                // Every other stage needs a prefixed button text string, or this lookup throws.
                val btnTextRes = ctx.resources.getIdentifier(
                    "${stage.getResPrefix()}_button_text_finish",
                    "string",
                    "co.syvelix"
                ).takeIf { it != 0 }!!

                ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Outlined) {
                    id = R.id.onboardingFinishBtn
                    cornerRadius = dip(30)

                    setText(btnTextRes)
                }.lparams(matchConstraint, matchConstraint) {
                    // The button fills its constraints but is capped at 140 by 60 dp.
                    matchConstraintMaxWidth = dip(140)
                    matchConstraintMaxHeight = dip(60)
                }
            }

            val constraints = _ConstraintSet()
            // Cloning after the views exist copies the sizes already set through lparams, such as
            // the max width and height above.
            constraints.clone(this)

            // Children are read in insertion order, so the array is hero, description, button.
            val views = children.toList().toTypedArray()

            with(constraints) {
                // A packed chain between the parent's top and bottom keeps the three views
                // together as one vertical block.
                chain(
                    views.map { it.id }.toIntArray(),
                    SideViewId(TOP, parentId),
                    SideViewId(BOTTOM, parentId),
                    CHAIN_PACKED,
                    null
                )
                views.forEach {
                    connect(it, SideSideViewId(HORIZONTAL, parentId))
                }

                // The hero takes 65 percent of the parent's width and 50 percent of its height.
                constrainPercentWidth(heroIv.id, 0.65F)
                constrainPercentHeight(heroIv.id, 0.5F)
                // The hero heads the packed chain, so its bias of 0.4 places the whole block a
                // little above centre.
                setVerticalBias(heroIv.id, 0.4F)

                // The description gets less height, 21 versus 25 percent, when the button is the
                // round icon version.
                constrainPercentHeight(
                    descriptionTv.id,
                    if (stage == OnboardingStage.MAKE_PURCHASE) {
                        0.21F
                    } else {
                        0.25F
                    }
                )
                setMargin(descriptionTv.id, TOP, dip(4))
                setMargin(descriptionTv.id, BOTTOM, dip(4))
                // Nothing in the set reaches the layout until it is applied here, after every edit
                // above.
                applyTo(container)
            }
        }
    }
}
