/*
 * Lets list items mark themselves as section headers and supply their heading text.
 */
package co.syvelix.data.model.service

interface HeaderDecoratableListItem {
  var isHeader: Boolean
  var isFirstHeader: Boolean
  val headerText: String
}
