package nl.v;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform {@link android.widget.Button}, under the name the app's layouts and classes use.
 */
public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
