package co.syvelix.lib.materialtextappearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.content.res.ResourcesCompat;

/**
 * The text attributes of a TextAppearance style (size, colour, style and font), applied to a
 * TextPaint by spans. A font resource is loaded once, synchronously when TextAppearanceConfig
 * says so, else in the background; until it is there the fallback font is used.
 */
public class TextAppearance {

    private static final int TYPEFACE_SANS = 1;
    private static final int TYPEFACE_SERIF = 2;
    private static final int TYPEFACE_MONOSPACE = 3;

    private static final int[] ATTRS = {
            android.R.attr.textSize,
            android.R.attr.typeface,
            android.R.attr.textStyle,
            android.R.attr.textColor,
            android.R.attr.fontFamily
    };

    public final float textSize;
    @Nullable
    public final ColorStateList textColor;
    public final int textStyle;
    public final int typeface;
    /**
     * The font family as written in the style: a family name, or the file path of a font resource.
     */
    @Nullable
    public final String fontFamily;

    private final int fontFamilyResourceId;
    private boolean fontResolved = false;
    @Nullable
    private Typeface font;

    public TextAppearance(@NonNull Context context, @StyleRes int id) {
        TypedArray a = context.obtainStyledAttributes(id, ATTRS);
        textSize = a.getDimension(0, 0f);
        typeface = a.getInt(1, 0);
        textStyle = a.getInt(2, Typeface.NORMAL);
        textColor = a.getColorStateList(3);
        fontFamilyResourceId = a.getResourceId(4, 0);
        fontFamily = a.getString(4);
        a.recycle();
    }

    /**
     * The font to use while the font resource is not (yet) available: the named family, else the
     * typeface attribute, in the appearance's text style.
     */
    @NonNull
    public Typeface getFallbackFont() {
        if (fontFamily != null && fontFamilyResourceId == 0) {
            return Typeface.create(fontFamily, textStyle);
        }
        Typeface base;
        switch (typeface) {
            case TYPEFACE_SANS:
                base = Typeface.SANS_SERIF;
                break;
            case TYPEFACE_SERIF:
                base = Typeface.SERIF;
                break;
            case TYPEFACE_MONOSPACE:
                base = Typeface.MONOSPACE;
                break;
            default:
                base = Typeface.DEFAULT;
        }
        return Typeface.create(base, textStyle);
    }

    /**
     * The loaded font, or the fallback font while there is none.
     */
    @NonNull
    public Typeface getFont() {
        return font != null ? font : getFallbackFont();
    }

    /**
     * Loads the font resource if there is one and it is not loaded yet; the callback hears the
     * result. Without a font resource the fallback font is the font.
     */
    public void getFontAsync(@NonNull Context context, @NonNull final TextAppearanceFontCallback callback) {
        if (fontResolved || fontFamilyResourceId == 0) {
            fontResolved = true;
            callback.onFontRetrieved(getFont(), true);
            return;
        }
        if (TextAppearanceConfig.shouldLoadFontSynchronously()) {
            try {
                font = ResourcesCompat.getFont(context, fontFamilyResourceId);
            } catch (Exception e) {
                font = null;
            }
            fontResolved = true;
            callback.onFontRetrieved(getFont(), true);
            return;
        }
        try {
            ResourcesCompat.getFont(context, fontFamilyResourceId, new ResourcesCompat.FontCallback() {
                @Override
                public void onFontRetrieved(@NonNull Typeface typeface) {
                    font = Typeface.create(typeface, textStyle);
                    fontResolved = true;
                    callback.onFontRetrieved(font, false);
                }

                @Override
                public void onFontRetrievalFailed(int reason) {
                    fontResolved = true;
                    callback.onFontRetrievalFailed(reason);
                }
            }, new Handler(Looper.getMainLooper()));
        } catch (Exception e) {
            fontResolved = true;
            callback.onFontRetrievalFailed(androidx.core.provider.FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        }
    }

    /**
     * Applies size and font to the paint. If the font is still loading, the fallback is applied
     * now and the font once it arrives.
     */
    public void updateMeasureState(@NonNull Context context, @NonNull final TextPaint textPaint,
                                   @NonNull final TextAppearanceFontCallback callback) {
        updateTextPaintMeasureState(textPaint, getFont());
        getFontAsync(context, new TextAppearanceFontCallback() {
            @Override
            public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
                updateTextPaintMeasureState(textPaint, typeface);
                callback.onFontRetrieved(typeface, fontResolvedSynchronously);
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
                callback.onFontRetrievalFailed(reason);
            }
        });
    }

    /**
     * As updateMeasureState, plus the text colour for the paint's drawable state.
     */
    public void updateDrawState(@NonNull Context context, @NonNull TextPaint textPaint,
                                @NonNull TextAppearanceFontCallback callback) {
        updateMeasureState(context, textPaint, callback);
        if (textColor != null) {
            textPaint.setColor(textColor.getColorForState(textPaint.drawableState, textColor.getDefaultColor()));
        }
    }

    private void updateTextPaintMeasureState(@NonNull TextPaint textPaint, @NonNull Typeface typeface) {
        textPaint.setTypeface(typeface);
        // Styles the font itself lacks are faked on the paint.
        int fake = textStyle & ~typeface.getStyle();
        textPaint.setFakeBoldText((fake & Typeface.BOLD) != 0);
        textPaint.setTextSkewX((fake & Typeface.ITALIC) != 0 ? -0.25f : 0f);
        if (textSize > 0f) {
            textPaint.setTextSize(textSize);
        }
    }
}
