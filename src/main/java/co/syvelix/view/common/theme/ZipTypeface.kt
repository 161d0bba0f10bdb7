/*
 * Holds four Rubik typefaces, each loaded through getFontCompat from the app context when this
 * object is first accessed, so a failed load surfaces there.
 */
package co.syvelix.view.common.theme

import android.graphics.Typeface

import co.syvelix.R
import co.syvelix.ZipApp

object ZipTypeface {

    val rubikBold: Typeface = ZipApp.context.getFontCompat(R.font.rubik_bold)

    val rubikMedium: Typeface = ZipApp.context.getFontCompat(R.font.rubik_medium)

    val rubikRegular: Typeface = ZipApp.context.getFontCompat(R.font.rubik_regular)

    val rubikLight: Typeface = ZipApp.context.getFontCompat(R.font.rubik_light)
}
