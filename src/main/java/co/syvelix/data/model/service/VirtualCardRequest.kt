/*
 * Private string constants equal to the jsonVal values of VirtualCardType.
 */
package co.syvelix.data.model.service

private const val JSON_KEY_EML = "ONLINE"
private const val JSON_KEY_MARQETA = "SINGLE_USE"
private const val JSON_KEY_MARQETA_MULTI_USE = "MULTI_USE"
