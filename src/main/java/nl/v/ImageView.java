package nl.v;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform {@link android.widget.ImageView}, under the name the app's layouts and classes use.
 */
public class ImageView extends android.widget.ImageView {

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
