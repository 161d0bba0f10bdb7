/*
 * Supplies three default benefit items, each a title and subtitle taken from string resources. The
 * list is built once, when this file's class first loads, so ZipApp.context must be set by then
 * and the text stays fixed afterwards.
 */
@file:JvmName("TapAndZipContentModelKt")

package co.syvelix.data.model.pojo.tapandzip

import co.syvelix.R
import co.syvelix.ZipApp

val defaultMoreInfoItemsList: List<TapAndZipInitialBenefitsItemContentModel> = listOf(
    TapAndZipInitialBenefitsItemContentModel(
        ZipApp.context.getString(R.string.tap_and_zip_benefit_title_1),
        ZipApp.context.getString(R.string.tap_and_zip_benefit_subtitle_1)
    ),
    TapAndZipInitialBenefitsItemContentModel(
        ZipApp.context.getString(R.string.tap_and_zip_benefit_title_2),
        ZipApp.context.getString(R.string.tap_and_zip_benefit_subtitle_2)
    ),
    TapAndZipInitialBenefitsItemContentModel(
        ZipApp.context.getString(R.string.tap_and_zip_benefit_title_3),
        ZipApp.context.getString(R.string.tap_and_zip_benefit_subtitle_3)
    ),
)
