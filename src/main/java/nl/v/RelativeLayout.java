package nl.v;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform {@link android.widget.RelativeLayout}, under the name the app's layouts and classes use.
 */
public class RelativeLayout extends android.widget.RelativeLayout {

    public RelativeLayout(Context context) {
        super(context);
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
