// Stands in for PageIndicatorView's com.rd.animation.type.AnimationType (how the selected dot moves).
package com.rd.animation.type;

public enum AnimationType {
    /** The selected dot stretches towards the next one, then its tail follows. */
    WORM,
    /** As WORM, with the stretched part drawn at half height. */
    THIN_WORM
}
