/*
 * Shows a pill-shaped card with a search icon, the domain of one saved network URL and a close
 * button. createView builds it with Anko and fills the lateinit view fields. saveSearchedUrl
 * stores the URL and scales the card in, or clears it when the URL is not http or https.
 * clearValue drops the URL and scales the card out. The tap streams read savedUrl at the moment of
 * the tap. Every show or hide goes through showHide, which cancels the previous AnimatorSet before
 * starting a new one.
 */
package co.syvelix.view.common.widgets.custom

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Interpolator
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import co.syvelix.R
import co.syvelix.util.domainName
import co.syvelix.util.setIconResource
import co.syvelix.util.throttle
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.jakewharton.rxbinding3.view.clicks
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import io.reactivex.Observable
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine

/**
 * The view is built and hidden in the constructor, so every member can be used right after
 * construction.
 */
class SearchHistoryBubbleUIImpl(val ui: AnkoContext<ViewGroup>) : SearchHistoryBubbleUI {
    /**
     * Holds the latest show or hide animation, so the next call can cancel it and two animations
     * don't drive the same properties at once.
     */
    private var currentAnimation: AnimatorSet? = null

    init {
        // Must run first: it assigns the lateinit views that showHide reads, and swapping the two
        // calls would throw UninitializedPropertyAccessException.
        createView(ui)
        // The bubble starts hidden, through the default 200 ms scale-out.
        showHide(false)
    }

    override lateinit var rootLayout: MaterialCardView
    override lateinit var bubbleText: TextView
    override lateinit var closeButton: MaterialButton
    override lateinit var mainIcon: ImageView

    override fun closeButtonClicks(): Observable<Unit> {
        // clearValue runs inside the stream, so a close tap hides the bubble only while something
        // is subscribed, and runs once per subscriber.
        return closeButton.clicks().throttle()
            .doOnNext {
                clearValue()
            }
    }

    override fun onTextClicks(): Observable<String> {
        return rootLayout.clicks().throttle()
            .switchMap {
                savedUrl?.let { url ->
                    Observable.just(url)
                } ?: run {
                    Observable.empty()
                }
            }
    }

    private fun updateLabel(url: String?) {
        // A null URL clears the label; otherwise the label shows url.domainName, not the full URL.
        bubbleText.text = url?.domainName
    }

    /**
     * Set by saveSearchedUrl, nulled by clearValue, read by onTextClicks.
     */
    private var savedUrl: String? = null
    override fun saveSearchedUrl(url: String, animate: Boolean) {
        // The label and savedUrl are set before the check below, so a rejected URL leaves its text
        // in the hidden label while clearValue resets savedUrl to null.
        this.updateLabel(url)
        this.savedUrl = url
        // Only http or https URLs show the bubble; for example "about:blank" goes to clearValue
        // and hides it.
        if (url.isNotBlank() && URLUtil.isNetworkUrl(url)) {
            // With animate false, 0 ms makes the card appear without a visible scale-up.
            showHide(true, if (animate) 200L else 0L)
        } else {
            clearValue()
        }
    }

    override fun clearValue() {
        savedUrl = null
        showHide(show = false)
    }

