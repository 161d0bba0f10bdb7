/*
 * Singleton SelectableCategory that declares no members of its own.
 */
package co.syvelix.data.model.service

object NoCategory : SelectableCategory()
