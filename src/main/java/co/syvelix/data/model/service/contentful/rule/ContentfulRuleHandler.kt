package co.syvelix.data.model.service.contentful.rule

interface ContentfulRuleHandler<I, out O> {
    val rule: ContentfulRule

    fun handle(input: I): O
}
