package co.syvelix.view.common.widgets

private const val EMPTY_STATE_PROGRESS = 0.14f

private const val HALFWAY_PROGRESS = 0.5f

/**
 * Progress runs from 0 at the bottom to 1 at the top.
 */
private const val BOTTOM_PROGRESS = 0.0f

private const val TOP_PROGRESS = 1.0f

private const val CLICK_ACTION_TIME_DIFFERENCE_THRESHOLD = 400f
