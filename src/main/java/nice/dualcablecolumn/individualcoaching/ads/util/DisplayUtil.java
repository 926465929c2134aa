/*
 * Helpers for placing ads on screen: converting density-independent pixels with the system display
 * metrics, and mapping numeric position codes to Gravity flags.
 */
package nice.dualcablecolumn.individualcoaching.ads.util;

import android.content.res.Resources;
import android.view.Gravity;

public class DisplayUtil {

    public static float dpToPx(float dp) {
        // Uses system resources, so no Context is needed; e.g. 50 dp at density 2.0 gives 100 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    // Maps an ad position code to a Gravity value
    public static int toGravity(int position) {
        // Accepts codes 0 to 6 and -1, where -1 gives the same top-left gravity as 2; any other
        // code throws IllegalArgumentException.
        switch (position) {
            case 2:
                return Gravity.TOP | Gravity.LEFT;
            case 3:
                return Gravity.TOP | Gravity.RIGHT;
            case 0:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case 4:
                return Gravity.BOTTOM | Gravity.LEFT;
            case 5:
                return Gravity.BOTTOM | Gravity.RIGHT;
            case 1:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            case 6:
                return Gravity.CENTER;
            case -1:
                return Gravity.TOP | Gravity.LEFT;
            default:
                throw new IllegalArgumentException("Attempted to position ad with invalid ad position.");
        }
    }
}
