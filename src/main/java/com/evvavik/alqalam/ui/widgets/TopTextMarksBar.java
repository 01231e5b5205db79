/*
 * Horizontal radio group that builds one equally weighted tab per map entry, each labelled with
 * its key in a bold asset font, and reports tab selection through ICallBack. setViews replaces the
 * entries and rebuilds the tabs. Each entry's value picks the button id, and onCheckedChanged maps
 * that id back to showIndex, showMarks or showNotes.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evvavik.alqalam.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class TopTextMarksBar extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    /**
     * Entry values recognised by updateButtons; each one maps to one button id.
     */
    public static int INDEX = 1;
    public static int MARKS = 2;
    public static int NOTS = 3;

    public static final String FONTS_ARIALBD_TTF = "fonts/arialbd.ttf";

    Map<String, Integer> mStrings;
    private ICallBack mCallBacks;

    Typeface mFontTypeFace;

    public TopTextMarksBar(Context context) {
        super(context);
        // LinkedHashMap keeps insertion order, which becomes the tab order.
        mStrings = new LinkedHashMap<String, Integer>();
        init();
    }

    public TopTextMarksBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrings = new LinkedHashMap<String, Integer>();
        init();
    }

    private void init() {
        mFontTypeFace = Typeface.createFromAsset(getResources().getAssets(), FONTS_ARIALBD_TTF);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A weight sum of 1 matches the per-tab weight of 1/size set in updateButtons.
        setWeightSum(1);
        setOnCheckedChangeListener(this);
    }

    public void setViews(Map<String, Integer> strings) {
        mStrings = strings;
        updateButtons();
    }

    private void updateButtons() {
        // A null or empty map leaves the existing tabs in place.
        if (mStrings == null || mStrings.isEmpty())
            return;
        removeAllViews();
             // With three entries, each tab gets weight 1/3 and a width of 0, so the three tabs
             // share the row equally.
             float weight = 1.0f / mStrings.size();
        for (Map.Entry<String, Integer> entry : mStrings.entrySet()) {
            RadioButton button = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.view_radiobutton_tab, null);
            button.setGravity(Gravity.CENTER);
            button.setTypeface(mFontTypeFace);
            // Values are unboxed for the comparison, so a null value throws. Any value other than
            // the three constants keeps the id from the inflated layout.
            if ((entry.getValue() == INDEX))
                button.setId(R.id.index);
            else if ((entry.getValue() == MARKS))
                button.setId(R.id.mark);
            else if ((entry.getValue() == NOTS))
                button.setId(R.id.notes);

            button.setText(entry.getKey());
            addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
        }
        ((RadioButton)getChildAt(getChildCount()-1)).setCompoundDrawables(null,null,null,null);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Nothing is reported until a callback is set, and an id that is not one of the three is
        // ignored.
        if (checkedId == R.id.index) {
            if (mCallBacks != null)
                mCallBacks.showIndex();

        } else if (checkedId == R.id.mark) {
            if (mCallBacks != null)
                mCallBacks.showMarks();

        } else if (checkedId == R.id.notes) {
            if (mCallBacks != null)
                mCallBacks.showNotes();
        }

    }

    public void setmCallBacks(ICallBack callBacks) {
        this.mCallBacks = callBacks;
    }

    public interface ICallBack {
        public void showIndex();

        public void showMarks();

        public void showNotes();
    }
}
