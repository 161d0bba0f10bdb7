/*
 * Holds the field key for version tags, shared across the Contentful models.
 */
@file:JvmName("ContentModelKt")

package co.syvelix.data.model.service.contentful

const val VERSION_TAGS = "versionTags"
