package com.evvavik.alqalam.ui.modules.activities.reader.widgets.text;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * The framework's arrow-key movement (so text selection by long press and drag works as usual)
 * that also makes clickable spans, such as footnotes, open on a tap. A tap is a press and release
 * on the same span, shorter than a long press; the selection is left as it is.
 */
public class ArrowKeyMovementMethod extends android.text.method.ArrowKeyMovementMethod {
    private static ArrowKeyMovementMethod sInstance;

    /**
     * The span under the last press, or null.
     */
    private ClickableSpan mPressedSpan;

    public static MovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new ArrowKeyMovementMethod();
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean handled = super.onTouchEvent(widget, buffer, event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mPressedSpan = getSpanAt(widget, buffer, event);
        } else if (action == MotionEvent.ACTION_UP) {
            ClickableSpan pressed = mPressedSpan;
            mPressedSpan = null;
            if (pressed != null && pressed == getSpanAt(widget, buffer, event)
                    && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                pressed.onClick(widget);
                return true;
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mPressedSpan = null;
        }
        return handled;
    }

    /**
     * The clickable span under the touch point, or null when the point is off the text.
     */
    private static ClickableSpan getSpanAt(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null)
            return null;
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        if (y < 0 || y > layout.getHeight())
            return null;
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line))
            return null;
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
