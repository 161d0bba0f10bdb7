package co.syvelix.view.instore.v2

import co.syvelix.data.model.pojo.instore.InStoreModel

/**
 * Readable names for the pair's parts: first is the poll flag, second the model.
 */
val Pair<Boolean, InStoreModel>.shouldPoll get() = first

val Pair<Boolean, InStoreModel>.inStoreModel get() = second
