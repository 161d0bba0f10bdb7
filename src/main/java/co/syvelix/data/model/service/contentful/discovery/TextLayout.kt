/*
 * Three text placement choices: top, bottom, or a default.
 */
package co.syvelix.data.model.service.contentful.discovery

enum class TextLayout {
    TOP,
    BOTTOM,
    DEFAULT
}
