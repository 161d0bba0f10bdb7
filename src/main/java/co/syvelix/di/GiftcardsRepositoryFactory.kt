/*
 * Creates a new GiftcardsRepository per call, wired to the GiftcardsOrderApi resolved from the
 * held module definition; the parameter list is ignored.
 */
package co.syvelix.di

import co.syvelix.data.repository.GiftcardsRepository
import co.syvelix.view.giftcards.GiftcardsOrderApi
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

class GiftcardsRepositoryFactory(private val module: ModuleDefinition) : (ParameterList) -> GiftcardsRepository {
    override fun invoke(parameters: ParameterList): GiftcardsRepository {
        return GiftcardsRepository(module.get<GiftcardsOrderApi>())
    }
}
