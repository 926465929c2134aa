/*
 * Debug logging hook; logDebug discards its argument, so its calls have no effect.
 */
package nice.dualcablecolumn.individualcoaching.ads.util;

public class DebugLog {
    public static void logDebug(String s) {
        // intentionally empty
    }
}
