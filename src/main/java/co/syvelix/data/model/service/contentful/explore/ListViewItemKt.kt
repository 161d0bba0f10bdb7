/*
 * These are the Contentful field keys that ListViewItem's entry constructor uses for copy text and
 * arrow colors.
 */
@file:JvmName("ListViewItemKt")

package co.syvelix.data.model.service.contentful.explore

const val COPY = "copy"

const val COPY_COLOR = "copyColor"

const val ARROW_COLOR = "arrowColor"

const val ARROW_BACKGROUND_COLOR = "arrowBackgroundColor"

const val ARROW_BORDER_COLOR = "arrowBorderColor"
