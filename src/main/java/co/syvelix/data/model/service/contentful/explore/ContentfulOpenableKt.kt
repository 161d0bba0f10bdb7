/*
 * Parses the open-type text fields of a Contentful entry into OpenType by matching enum names
 * case-insensitively.
 */
@file:JvmName("ContentfulOpenableKt")

package co.syvelix.data.model.service.contentful.explore

import com.contentful.java.cda.CDAEntry

/**
 * Absent or unrecognised text both give OpenType.Unknown.
 */
val CDAEntry.openType: OpenType
    get() = getField<String>(
        OPEN_TYPE
    )?.let { openTypeField ->
        OpenType.values().find { it.name.equals(openTypeField, true) }
    } ?: OpenType.Unknown

/**
 * Unlike openType, this gives null when the field is absent or unrecognised, so having no override
 * stays distinct from Unknown.
 */
val CDAEntry.overridingOpenType: OpenType?
    get() = getField<String>(OVERRIDE_OPEN_TYPE)?.let { overridingOpenTypeField ->
        OpenType.values().find { it.name.equals(overridingOpenTypeField, true) }
    }

val CDAEntry.buttonOpenType: OpenType
    get() = getField<String>(BUTTON_OPEN_TYPE)?.let { openTypeField ->
        OpenType.values().find { it.name.equals(openTypeField, true) }
    } ?: OpenType.Unknown
