/*
 * Resets the AuthManager's cancelFutureApiRequestCount to null, then refreshes each given
 * repository in order.
 */
package co.syvelix.di

import co.syvelix.data.repository.base.IRepository

class RepositoryManager(
    private val am: AuthManager,
    private vararg val repositories: IRepository
) {
    fun refreshRepositories() {
        am.cancelFutureApiRequestCount = null
        repositories.forEach(IRepository::refresh)
    }
}
