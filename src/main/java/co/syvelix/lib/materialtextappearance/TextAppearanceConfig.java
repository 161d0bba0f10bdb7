package co.syvelix.lib.materialtextappearance;

public class TextAppearanceConfig {
    /**
     * Process-wide flag that stays false until setShouldLoadFontSynchronously is called.
     */
    private static boolean shouldLoadFontSynchronously = false;

    /**
     * Configures the library to try to load fonts synchronously.
     */
    public static void setShouldLoadFontSynchronously(boolean loadSynchronously) {
        shouldLoadFontSynchronously = loadSynchronously;
    }

    public static boolean shouldLoadFontSynchronously() {
        return shouldLoadFontSynchronously;
    }
}
