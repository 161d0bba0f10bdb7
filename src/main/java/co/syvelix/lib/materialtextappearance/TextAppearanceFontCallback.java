/*
 * Abstract callback reporting a retrieved Typeface and whether it resolved synchronously, or a
 * failure reason.
 */
package co.syvelix.lib.materialtextappearance;

import android.graphics.Typeface;

public abstract class TextAppearanceFontCallback {
    public abstract void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously);
    public abstract void onFontRetrievalFailed(int reason);
}
