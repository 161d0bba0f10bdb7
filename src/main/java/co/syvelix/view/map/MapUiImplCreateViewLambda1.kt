/*
 * Consumer that moves the given bottom sheet layout to its halfway state each time it accepts an
 * event.
 */
package co.syvelix.view.map

import co.syvelix.view.common.widgets.BottomSheetLayout
import com.google.android.material.shape.MaterialShapeDrawable
import io.reactivex.functions.Consumer

internal class MapUiImplCreateViewLambda1<T>(
    private val bottomSheetLayout: BottomSheetLayout,
    private val searchBtnForegroundAttr: Int,
    private val roundedTopCornerBackground: MaterialShapeDrawable,
    private val mapUiImpl: MapUiImpl
) : Consumer<Unit> {
    /**
     * The emitted value is ignored; only the arrival of an event matters.
     */
    override fun accept(unit: Unit?) {
        bottomSheetLayout.halfway()
    }
}
