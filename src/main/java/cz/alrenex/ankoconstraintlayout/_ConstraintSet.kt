package cz.alrenex.ankoconstraintlayout

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/**
 * A ConstraintSet with a small DSL for connecting views. A connection names pairs of sides (the
 * connected view's own side, then the target's side), the target (a view id such as [parentId], or
 * a view) and optionally a margin on the connected view's own side:
 *
 *     view.connect(TOPS of parentId margin dip(16), HORIZONTAL of parentId)
 *     view.connect(TOP to BOTTOM of titleTv with dip(8))
 *     connect(view, SideSideViewIdMargin(STARTS, parentId, dip(16)), SideSideView(SideSide(END, START), icon))
 *
 * Without a margin a connection leaves the margin the set already holds for that side. Views are
 * addressed by id, read when the connection is made; cloning or applying to a layout first gives
 * each of its children without an id a generated one.
 */
open class _ConstraintSet : ConstraintSet() {

    val TOP = ConstraintSet.TOP
    val BOTTOM = ConstraintSet.BOTTOM
    val START = ConstraintSet.START
    val END = ConstraintSet.END

    val PARENT_ID = ConstraintSet.PARENT_ID
    val parentId = ConstraintSet.PARENT_ID

    val CHAIN_SPREAD = ConstraintSet.CHAIN_SPREAD
    val CHAIN_SPREAD_INSIDE = ConstraintSet.CHAIN_SPREAD_INSIDE
    val CHAIN_PACKED = ConstraintSet.CHAIN_PACKED

    override fun clone(constraintLayout: ConstraintLayout) {
        giveChildrenIds(constraintLayout)
        super.clone(constraintLayout)
    }

    override fun applyTo(constraintLayout: ConstraintLayout) {
        giveChildrenIds(constraintLayout)
        super.applyTo(constraintLayout)
    }

    /** The set addresses children by id, so each child without one gets a generated id. */
    private fun giveChildrenIds(constraintLayout: ConstraintLayout) {
        for (i in 0 until constraintLayout.childCount) {
            val child = constraintLayout.getChildAt(i)
            if (child.id == View.NO_ID) child.id = View.generateViewId()
        }
    }

    /** Top to top. */
    val TOPS = SideSide(ConstraintSet.TOP, ConstraintSet.TOP)

    /** Bottom to bottom. */
    val BOTTOMS = SideSide(ConstraintSet.BOTTOM, ConstraintSet.BOTTOM)

    /** Start to start. */
    val STARTS = SideSide(ConstraintSet.START, ConstraintSet.START)

    /** End to end. */
    val ENDS = SideSide(ConstraintSet.END, ConstraintSet.END)

    /** Baseline to baseline. */
    val BASELINES = SideSide(ConstraintSet.BASELINE, ConstraintSet.BASELINE)

    /** Start to start and end to end: centred horizontally on the target. */
    val HORIZONTAL = STARTS + ENDS

    /** Top to top and bottom to bottom: centred vertically on the target. */
    val VERTICAL = TOPS + BOTTOMS

    /** All four sides to the same sides of the target. */
    val ALL = VERTICAL + HORIZONTAL

    /**
     * Pairs of sides: each own side of the connected view goes to the target side at the same
     * position.
     */
    inner class SideSide internal constructor(
        internal val ownSides: IntArray,
        internal val targetSides: IntArray
    ) {
        constructor(side: Int, otherSide: Int) : this(intArrayOf(side), intArrayOf(otherSide))

        internal operator fun plus(other: SideSide): SideSide =
            SideSide(ownSides + other.ownSides, targetSides + other.targetSides)

        infix fun of(viewId: Int): SideSideViewId = SideSideViewId(this, viewId)

        infix fun of(view: View): SideSideView = SideSideView(this, view)

        infix fun to(viewId: Int): SideSideViewId = of(viewId)

        infix fun to(view: View): SideSideView = of(view)
    }

    /**
     * [sides] connected to the view with [viewId]; no margin.
     */
    open inner class SideSideViewId(val sides: SideSide, viewId: Int) {
        private val targetId = viewId

        open val viewId: Int
            get() = targetId

        /** The margin on the connected view's own sides, or null to keep the current one. */
        open val margin: Int?
            get() = null

        open infix fun margin(margin: Int): SideSideViewId = SideSideViewIdMargin(sides, viewId, margin)

        infix fun with(margin: Int): SideSideViewId = margin(margin)
    }

    open inner class SideSideViewIdMargin(sides: SideSide, viewId: Int, override val margin: Int) :
        SideSideViewId(sides, viewId)

