/*
 * Sealed base type for selectable categories; it declares no members itself.
 */
package co.syvelix.data.model.service

sealed class SelectableCategory
