/*
 * Constructs a new SearchRepository per call from two search APIs and a StaticRepository, all
 * resolved from the held module definition.
 */
package co.syvelix.di

import co.syvelix.data.repository.SearchRepository
import co.syvelix.data.repository.StaticRepository
import co.syvelix.data.service.GoogleSearchApi
import co.syvelix.data.service.MerchantSearchApi
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

class SearchRepositoryFactory(private val module: ModuleDefinition) : (ParameterList) -> SearchRepository {
    override fun invoke(parameters: ParameterList): SearchRepository {
        // Positional arguments must follow the constructor order: Google search API, merchant
        // search API, static repository.
        return SearchRepository(
            module.get<GoogleSearchApi>(),
            module.get<MerchantSearchApi>(),
            module.get<StaticRepository>()
        )
    }
}
