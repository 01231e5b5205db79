package my.smart.reader.helpers;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells a tablet from a phone by the screen size class.
 */
public class Tablet {

    /**
     * True for large and extra-large screens (about 7 inches and up).
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
