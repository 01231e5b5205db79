/*
 * Implements a search field with a hint overlay and a search icon that becomes a close button
 * while text is present. Gaining focus hides the hint and drops the icon's right alignment; losing
 * focus with blank text brings both back. Each text edit swaps the icons and forwards the text to
 * the optional ISearchListener, while the close button and reset clear the box and report an empty
 * string. afterviews must run once the child fields are set, since it attaches the focus and text
 * listeners.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

public class SearchWidget extends RelativeLayout implements View.OnFocusChangeListener, TextWatcher {
    RelativeLayout mBackView;
    ImageView mSearchIcon, mCloseIcon;
    TextView mHint;
    EditText mSearchBox;
    ISearchListener mISearchListener;

    public SearchWidget(Context context) {
        super(context);
    }

    public SearchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Called by the generated subclass once the child views are bound
    protected void afterviews() {
        // Focus is cleared before the listeners are attached, so this initial change never reaches
        // onFocusChange.
        mSearchBox.clearFocus();
        mSearchBox.setSelected(false);
        mSearchIcon.setFocusable(true);
        mSearchBox.setOnFocusChangeListener(this);
        mSearchBox.addTextChangedListener(this);
    }

    protected void closeClicked() {
        // Setting empty text fires afterTextChanged, which restores the search icon and sends ""
        // to onTextChanged before onCloseClicked is called.
        mSearchBox.setText("");
        mSearchBox.clearFocus();
        if (mISearchListener != null) {
            mISearchListener.onCloseClicked("");
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            mHint.setVisibility(GONE);
            android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mSearchIcon.getLayoutParams();
            try {
                layoutParams.removeRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mBackView.requestLayout();

        } else if (TextUtils.isEmpty(mSearchBox.getText().toString().trim())) {
            mHint.setVisibility(VISIBLE);
            android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mSearchIcon.getLayoutParams();
            layoutParams.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT);
            mBackView.requestLayout();

        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.i("textSearch", "beforeTextChanged:" + s);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.i("textSearch", "onTextChanged:" + s );

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = mSearchBox.getText().toString();
        Log.i("textSearch", "afterTextChanged:" + text);
        if (!TextUtils.isEmpty(text)) {

            mCloseIcon.setVisibility(VISIBLE);
            mSearchIcon.setVisibility(GONE);
        } else {
            mCloseIcon.setVisibility(GONE);
            mSearchIcon.setVisibility(VISIBLE);

        }
        if (mISearchListener != null) {
            mISearchListener.onTextChanged(text);
        }
    }

    public void reset() {
        closeClicked();
    }

    public void setHint(String hint) {
        mHint.setText(hint);
    }


    public void setSearchListener(ISearchListener listener) {
        this.mISearchListener = listener;
    }

    public void requestFocusForEdit() {
        Log.i("search", "requestFocusForEdit");
        // Clearing first means the field goes through a real focus change even if it was already
        // focused, which reruns the layout in onFocusChange.
        mSearchBox.clearFocus();
        mSearchBox.requestFocus();
    }

    public boolean isCloseBtnShown() {
        return mCloseIcon.getVisibility() == VISIBLE;
    }

    public interface ISearchListener {
        void onTextChanged(CharSequence newText);
        void onCloseClicked(CharSequence newText);

    }




}
