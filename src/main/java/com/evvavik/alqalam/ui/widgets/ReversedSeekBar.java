package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.evvavik.alqalam.business.Locale;

/**
 * The reader's page slider. When the current language (Locale.isLTR(); in the reader, the book's)
 * is right-to-left, its progress runs from the right, like the pages of such a book. The mirroring is the
 * platform's own right-to-left layout of a SeekBar, so the thumb's bounds stay in the view's real
 * coordinates, where the page Indicator places its label.
 */
public class ReversedSeekBar extends SeekBar {

    public ReversedSeekBar(Context context) {
        super(context);
    }

    public ReversedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReversedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The direction is taken here, not at inflation: the reader applies the book's language
     * (Locale.setNonPersistedLocale) after its layout is inflated.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setLayoutDirection(Locale.isLTR() ? LAYOUT_DIRECTION_LTR : LAYOUT_DIRECTION_RTL);
    }

    /**
     * The thumb drawable; its bounds give where the thumb is drawn.
     */
    public Drawable getSeekBarThumb() {
        return getThumb();
    }
}
