/*
 * The contract for anything that can be told to reload its data.
 */
package co.syvelix.data.repository.base

interface IRepository {
    fun refresh()
}
