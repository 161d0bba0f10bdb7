package co.syvelix.view.common.widgets.contentful

/**
 * Dimensionless ratio between 0 and 1.
 */
const val MEDIUM_CARD_CONTENT_RATIO = 0.4373
