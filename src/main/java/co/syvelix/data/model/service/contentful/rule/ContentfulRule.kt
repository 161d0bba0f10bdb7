/*
 * Marker type for rules taken from CMS content; it declares no members.
 */
package co.syvelix.data.model.service.contentful.rule

interface ContentfulRule
