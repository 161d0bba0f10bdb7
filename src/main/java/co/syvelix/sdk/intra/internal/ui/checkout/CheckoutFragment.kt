package co.syvelix.sdk.intra.internal.ui.checkout

/**
 * One duration for the morphing animation, shared by every use in this file.
 */
private const val MORPHING_ANIM_DURATION = 300L
