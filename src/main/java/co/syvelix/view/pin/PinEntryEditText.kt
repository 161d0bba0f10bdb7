/*
 * An EditText styled for PIN entry that caps input at PIN_LENGTH characters. It reports back
 * presses as events on pinBackPress instead of letting the keyboard handle them.
 */
package co.syvelix.view.pin

import android.content.Context
import android.text.InputFilter
import android.view.KeyEvent
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatEditText
import co.syvelix.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class PinEntryEditText(context: Context) :
    AppCompatEditText(ContextThemeWrapper(context, R.style.WidgetOverlay_Zip_EditText_Pincode)) {

    private val pinBackPressSubject: PublishSubject<Unit> = PublishSubject.create()

    val pinBackPress: Observable<Unit>
        get() = pinBackPressSubject

    init {
        filters = arrayOf(InputFilter.LengthFilter(PIN_LENGTH))
    }

    /**
     * This runs before the IME sees the key, so returning true consumes BACK, while other keys
     * return false as unhandled.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            pinBackPressSubject.onNext(Unit)
            return true
        }
        return false
    }
}
