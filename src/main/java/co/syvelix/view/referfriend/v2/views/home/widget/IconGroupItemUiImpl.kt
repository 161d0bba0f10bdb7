/*
 * Builds one 32dp letter icon in code with Anko as soon as it is constructed. It stores the root
 * layout and the text view in its lateinit properties. The adapter creates one per view holder and
 * later sets the letter.
 */
package co.syvelix.view.referfriend.v2.views.home.widget

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.view.common.theme.Caption1
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

class IconGroupItemUiImpl(ui: AnkoContext<ViewGroup>) : IconGroupItemUi {

    /**
     * These are assigned only inside createView, which init calls, so they are set before any
     * holder reads them.
     */
    override lateinit var container: ConstraintLayout
    override lateinit var iconTextView: TextView

    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View {
        return with(ui) {
            constraintLayout {
                id = R.id.searchItemResultContainer
                container = this
                isClickable = false
                // Clips the content to the background drawable's outline, so the square view takes
                // that drawable's shape.
                clipToOutline = true
                elevation = 0F
                // RecyclerView params are used because the view is added straight into the list,
                // giving a fixed 32dp square.
                layoutParams = RecyclerView.LayoutParams(dip(32), dip(32))
                backgroundResource = R.drawable.ic_referral_invite_button_icon_bg
                iconTextView = ankoView(Caption1::textViewFactory, theme = 0) {
                    id = R.id.contactListIconLetter
                    maxLines = 1
                    textColor = ContextCompat.getColor(context, R.color.zipGreyMedium)
                    gravity = Gravity.CENTER
                }.lparams(width = matchConstraint, height = matchConstraint)

                // Stretch the letter over the whole circle so it stays centred
                constraints {
                    iconTextView.connect(SideSideViewId(ALL, parentId))
                }
            }
        }
    }
}
