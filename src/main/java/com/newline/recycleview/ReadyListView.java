package com.newline.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A ready-made list: a RecyclerView (inside a SwipeRefreshLayout that is off until
 * {@link #enableSwipeToRefresh()}) plus an optional empty view shown over it while the list has
 * no rows. Each row is inflated from {@link #setRowItemResId(int)}; the row's root view must be a
 * {@link ViewBinder}, which is handed the item of its position.
 * <p>
 * Use: set the row layout and the data, then {@link #create()}. {@link #setData(List)} keeps the
 * caller's list, so a caller may change that list and notify {@link #getCycleAdapter()};
 * {@link #addData(List)} copies the items into the list's current data.
 */
public class ReadyListView extends FrameLayout {

    public enum ManagerType {
        GRID,
        LINEAR
    }

    protected RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mEmptyView;
    private List<Object> mData = new ArrayList<>();
    private int mRowItemResId;
    private final CycleAdapter mAdapter = new CycleAdapter();

    public ReadyListView(Context context) {
        super(context);
        init(context);
    }

    public ReadyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReadyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mRecyclerView = new RecyclerView(context);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The layout of one row; its root view implements {@link ViewBinder}. Changing it later makes
     * the list inflate rows of the new layout (the layout id is the row's view type).
     */
    public void setRowItemResId(int rowItemResId) {
        mRowItemResId = rowItemResId;
    }

    /**
     * Shows this list (not a copy) from now on.
     */
    @SuppressWarnings("unchecked")
    public void setData(List<?> data) {
        mData = (List<Object>) data;
    }

    /**
     * Appends the items to the current data.
     */
    public void addData(List<?> data) {
        mData.addAll(data);
    }

    public List<Object> getData() {
        return mData;
    }

    /**
     * Attaches the adapter (and a vertical linear layout manager if none was set) and shows the
     * current data. May be called again after new data was set.
     */
    public void create() {
        if (mRecyclerView.getLayoutManager() == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        if (mRecyclerView.getAdapter() != mAdapter) {
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateEmptyView();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    updateEmptyView();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    updateEmptyView();
                }
            });
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The list's adapter; it exists before {@link #create()}, which attaches it.
     */
    public RecyclerView.Adapter<RecyclerView.ViewHolder> getCycleAdapter() {
        return mAdapter;
    }

    /**
     * Only before {@link #create()}: an attached adapter cannot change this.
     */
    public void setHasStableId(boolean hasStableIds) {
        mAdapter.setHasStableIds(hasStableIds);
    }

    public void enableSwipeToRefresh() {
        mSwipeRefreshLayout.setEnabled(true);
    }

    public void disableSwipeToRefresh() {
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(false);
    }

    public SwipeRefreshLayout getmSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    /**
     * The layout shown over the list while it is created and has no rows; replaces an earlier one.
     */
    public void setEmptyViewRes(int emptyLayoutResId) {
        if (mEmptyView != null) {
            removeView(mEmptyView);
        }
        mEmptyView = LayoutInflater.from(getContext()).inflate(emptyLayoutResId, this, false);
        addView(mEmptyView);
        updateEmptyView();
    }

    /**
     * @param spanCount   columns (or rows) of a GRID; not used by LINEAR
     * @param orientation RecyclerView.VERTICAL (1) or HORIZONTAL (0)
     * @param reverse     lay the rows out from the end
     */
    public void setLayOutManagetType(ManagerType type, int spanCount, int orientation, boolean reverse) {
        if (type == ManagerType.GRID) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount, orientation, reverse));
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), orientation, reverse));
        }
    }

    private void updateEmptyView() {
        if (mEmptyView != null) {
            boolean empty = mRecyclerView.getAdapter() == mAdapter && mAdapter.getItemCount() == 0;
            mEmptyView.setVisibility(empty ? VISIBLE : GONE);
        }
    }

    private class CycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return mRowItemResId;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewBinder) holder.itemView).bindViews(mData.get(position), position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }
}