    /**
     * [sides] connected to [view]; its id is read when the connection is made.
     */
    open inner class SideSideView(sides: SideSide, val view: View) : SideSideViewId(sides, View.NO_ID) {
        override val viewId: Int
            get() = view.id

        override infix fun margin(margin: Int): SideSideView = SideSideViewMargin(sides, view, margin)
    }

    open inner class SideSideViewMargin(sides: SideSide, view: View, override val margin: Int) :
        SideSideView(sides, view)

    /**
     * One side of the view with [viewId], an end of a [chain] or of [center].
     */
    open inner class SideViewId(val side: Int, viewId: Int) {
        private val targetId = viewId

        open val viewId: Int
            get() = targetId

        open val margin: Int?
            get() = null

        open infix fun margin(margin: Int): SideViewId = SideViewIdMargin(side, viewId, margin)

        infix fun with(margin: Int): SideViewId = margin(margin)
    }

    private inner class SideViewIdMargin(side: Int, viewId: Int, override val margin: Int) :
        SideViewId(side, viewId)

    open inner class SideView(side: Int, val view: View) : SideViewId(side, View.NO_ID) {
        override val viewId: Int
            get() = view.id

        override infix fun margin(margin: Int): SideViewId = SideViewMargin(side, view, margin)
    }

    private inner class SideViewMargin(side: Int, view: View, override val margin: Int) : SideView(side, view)

    /** `TOP to BOTTOM`: the own side, then the target side. */
    infix fun Int.to(otherSide: Int): SideSide = SideSide(this, otherSide)

    infix fun Int.of(viewId: Int): SideViewId = SideViewId(this, viewId)

    infix fun Int.of(view: View): SideView = SideView(this, view)

    /**
     * Makes every connection of [connections] from [view] and returns [view].
     */
    fun <T : View> connect(view: T, vararg connections: SideSideViewId): T {
        val viewId = view.id
        for (connection in connections) {
            val sides = connection.sides
            val targetId = connection.viewId
            val margin = connection.margin
            for (i in sides.ownSides.indices) {
                if (margin == null) {
                    connect(viewId, sides.ownSides[i], targetId, sides.targetSides[i])
                } else {
                    connect(viewId, sides.ownSides[i], targetId, sides.targetSides[i], margin)
                }
            }
        }
        return view
    }

    @JvmName("connectArray")
    fun <T : View> connect(view: T, connections: Array<out SideSideViewId>): T =
        connect(view, *connections)

    @JvmName("connectReceiver")
    fun <T : View> T.connect(vararg connections: SideSideViewId): T =
        this@_ConstraintSet.connect(this, *connections)

    /**
     * Sets the margin on [side] of this view, as setMargin(id, side, margin).
     */
    fun View.setMargin(side: Int, margin: Int) {
        setMargin(id, side, margin)
    }

    /**
     * Runs [init] with the view as receiver, so `view { connect(...) }` connects that view.
     */
    inline operator fun <T : View> T.invoke(init: T.() -> Unit): T {
        init()
        return this
    }

    /**
     * Chains [chainIds] from [start] to [end]: vertically when [start] is a top or bottom side,
     * otherwise horizontally (start/end sides respect RTL). The chain's own connections get no
     * margin except the ones given on [start] and [end]. [style] is one of the CHAIN_ values;
     * [weights] may be null.
     */
    fun chain(chainIds: IntArray, start: SideViewId, end: SideViewId, style: Int, weights: FloatArray?) {
        val firstSide: Int
        val lastSide: Int
        when (start.side) {
            ConstraintSet.TOP, ConstraintSet.BOTTOM -> {
                createVerticalChain(start.viewId, start.side, end.viewId, end.side, chainIds, weights, style)
                firstSide = ConstraintSet.TOP
                lastSide = ConstraintSet.BOTTOM
            }
            ConstraintSet.START, ConstraintSet.END -> {
                createHorizontalChainRtl(start.viewId, start.side, end.viewId, end.side, chainIds, weights, style)
                firstSide = ConstraintSet.START
                lastSide = ConstraintSet.END
            }
            else -> {
                createHorizontalChain(start.viewId, start.side, end.viewId, end.side, chainIds, weights, style)
                firstSide = ConstraintSet.LEFT
                lastSide = ConstraintSet.RIGHT
            }
        }
        start.margin?.let { setMargin(chainIds.first(), firstSide, it) }
        end.margin?.let { setMargin(chainIds.last(), lastSide, it) }
    }

    /**
     * Centres the view between [first] and [second] with [bias] (0.5 is the middle), along the
     * axis of their sides, and returns it.
     */
    fun <T : View> T.center(first: SideViewId, second: SideViewId, bias: Float): T {
        center(
            id,
            first.viewId, first.side, first.margin ?: 0,
            second.viewId, second.side, second.margin ?: 0,
            bias
        )
        return this
    }
}
