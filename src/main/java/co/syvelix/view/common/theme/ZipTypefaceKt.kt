@file:JvmName("ZipTypefaceKt")

package co.syvelix.view.common.theme

import android.content.Context
import android.graphics.Typeface

import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat

import co.syvelix.ZipApp

/**
 * Loads the font, falling back to the resource named "<font>_fallback"
 * when the font cannot be loaded.
 */
fun Context.getFontCompat(@FontRes font: Int): Typeface = try {
    ResourcesCompat.getFont(ZipApp.context, font)
} catch (e: Exception) {
    // Failure becomes null; the full "package:font/name" string lets getIdentifier find the
    // fallback without type or package.
    null
} ?: ResourcesCompat.getFont(
    ZipApp.context,
    resources.getIdentifier(
        /* name = */ "${resources.getResourceName(font)}_fallback",
        /* defType = */ null,
        /* defPackage = */ null
    )
)!!
