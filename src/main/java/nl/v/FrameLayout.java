package nl.v;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform {@link android.widget.FrameLayout}, under the name the app's layouts and classes use.
 */
public class FrameLayout extends android.widget.FrameLayout {

    public FrameLayout(Context context) {
        super(context);
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
