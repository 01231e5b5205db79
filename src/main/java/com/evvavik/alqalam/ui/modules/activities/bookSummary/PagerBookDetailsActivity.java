/*
 * Pages through book details, one BookDetailsFragment per id in the "ids" list from the launching
 * intent. preInitialize reads that list and builds the adapter. afterInitialize sets up back
 * navigation, attaches the adapter and selects the page at bookId's position in the list.
 */
package com.evvavik.alqalam.ui.modules.activities.bookSummary;

import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;

import java.util.List;

public class PagerBookDetailsActivity extends BaseActivity {

    protected ViewPager mPager;
    Toolbar mToolbar;
    protected int bookId;
    List<Integer> mBookIds;

    PagerAdapter mAdapter;

    @Override
    protected boolean preInitialize() {
        Locale.checkLocale(getApplicationContext());
        super.preInitialize();
        Log.i("testDetails", "after get:" + System.currentTimeMillis());

        // The "ids" extra must be a serializable List of Integer. The cast is unchecked.
        mBookIds = (List<Integer>)getIntent().getSerializableExtra("ids");
        Log.i("testDetails", "after get:" + System.currentTimeMillis());


        if (mBookIds == null || mBookIds.isEmpty()) finish();

        Log.i("testDetails", "before setAdapter:" + System.currentTimeMillis());
        mAdapter = new PagerAdapter(getSupportFragmentManager(), mBookIds);
        Log.i("testDetails", "after setAdapter:" + System.currentTimeMillis());

        return true;
    }

    @Override
    protected void afterInitialize() {
        super.afterInitialize();
        Log.i("testDetails", "before setpager:" + System.currentTimeMillis());
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The transition override is applied right after finish so it animates this
                // activity's exit.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        mPager.setAdapter(mAdapter);
        // indexOf gives bookId's position in the list, or -1 if it isn't there. ViewPager treats a
        // negative index as 0.
        mPager.setCurrentItem(mBookIds.indexOf(bookId));
        Log.i("testDetails", "end:" + System.currentTimeMillis());

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("testDetails", "end:onResume");

    }


    /**
     * FragmentStatePagerAdapter saves and destroys pages that are far off screen. Each page is
     * rebuilt from its id alone.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        List<Integer> mBookIds;

        public PagerAdapter(FragmentManager fm, List<Integer> bookIds) {
            super(fm);
            this.mBookIds = bookIds;
        }

        @Override
        public Fragment getItem(int i) {
            Log.i("testDetails", "get:" + i);
            // The id travels as a fragment argument, so it survives when the fragment is recreated
            // from saved state.
            BookDetailsFragment f = BookDetailsFragment_.builder().bookId(mBookIds.get(i)).build();
            Log.i("testDetails", "end:" + i);

            return f;
        }

        @Override
        public int getCount() {
            return mBookIds.size();
        }
    }
}
