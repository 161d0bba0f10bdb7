/*
 * Koin definition object that returns a newly built ContentfulRuleHandlerFactory on every call,
 * with nothing taken from the registry.
 */
package co.syvelix.di

import co.syvelix.data.model.service.contentful.rule.ContentfulRuleHandlerFactory

import org.koin.core.parameter.ParameterList

internal object ContentfulRuleHandlerFactoryDefinition : (ParameterList) -> ContentfulRuleHandlerFactory {
    override fun invoke(it: ParameterList): ContentfulRuleHandlerFactory {
        return ContentfulRuleHandlerFactory()
    }
}
