/*
 * Shows one category row: its name, an image shown only for categories that are not leaves, and a
 * count of books in the current language. A negative category id instead gives a disabled
 * placeholder. Tapping a category that has children posts a ChangeCategory event on the default
 * EventBus. Tapping a leaf starts HomeActivity with the category id and name and finishes the
 * current CategoryActivity. mCategoryId and isLeaf are set in bindViews and read in onClick, so a
 * row must be bound before it is tapped.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoriesLanguagePersistor;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoryLanguage;
import com.evvavik.alqalam.ui.modules.activities.categories.CategoryActivity;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.newline.recycleview.ViewBinder;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

public class RowCategory extends RelativeLayout implements ViewBinder, View.OnClickListener {
    ImageView mImg;
     protected TextView mName;
     protected TextView mBookNum;
    private int mCategoryId;
    boolean isLeaf;


    public RowCategory(Context context, AttributeSet attrs, int defStyleArr) {
        super(context, attrs, defStyleArr);
    }

    public RowCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowCategory(Context context) {
        super(context);
    }

    protected void afterViews() {
        setOnClickListener(this);
    }

    @Override
    public void bindViews(Object obj, int pos) {
        final CategoryLanguage category = (CategoryLanguage)obj;
        // Any id of -1 or less is treated as the empty placeholder; e.g. id 7 shows its name and
        // count, while id -1 shows the no_catogry text centred.
        if(category.getCategoryId() > -1) {
            mCategoryId = category.getCategoryId();
            isLeaf = category.isLeaf();
            if(isLeaf){
                mImg.setVisibility(INVISIBLE);
            }else
                mImg.setVisibility(VISIBLE);
            mName.setText(String.format("%s%s", category.getName(), ""));
            // A recycled placeholder row gets back its gravity, count and taps.
            mName.setGravity(Gravity.TOP | Gravity.START);
            mBookNum.setVisibility(VISIBLE);
            setEnabled(true);
            // The count is read from CategoriesLanguagePersistor on each bind for the currently
            // selected language, and formatted with an English locale so the digits use ASCII
            // whatever the device locale is.
            mBookNum.setText(String.format(Locale.ENGLISH,getContext().getString(R.string.book_num), CategoriesLanguagePersistor.getBooksNumber(mCategoryId, com.evvavik.alqalam.business.Locale.getCurrentSelectedLanguage())));
        } else {
            mName.setText(getContext().getString(R.string.no_catogry));
            mName.setGravity(Gravity.CENTER);
            mBookNum.setVisibility(GONE);
            mImg.setVisibility(View.INVISIBLE);
            setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if(!isLeaf){
            EventBus.getDefault().post(new Events.ChangeCategory(mCategoryId));
        } else {
            // Leaf taps require the row's context to be a CategoryActivity, which is finished
            // after HomeActivity is started.
            CategoryActivity currentActivity = ((CategoryActivity)getContext());
            // REORDER_TO_FRONT brings an existing HomeActivity forward instead of stacking a new
            // one; the SHOW_CATEGORY_LIST action and the extras tell it which category to show.
            getContext().startActivity(new Intent(getContext(),HomeActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    .setAction(HomeActivity.SHOW_CATEGORY_LIST)
                    .putExtra(HomeActivity.EXTRA_CATEGORY_ID,mCategoryId)
                    .putExtra(HomeActivity.EXTRA_CATEGORY_NAME,mName.getText().toString()));
            currentActivity.finish();
        }

    }
}
