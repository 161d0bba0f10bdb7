package co.syvelix.data.model.service.contentful.explore

/**
 * Contentful field keys. The searchbar key is all lowercase, unlike the constant name.
 */
const val ANIMATED_TEXT = "animatedText"
const val SEARCH_BAR_TEXT = "searchbarText"
