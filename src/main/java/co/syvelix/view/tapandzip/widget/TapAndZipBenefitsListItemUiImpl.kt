/*
 * Builds one benefit row in code: a ConstraintLayout holding a 32dp icon, a title and a grey
 * subtitle. The constructor calls createView right away, and createView fills the lateinit view
 * fields as it builds the views, so they are set once the constructor returns. A ConstraintSet
 * cloned from the built container then places the icon at the top start, the title to its right
 * level with the icon's top, and the subtitle under the title at the title's width.
 */
package co.syvelix.view.tapandzip.widget

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.view.common.theme.body1
import co.syvelix.view.common.theme.caption1
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.topPadding

class TapAndZipBenefitsListItemUiImpl(ui: AnkoContext<ViewGroup>)
    : TapAndZipBenefitsListItemUi {

    override lateinit var container: ConstraintLayout
    override lateinit var iconIv: ImageView
    override lateinit var titleTv: TextView
    override lateinit var subtitleTv: TextView

    /**
     * This must run during construction, because reading any lateinit field before createView
     * assigns it throws.
     */
    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View {
        return with(ui) {
            constraintLayout {
                // The container is stored first because the constraint set below clones it and
                // applies back to it.
                container = this

                id = R.id.tapAndZipBenefitsItemContainer

                layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)

                iconIv = imageView {
                    id = R.id.tapAndZipBenefitsIconIv
                }.lparams(dip(32), dip(32))

                titleTv = body1 {
                    id = R.id.tapAndZipBenefitsItemTitleTv
                }.lparams(matchConstraint, wrapContent)

                subtitleTv = caption1 {
                    id = R.id.tapAndZipBenefitsItemCaptionTv
                    textColor = ContextCompat.getColor(context, R.color.zipGreyMedium)
                }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT)

                _ConstraintSet().apply {
                    // Cloning copies the children's current layout params, and each child has an
                    // id, so the connect calls can refer to them.
                    clone(container)

                    iconIv.connect(
                        TOPS to parentId,
                        STARTS to parentId margin dip(16)
                    )

                    // The title's width is matchConstraint, so these anchors set it: from 16dp
                    // past the icon's end to 16dp before the parent's end.
                    titleTv.connect(
                        TOPS to iconIv,
                        START to END of iconIv margin dip(16),
                        ENDS to parentId margin dip(16)
                    )

                    subtitleTv.connect(
                        TOP to BOTTOM of titleTv margin dip(3),
                        STARTS to titleTv,
                        ENDS to titleTv
                    )
                }.applyTo(container)

                bottomPadding = dip(12)
                topPadding = dip(12)
            }
        }
    }
}
