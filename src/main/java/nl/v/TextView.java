package nl.v;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * The platform {@link android.widget.TextView} with a font loaded from the app's assets and a
 * listener for selection changes (the reader's text selection follows it).
 */
public class TextView extends android.widget.TextView {

    /**
     * Told each time the selection (or the cursor) of this view moves.
     */
    public interface ISelectionChanged {
        void onSelectionChanged(int selStart, int selEnd);
    }

    private ISelectionChanged mOnSelectionChanged;

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the typeface from assets/fonts/, the folder every font path of the app is relative to
     * (FontHelper.Type file names such as "ar/Dubai-Regular.ttf").
     */
    public void setCustomFont(String fontFile) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFile));
    }

    /**
     * null removes the listener.
     */
    public void setOnSelectionChanged(ISelectionChanged onSelectionChanged) {
        mOnSelectionChanged = onSelectionChanged;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Called from the super constructor too, before this class's fields are set.
        if (mOnSelectionChanged != null) {
            mOnSelectionChanged.onSelectionChanged(selStart, selEnd);
        }
    }
}
