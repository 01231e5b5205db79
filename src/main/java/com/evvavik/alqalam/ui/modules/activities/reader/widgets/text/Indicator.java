/*
 * Drives a page slider's floating indicator. The constructor registers this object as the slider's
 * listener and hides the indicator bubble and its mark. Each progress change moves the bubble over
 * the thumb, keeps it inside the parent width, moves the mark to the thumb's left edge and reports
 * the current page through showPageIndicator. Touch start shows both views; touch release reports
 * the chosen page through showPage and hides them again. The bubble's layout params are fetched
 * once, then reused and changed in place on every progress change.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.text;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.ui.widgets.ReversedSeekBar;

import nl.v.ImageView;

public class Indicator implements SeekBar.OnSeekBarChangeListener {

    IndicatorInterface mIndicatorInterface;
    /**
     * Cached on the first progress change and changed in place afterwards; each text direction
     * changes only one horizontal margin and copies the other three.
     */
    RelativeLayout.LayoutParams indicatorLayoutParams;
    ReversedSeekBar mSlider;
    LinearLayout mPageIndicator;
    ImageView mPageIndicatorMark;

    public Indicator(IndicatorInterface indicatorInterface, ReversedSeekBar slider
            , ImageView pageIndicatorMark , LinearLayout pageIndicatorView)
    {
        this.mIndicatorInterface = indicatorInterface;
        this.mSlider = slider;
        this.mPageIndicatorMark = pageIndicatorMark;
        this.mPageIndicator = pageIndicatorView;
        slider.setOnSeekBarChangeListener(this);
        // Both views start GONE, so nothing appears until the user touches the slider.
        hideIndicators();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so any change the slider reports, not only a drag, moves the
        // bubble and calls showPageIndicator.
        if(indicatorLayoutParams == null)
            indicatorLayoutParams = (RelativeLayout.LayoutParams)mPageIndicator.getLayoutParams();

        Rect thumbRect = mSlider.getSeekBarThumb().getBounds();
        int location[] = new int[2];
        mSlider.getLocationInWindow(location);
        int margin ;
        // In LTR the bubble is placed by its left margin: a thumb center of 300, a bubble width of
        // 100 and a slider x of 20 give 300 - (50 - 20) = 270.
        if (Locale.isLTR()) {
            margin = thumbRect.centerX() -
                    ((mPageIndicator.getMeasuredWidth()/2) - location[0]);

            // The grandparent's right edge bounds the bubble: with a width of 320, the 270 above
            // becomes 320 - 100 = 220, and a negative margin becomes 0.
            int parentWidth = ((View) mSlider.getParent().getParent()).getRight();

            if (margin < 0) {
                margin = 0;
            } else if (margin + mPageIndicator.getMeasuredWidth() > parentWidth) {
                margin = parentWidth - mPageIndicator.getMeasuredWidth();
            }
            indicatorLayoutParams.setMargins(margin, indicatorLayoutParams.topMargin,
                    indicatorLayoutParams.rightMargin, indicatorLayoutParams.bottomMargin);
        } else {
            int parentWidth = ((View) mSlider.getParent().getParent()).getRight();
            // In RTL the right margin is used, measured back from the parent's right edge: a width
            // of 1080, a thumb center of 300, a bubble width of 100 and a slider x of 20 give 1080
            // - (300 + 50 + 20) = 710.
            margin = parentWidth - (thumbRect.centerX() +
                    (mPageIndicator.getMeasuredWidth()/2 + location[0]));
            if (margin < 0) {
                margin = 0;
            }
            else if(margin + mPageIndicator.getMeasuredWidth() > parentWidth)
            {
                margin = parentWidth - mPageIndicator.getMeasuredWidth();
            }
            indicatorLayoutParams.setMargins(indicatorLayoutParams.leftMargin,
                    indicatorLayoutParams.topMargin,
                    margin,
                    indicatorLayoutParams.bottomMargin);
        }

        mPageIndicator.setLayoutParams(indicatorLayoutParams);
        mPageIndicatorMark.setX(thumbRect.left);
        showPageIndicator((ReversedSeekBar) seekBar);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        showIndicators();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The page is the slider's progress at release, so the last drag position is the one
        // shown.
        int page = getProgress((ReversedSeekBar) seekBar);
        mIndicatorInterface.showPage(page);
        hideIndicators();
    }

    public void setMax(int max)
    {
        mSlider.setMax(max);
    }

    public void updateIndicator(int pageNo)
    {
        setProgress(pageNo);
    }

    private void showIndicators()
    {
        mPageIndicator.setVisibility(View.VISIBLE);
        mPageIndicatorMark.setVisibility(View.VISIBLE);
    }

    private void hideIndicators()
    {
        mPageIndicator.setVisibility(View.GONE);
        mPageIndicatorMark.setVisibility(View.GONE);
    }

    private void showPageIndicator(ReversedSeekBar seekBar)
    {
        int page = getProgress(seekBar);
        mIndicatorInterface.showPageIndicator(page);
    }

    private int getProgress(ReversedSeekBar seekBar)
    {
        return mSlider.getProgress();
    }

    private void setProgress(int progress)
    {
        mSlider.setProgress(progress);
    }

    public interface IndicatorInterface {

        public void showPage(int pageno);

        public void showPageIndicator(int pageNo);
    }
}
