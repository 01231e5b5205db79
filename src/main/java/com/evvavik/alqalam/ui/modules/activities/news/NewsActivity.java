/*
 * Lists stored news items, filters them by title as the user types in the search widget, and
 * refreshes them from the server on swipe. preInitialize reads the items from NewsPersistor into
 * mNews before afterInitialize configures the list view. mNews holds the full set and mTempNews
 * the subset being shown. A swipe calls NewsApi.updateNews; when an OnNewsUpdated event reaches
 * onEventMainThread, the spinner stops and the list is reloaded from storage.
 */
package com.evvavik.alqalam.ui.modules.activities.news;

import android.text.TextUtils;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.data.api.webServices.news.NewsApi;
import com.evvavik.alqalam.data.persistor.database.models.News;
import com.evvavik.alqalam.data.persistor.database.models.news.NewsPersistor;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;
import com.evvavik.alqalam.ui.widgets.SearchWidget;
import com.newline.recycleview.ReadyListView;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import nl.v.TextView;

public class NewsActivity extends BaseActivity {

    protected ReadyListView list;
    protected SearchWidget mSearch;
    protected TextView mTitle;
    protected ProgressBar mLoading;

    /**
     * Full set of items last read from storage; fetchData replaces it wholesale.
     */
    private List<News> mNews = new LinkedList<>();
    /**
     * Subset handed to the list; it starts as a copy of mNews and search narrows it.
     */
    private List<News> mTempNews = new LinkedList<>();

    @Override
    protected boolean preInitialize() {
        super.preInitialize();
        // Loading here, before afterInitialize, means mTempNews is already filled when it is first
        // added to the list.
        fetchData();
        return true;
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
    }

    @Override
    protected void afterInitialize() {
        super.afterInitialize();
        initSearch();
        mTitle.setText(getString(R.string.news));
        list.enableSwipeToRefresh();
        // Pulling down only starts the server update; onEventMainThread clears the spinner later.
        list.getmSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkUpdate();
            }
        });
        list.setRowItemResId(R.layout.view_news_list_row);
        list.addData(mTempNews);
        list.create();
    }

    protected void backClick() {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    public void onEventMainThread(Events.OnNewsUpdated event) {
        // Guarded because the refresh layout may be absent when the event arrives.
        if (list.getmSwipeRefreshLayout() != null) {
            list.getmSwipeRefreshLayout().setRefreshing(false);
        }
        fetchData();
        list.getData().clear();
        list.addData(mTempNews);
        list.getCycleAdapter().notifyDataSetChanged();
    }

    protected void initSearch() {
        mSearch.setHint(getString(R.string.search_news_hint));
        mSearch.setSearchListener(new SearchWidget.ISearchListener() {
            @Override
            public void onTextChanged(CharSequence txt) {
                // Blank or whitespace-only input keeps the current results and only renotifies the
                // adapter.
                if (!TextUtils.isEmpty(txt.toString().trim())) {
                    mTempNews.clear();
                    Pattern pattern = Pattern.compile(Utils.getRegexForWord(txt + ""));
                    // Example: with three stored items of which one title matches, mTempNews and
                    // the list end up holding that single item.
                    for (News news : mNews) {
                        if (pattern.matcher(news.getTitle()).find()) {
                            mTempNews.add(news);
                        }
                    }
                    list.getData().clear();
                    list.addData(mTempNews);
                }
                list.getCycleAdapter().notifyDataSetChanged();
            }

            @Override
            public void onCloseClicked(CharSequence txt) {
                // Closing the search restores the full mNews set, not mTempNews.
                list.getData().clear();
                list.addData(mNews);
                list.getCycleAdapter().notifyDataSetChanged();
            }
        });
    }

    private void fetchData() {
        // When storage returns null, mTempNews keeps its previous contents.
        if ((mNews = NewsPersistor.getAllNews()) != null) {
            mTempNews.clear();
            mTempNews.addAll(mNews);
        }
    }

    private void checkUpdate() {
        NewsApi.updateNews(NewsActivity.this);
    }
}
