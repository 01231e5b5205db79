/*
 * STAND-IN written for this project for Miguel Catalan's MaterialSearchView library (which no
 * registry serves). It keeps the members the PDF viewer's SearchActivity calls:
 * a search bar (back, text field, clear) with query submit / text change listeners and
 * open / closed events. Suggestions and voice search are not part of it.
 */
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A search bar view built in code: a back button, a one-line text field and a clear button sit in
 * a horizontal white bar, and the view stays hidden until showSearch. Each edit goes through
 * onTextChanged, which shows the clear button only for non-empty text and tells the query listener
 * only when the text differs from the last text it heard. Any editor action on the field submits a
 * non-blank query, and the bar closes when no listener is set or the listener returns false.
 * showSearch and closeSearch check mIsSearchOpen first, so a repeated call does nothing and the
 * shown and closed events fire only when the state changes.
 */
public class MaterialSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        /**
         * @return true if the query was handled; false closes the search and empties it
         */
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final EditText mSearchSrcTextView;
    private final ImageButton mEmptyBtn;
    private OnQueryTextListener mOnQueryChangeListener;
    private SearchViewListener mSearchViewListener;
    private boolean mIsSearchOpen;
    private String mOldQueryText;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.WHITE);

        ImageButton back = new ImageButton(context);
        back.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        back.setBackgroundColor(Color.TRANSPARENT);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });

        mSearchSrcTextView = new EditText(context);
        mSearchSrcTextView.setSingleLine(true);
        mSearchSrcTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        mSearchSrcTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchSrcTextView.setBackgroundColor(Color.TRANSPARENT);
        mSearchSrcTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onSubmitQuery();
                return true;
            }
        });
        mSearchSrcTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MaterialSearchView.this.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEmptyBtn = new ImageButton(context);
        mEmptyBtn.setImageResource(androidx.appcompat.R.drawable.abc_ic_clear_material);
        mEmptyBtn.setBackgroundColor(Color.TRANSPARENT);
        mEmptyBtn.setVisibility(GONE);
        mEmptyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchSrcTextView.setText(null);
            }
        });

        bar.addView(back, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        bar.addView(mSearchSrcTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mEmptyBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // closed until showSearch
        setVisibility(GONE);
    }

    public void setHint(CharSequence hint) {
        mSearchSrcTextView.setHint(hint);
    }

    /**
     * Voice search is not part of this stand-in; only false (no voice button) is accepted.
     */
    public void setVoiceSearch(boolean voiceSearch) {
        if (voiceSearch) {
            throw new IllegalArgumentException("voice search is not supported");
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryChangeListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        mSearchViewListener = listener;
    }

    /**
     * Puts the query in the field (the text change listener hears it) and, with submit, submits
     * a non-blank query.
     */
    public void setQuery(CharSequence query, boolean submit) {
        mSearchSrcTextView.setText(query);
        if (query != null) {
            mSearchSrcTextView.setSelection(mSearchSrcTextView.length());
        }
        if (submit && !TextUtils.isEmpty(query)) {
            onSubmitQuery();
        }
    }

    /**
     * Opens the search bar with an empty field that has the focus and the keyboard.
     */
    public void showSearch(boolean animate) {
        if (mIsSearchOpen) {
            return;
        }
        mSearchSrcTextView.setText(null);
        mIsSearchOpen = true;
        setVisibility(VISIBLE);
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f);
        }
        mSearchSrcTextView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchSrcTextView, InputMethodManager.SHOW_IMPLICIT);
        if (mSearchViewListener != null) {
            mSearchViewListener.onSearchViewShown();
        }
    }

    /**
     * Empties and hides the search bar and hides the keyboard.
     */
    public void closeSearch() {
        if (!mIsSearchOpen) {
            return;
        }
        mSearchSrcTextView.setText(null);
        mSearchSrcTextView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchSrcTextView.getWindowToken(), 0);
        mIsSearchOpen = false;
        setVisibility(GONE);
        if (mSearchViewListener != null) {
            mSearchViewListener.onSearchViewClosed();
        }
    }

    private void onTextChanged(CharSequence newText) {
        mEmptyBtn.setVisibility(TextUtils.isEmpty(newText) ? GONE : VISIBLE);
        String text = newText.toString();
        if (!TextUtils.equals(text, mOldQueryText)) {
            // set first: the listener may change the text again
            mOldQueryText = text;
            if (mOnQueryChangeListener != null) {
                mOnQueryChangeListener.onQueryTextChange(text);
            }
        }
    }

    private void onSubmitQuery() {
        CharSequence query = mSearchSrcTextView.getText();
        if (query != null && TextUtils.getTrimmedLength(query) > 0) {
            if (mOnQueryChangeListener == null || !mOnQueryChangeListener.onQueryTextSubmit(query.toString())) {
                closeSearch();
            }
        }
    }
}
