/*
 * Caps the invited-friends icon group at three letter icons; IconGroupItemAdapter trims its list
 * to this.
 */
package co.syvelix.view.referfriend.v2.views.home.widget

const val MAXIMUM_ICONS = 3
