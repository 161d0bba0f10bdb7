/*
 * Picks a handler by the rule's runtime type. Only ProductDeepLinkRule is supported; any other
 * rule yields null.
 */
package co.syvelix.data.model.service.contentful.rule

class ContentfulRuleHandlerFactory {
    fun getInstance(rule: ContentfulRule): ContentfulRuleHandler<*, *>? =
        when (rule) {
            is ProductDeepLinkRule -> ProductDeepLinkRuleHandler(rule)
            else -> null
        }
}