    private fun showHide(
        show: Boolean,
        duration: Long = 200L,
        interpolator: Interpolator = AccelerateInterpolator()
    ) {
        val hide = !show
        // Cancelling an unfinished hide also runs its end callback, which sets INVISIBLE; doing
        // that before the VISIBLE line below keeps a show from being undone.
        currentAnimation?.cancel()
        if (show) {
            rootLayout.visibility = View.VISIBLE
        }
        val scaleViewAnimation = AnimatorSet().also { currentAnimation = it }
        // Each run starts from a fixed value (1 to hide, 0 to show), not the current scale, so
        // reversing midway first jumps to that value.
        val scaleX = ObjectAnimator.ofFloat(
            rootLayout,
            "scaleX",
            if (hide) 1F else 0F,
            if (hide) 0F else 1F
        )
        val scaleY = ObjectAnimator.ofFloat(
            rootLayout,
            "scaleY",
            if (hide) 1F else 0F,
            if (hide) 0F else 1F
        )

        // The icon and close button fade along with the scale, but the label does not.
        val iconAlpha = ObjectAnimator
            .ofFloat(mainIcon, "alpha", if (hide) 1F else 0F, if (hide) 0F else 1F)

        val labelAlpha = ObjectAnimator
            .ofFloat(closeButton, "alpha", if (hide) 1F else 0F, if (hide) 0F else 1F)

        scaleViewAnimation.duration = duration
        scaleViewAnimation.interpolator = interpolator
        scaleViewAnimation.playTogether(
            scaleX,
            scaleY,
            iconAlpha,
            labelAlpha
        )
        scaleViewAnimation.start()
        // The listener is added after start(), so only the end callback does any work.
        scaleViewAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) = Unit
            override fun onAnimationEnd(animator: Animator) {
                if (hide) {
                    // INVISIBLE rather than GONE keeps the card's space in its parent after it
                    // hides.
                    rootLayout.visibility = View.INVISIBLE
                }
            }

            override fun onAnimationCancel(animator: Animator) = Unit

            override fun onAnimationStart(animator: Animator) = Unit
        })
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {

        // Both are pixel sizes from dimens; the height also sets the corner radius.
        val width = ctx.dimen(R.dimen.shop_bubble_width)
        val heightBubble = ctx.dimen(R.dimen.shop_bubble_height)

        ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, 0) {
            id = R.id.bubbleCardContainer
            rootLayout = this
            layoutParams = ConstraintLayout
                .LayoutParams(width, heightBubble)
            setPadding(0, 0, 0, 0)
            // Half the height rounds the ends into a pill; for example, 40 px high gives a 20 px
            // radius.
            radius = heightBubble / 2f
            elevation = 4.0f
            strokeColor =
                ContextCompat.getColor(
                    context,
                    R.color.bubble_border_color
                )
            strokeWidth = dip(1)
            // This inner ConstraintLayout fills the card and places its three children through the
            // constraint set below.
            ankoView({ _ConstraintLayout(it) }, 0) {
                layoutParams = ConstraintLayout
                    .LayoutParams(matchParent, matchParent)
                // With a matchConstraint width, the label takes only the space left between the
                // icon and the close button.
                ankoView({ Body1.textViewFactory(it) }, 0) {
                    // Each child needs an id because ConstraintSet links views by id.
                    id = R.id.bubbleTextView
                    bubbleText = this
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    singleLine = true
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(0, 0, 0, 0)
                }.lparams(matchConstraint, matchParent)

                ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                    id = R.id.bubbleHintIcon
                    mainIcon = this
                    val drawable = AppCompatResources
                        .getDrawable(context, R.drawable.ic_search_web_icon)!!
                    setImageDrawable(drawable)
                    ImageViewCompat.setImageTintList(
                        this,
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.zipGreyMedium))
                    )
                }.lparams(dip(16), dip(16))

                ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_FakeImageButton) {
                    id = R.id.bubbleCloseButton
                    closeButton = this
                    iconTint = AppCompatResources.getColorStateList(
                        context,
                        R.color.zipLightGrey
                    )
                    setIconResource(R.drawable.ic_bubble_close)
                }.lparams(dip(32), dip(32))

                // Icon on the start, close button on the end, label in between
                val set = _ConstraintSet()
                // clone copies the current children's layout params, so the connections below are
                // added on top of the lparams already given.
                set.clone(this)
                set.apply {
                    connect(
                        mainIcon,
                        STARTS of parentId margin dip(8),
                        VERTICAL of parentId
                    )
                    connect(
                        closeButton,
                        ENDS of parentId margin dip(8),
                        VERTICAL of parentId
                    )
                    connect(
                        bubbleText,
                        START to END of mainIcon margin dip(8),
                        END to START of closeButton margin dip(2),
                        VERTICAL of mainIcon
                    )
                }
                // Applies the connections once all three children have been added to this layout.
                set.applyTo(this)
            }
        }
    }
}
