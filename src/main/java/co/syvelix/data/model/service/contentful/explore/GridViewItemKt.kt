/*
 * Holds the entry field key the grid tile reads embedded text from.
 */
@file:JvmName("GridViewItemKt")

package co.syvelix.data.model.service.contentful.explore

const val EMBEDDED_TEXT = "embeddedText"
