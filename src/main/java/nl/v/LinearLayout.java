package nl.v;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform {@link android.widget.LinearLayout}, under the name the app's layouts and classes use.
 */
public class LinearLayout extends android.widget.LinearLayout {

    public LinearLayout(Context context) {
        super(context);
    }

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
