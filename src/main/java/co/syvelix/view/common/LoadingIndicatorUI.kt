package co.syvelix.view.common

import android.app.Dialog
import androidx.fragment.app.Fragment
import com.wang.avi.AVLoadingIndicatorView
import org.jetbrains.anko.AnkoComponent

/**
 * The loading indicator U.I view
 *
 * C - The fragment that the Loading indicator exists in
 */
interface LoadingIndicatorUI<C : Fragment> : AnkoComponent<C> {
    /**
     * A reference to the dialog holding the loading indicator
     */
    var dialogRef: Dialog
    /**
     * A reference to the loading indicator view
     */
    val loadingIndicator: AVLoadingIndicatorView
}
