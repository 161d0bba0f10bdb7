/*
 * Builds one onboarding pager page as a Material card with the Anko DSL and then fills it with
 * resources chosen for its stage and position. The init block runs createView first, which assigns
 * the lateinit views, and then bind, which reads them; reversing that order would fail on
 * uninitialized properties. All placement rules are set at the end of createView through a
 * ConstraintSet cloned from the constraint layout. The card is the clickable view, and the title
 * text doubles as the tracking value.
 */
package co.syvelix.view.onboarding

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.onboarding.OnboardingStage
import co.syvelix.util.colorAttr
import co.syvelix.util.endPadding
import co.syvelix.util.materialElevation
import co.syvelix.view.common.ShaderGradientDrawable
import co.syvelix.view.common.theme.HeadlineRegular
import co.syvelix.view.common.theme.Title4
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.card.MaterialCardView

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.childrenRecursiveSequence
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sp
import org.jetbrains.anko.space
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.withAlpha

import org.koin.standalone.KoinComponent

@Deprecated("The onboarding flow need re-design")
class OnboardingPagerItemUiImpl(ui: AnkoContext<ViewGroup>, position: Int, val stage: OnboardingStage) :
    OnboardingPagerItemUi, KoinComponent {

    init {
        createView(ui)
        bind(position)
    }

    lateinit var heroIv: ImageView
    lateinit var titleTv: TextView
    lateinit var descriptionTv: TextView
    override lateinit var container: MaterialCardView

    override val clickableView: View get() {
        return container
    }

    /**
     * Read on each access, so it returns whatever string bind put into the title.
     */
    override val trackingValueName: String get() {
        return titleTv.text.toString()
    }

    /**
     * Every lookup goes through resolve, so a resource missing under both names makes the page
     * constructor throw.
     */
    private fun bind(index: Int) {
        // Resource for this page, falling back to the stage-wide carousel resource
        fun resolve(name: String, type: String): Int {
            // getIdentifier returns 0 for an unknown name, which is mapped to null so the elvis
            // tries the fallback. For example, with prefix P and index 0, the hero looks up
            // P_hero_1 and then P_hero_carousel. If both return 0, the !! throws a
            // NullPointerException.
            return ZipApp.context.let {
                "${stage.getResPrefix()}_${name}_${index + 1}".let { term ->
                    it.resources.getIdentifier(term, type, "co.syvelix").let { if (it != 0) it else null }
                } ?: "${stage.getResPrefix()}_${name}_carousel".let { term ->
                    it.resources.getIdentifier(
                        term,
                        type,
                        "co.syvelix"
                    ).let { if (it != 0) it else null }
                }
            }!!
        }

        heroIv.imageResource = resolve("hero", "drawable")
        titleTv.textResource = resolve("title_text", "string")
        descriptionTv.textResource = resolve("description_text", "string")
        // Recolors every TextView found anywhere under the card. resolve runs once per view and
        // yields the same colour each time.
        if (stage == OnboardingStage.MAKE_PURCHASE) {
            container.childrenRecursiveSequence().filterIsInstance<TextView>().forEach {
                it.textColorResource = resolve("text_color", "color")
            }
        }
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        ankoView(
            AnkoMaterialComponents.MATERIAL_CARD_VIEW,
            if (stage == OnboardingStage.MAKE_PURCHASE) R.style.ThemeOverlay_Light else 0
        ) {
            id = R.id.onboardingPageCard
            container = this
            isClickable = true
            isFocusable = true
            // The elevation is given in pixels, so 5 is scaled by density. For example, a density
            // of 2 gives 10 px.
            materialElevation = 5 * context.resources.displayMetrics.density
            ankoView({ _ConstraintLayout(it) }, 0) {
                id = R.id.onboardingPageCl
                heroIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                    id = R.id.onboardingPageHeroIv
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    adjustViewBounds = true
                }.lparams(matchConstraint, wrapContent)
                // An invisible anchor whose bottom is tied to the title's top. Its top marks where
                // the gradient begins.
                val textUpperSpace = space {
                    id = R.id.onboardingPageTextUpperSpace
                }.lparams(ViewGroup.LayoutParams.WRAP_CONTENT, matchConstraint)
                val gradientView = ankoView({ AnkoInternals.initiateView(it, View::class.java) }, 0) {
                    id = R.id.onboardingPageTextBackgroundGradient
                    // Fades the surface colour from fully transparent to opaque down the view,
                    // with alpha 0x00, 0x88, 0xCC and 0xFF at 0, 25, 55 and 100 percent, so the
                    // text sits on a solid surface colour.
                    backgroundDrawable = ShaderGradientDrawable(
                        listOf(0x00, 0x88, 0xCC, 0xFF).map { a ->
                            colorAttr(R.attr.colorSurface) withAlpha a
                        }.toIntArray(),
                        floatArrayOf(0f, .25f, .55f, 1f)
                    )
                }.lparams(matchConstraint, matchConstraint)
                titleTv = ankoView({ Title4.textViewFactory(it) }, 0) {
                    id = R.id.onboardingPageTitleTv
                    textAlignment = View.TEXT_ALIGNMENT_GRAVITY
                    gravity = Gravity.START + Gravity.BOTTOM
                    (22..29).let { i ->
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            this,
                            context.sp(i.first),
                            context.sp(i.last),
                            1,
                            TypedValue.COMPLEX_UNIT_PX
                        )
                    }
                    maxLines = 2
                    context.dip(8).let { endPadding = it }
                }.lparams(matchConstraint, matchConstraint)
                descriptionTv = ankoView({ HeadlineRegular.textViewFactory(it) }, 0) {
                    id = R.id.onboardingPageDescriptionTv
                    textAlignment = View.TEXT_ALIGNMENT_GRAVITY
                    gravity = Gravity.START + Gravity.CENTER_VERTICAL
                    (13..18).let { i ->
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            this,
                            context.sp(i.first),
                            context.sp(i.last),
                            1,
                            TypedValue.COMPLEX_UNIT_PX
                        )
                    }
                    // A single line with auto-size between 13sp and 18sp, so longer descriptions
                    // shrink rather than wrap.
                    setLines(1)
                }.lparams(matchConstraint, matchConstraint)
                val set = _ConstraintSet()
                // Clones the children's current layout params. This must come after every child is
                // added, or the missing views get no constraints.
                set.clone(this)
                with(set) {
                    heroIv.connect(
                        SideSideViewId(TOPS, parentId),
                        SideSideViewId(HORIZONTAL, parentId)
                    )
                    val chainViews = listOf(titleTv, descriptionTv).toTypedArray()
                    // A packed vertical chain of title then description between the parent's top
                    // and bottom. The bias set on the head, the title, positions the whole chain.
                    chain(
                        chainViews.map { it.id }.toIntArray(),
                        SideViewId(TOP, parentId),
                        SideViewId(BOTTOM, parentId),
                        CHAIN_PACKED,
                        null
                    )
                    chainViews.forEach { view ->
                        val horizontal = SideSideViewId(HORIZONTAL, parentId)
                        view.connect(SideSideViewIdMargin(horizontal.sides, horizontal.viewId, view.dip(16)))
                    }
                    val titleId = titleTv.id
                    // The title takes 17% of the parent height. A bias of 0.9 pushes the packed
                    // chain near the bottom, leaving the hero image visible above.
                    constrainPercentHeight(titleId, 0.17f)
                    setVerticalBias(titleId, 0.9f)
                    setMargin(titleId, BOTTOM, dip(2))
                    val descriptionId = descriptionTv.id
                    // 5.5% of the parent height, capped at 34dp on tall cards.
                    constrainPercentHeight(descriptionId, 0.055f)
                    constrainMaxHeight(descriptionId, dip(34))
                    // bottom of the space => top of the title
                    constrainPercentHeight(
                        textUpperSpace.connect(SideSideView(SideSide(BOTTOM, TOP), titleTv)).id,
                        0.1f
                    )
                    // Spans from the top of the anchor space, which is 10% of parent height above
                    // the title, down to the parent bottom at full width, so the fade sits behind
                    // both texts.
                    gradientView.connect(
                        SideSideView(TOPS, textUpperSpace),
                        SideSideViewId(BOTTOMS, parentId),
                        SideSideViewId(HORIZONTAL, parentId)
                    )
                }
                // Nothing set above takes effect until the set is applied to this layout.
                set.applyTo(this)
            }
        }
    }

}
