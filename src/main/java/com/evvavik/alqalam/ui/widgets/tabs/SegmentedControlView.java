/*
 * Draws a segmented selector entirely on its own canvas. onMeasure sizes every segment to the
 * widest label plus padding. onDraw fills the selected segment, strokes the frame and dividers,
 * and writes the labels. onTouchEvent turns a released touch into an entry index. slot() converts
 * between entry index and drawn position, so drawing and hit testing mirror together.
 */
package com.evvavik.alqalam.ui.widgets.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal segments, one per menu entry, in a rounded frame drawn in the indicator colour.
 * The selected segment is filled with that colour. A tap selects a segment and reports its
 * position. In a right-to-left layout the first entry is at the right.
 */
public class SegmentedControlView extends View {

    public interface OnSegmentSelectListener {
        void onSegmentSelect(View segmentedControlView, int position);
    }

    private final List<String> mMenuList = new ArrayList<>();
    /**
     * This is an entry index, starting at 0 and never checked against the list. A value out of
     * range draws no fill and no highlighted label.
     */
    private int mSelectedIndex;
    private int mIndicatorColor = Color.WHITE;
    private OnSegmentSelectListener mOnSegmentSelectListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mFrame = new RectF();
    private final Path mClip = new Path();
    private final float mStroke;
    private final float mCorner;
    private final float mTextPadding;

    public SegmentedControlView(Context context) {
        this(context, null);
    }

    public SegmentedControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentedControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStroke = dp(1);
        mCorner = dp(4);
        mTextPadding = dp(8);
        // Measuring and drawing share this paint, so the measured width matches the drawn text.
        // The size is in sp, so it follows the user's font scale.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setMenuList(List<String> menuList) {
        mMenuList.clear();
        // The entries are copied and the selected index is kept as it is. requestLayout is needed
        // because the width depends on the labels.
        mMenuList.addAll(menuList);
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        invalidate();
    }

    public void setOnSegmentSelectListener(OnSegmentSelectListener listener) {
        mOnSegmentSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String item : mMenuList) {
            widest = Math.max(widest, mPaint.measureText(item));
        }
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // For example, with 3 entries, a widest label of 60 px, padding of 16 px and a stroke of 2
        // px, the width is 3*(60+32)+4 = 280 px plus the view padding. resolveSize lets a smaller
        // exact or at-most spec win, so labels may not fit.
        int width = (int) Math.ceil(mMenuList.size() * (widest + 2 * mTextPadding) + 2 * mStroke)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent + 2 * mTextPadding + 2 * mStroke)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mMenuList.size();
        if (count == 0) {
            return;
        }
        // Insetting by half the stroke keeps the stroke, which is centred on the frame's edge,
        // inside the view.
        float half = mStroke / 2;
        mFrame.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        float segment = mFrame.width() / count;

        // the selected segment, clipped to the rounded frame
        if (mSelectedIndex >= 0 && mSelectedIndex < count) {
            canvas.save();
            mClip.reset();
            mClip.addRoundRect(mFrame, mCorner, mCorner, Path.Direction.CW);
            // Clipping keeps the square fill of an end segment from covering the rounded corners.
            canvas.clipPath(mClip);
            float left = mFrame.left + slot(mSelectedIndex) * segment;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mIndicatorColor);
            canvas.drawRect(left, mFrame.top, left + segment, mFrame.bottom, mPaint);
            canvas.restore();
        }

        // the frame and the lines between segments
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStroke);
        mPaint.setColor(mIndicatorColor);
        canvas.drawRoundRect(mFrame, mCorner, mCorner, mPaint);
        for (int i = 1; i < count; i++) {
            float x = mFrame.left + i * segment;
            canvas.drawLine(x, mFrame.top, x, mFrame.bottom, mPaint);
        }

        // the labels: on the fill in a contrasting colour, elsewhere in the indicator colour
        mPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // This centres the text vertically: with an ascent of -30 and a descent of 8, the baseline
        // sits 11 px below the centre.
        float baseline = mFrame.centerY() - (metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mSelectedIndex ? contrastColor(mIndicatorColor) : mIndicatorColor);
            canvas.drawText(mMenuList.get(i), mFrame.left + (slot(i) + 0.5f) * segment, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = mMenuList.size();
        if (!isEnabled() || count == 0) {
            // Returning false lets a disabled or empty control pass touches on. Otherwise every
            // event, ACTION_DOWN included, is claimed, so ACTION_UP reaches this view.
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float inner = getWidth() - getPaddingLeft() - getPaddingRight();
            // For example, an inner width of 300 with 3 entries gives 100 px per segment, and
            // x-paddingLeft of 250 gives 2. In right-to-left, slot(2) is 0, the first entry. The
            // cast truncates toward zero, so -150 gives -1 and is rejected.
            int touched = (int) ((event.getX() - getPaddingLeft()) / (inner / count));
            if (touched >= 0 && touched < count) {
                int position = slot(touched);
                // The state changes before the listener runs, so the listener reads the new
                // selection. A tap on the already selected segment is reported again.
                setSelectedIndex(position);
                performClick();
                if (mOnSegmentSelectListener != null) {
                    mOnSegmentSelectListener.onSegmentSelect(this, position);
                }
            }
        }
        return true;
    }

    /**
     * Position of an entry among the drawn segments, from the left (the same mapping both ways).
     */
    private int slot(int index) {
        // Applying this twice gives the index back, since size-1-(size-1-i) = i, which is why
        // drawing and touch handling share it.
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL ? mMenuList.size() - 1 - index : index;
    }

    private static int contrastColor(int color) {
        // For example, white gives a luminance of 1.0 and so black text, while 0x3F51B5 gives
        // (0.299*63+0.587*81+0.114*181)/255 ≈ 0.34 and so white text.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
