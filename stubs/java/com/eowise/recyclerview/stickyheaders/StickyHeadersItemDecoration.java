/*
 * STAND-IN written for this project for com.eowise:recyclerview-stickyheaders: the served 0.5.2 is
 * built on the old support-library RecyclerView and cannot decorate an androidx one. Only the
 * members SearchAllContentActivity uses.
 */
package com.eowise.recyclerview.stickyheaders;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the header of each group of rows (rows with the same header id next to each other) above
 * the group's first row; the header of the group at the top of the list sticks to the top until
 * the next group's header pushes it away. Made by {@link StickyHeadersBuilder}.
 */
public class StickyHeadersItemDecoration extends RecyclerView.ItemDecoration {

    private final RecyclerView mRecyclerView;
    @SuppressWarnings("rawtypes")
    private final StickyHeadersAdapter mHeadersAdapter;
    private final boolean mOverlay;
    /**
     * Header views by header id, bound and laid out; emptied when the list's data change.
     */
    private final Map<Long, View> mHeaders = new HashMap<>();

    StickyHeadersItemDecoration(RecyclerView.Adapter<?> adapter, RecyclerView recyclerView,
                                StickyHeadersAdapter<?> headersAdapter, boolean overlay) {
        mRecyclerView = recyclerView;
        mHeadersAdapter = headersAdapter;
        mOverlay = overlay;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reset();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                reset();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                reset();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                reset();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                reset();
            }
        });
    }

    /**
     * Groups and their headers may have changed: rebuild the headers and the room made for them.
     */
    private void reset() {
        mHeaders.clear();
        mRecyclerView.invalidateItemDecorations();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (!mOverlay && position != RecyclerView.NO_POSITION && isFirstOfGroup(position)) {
            outRect.set(0, getHeader(parent, position).getHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        boolean stickyDrawn = false;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            boolean first = isFirstOfGroup(position);
            if (stickyDrawn && !first) {
                continue;
            }
            View header = getHeader(parent, position);
            int top = headerTop(child, header);
            if (!stickyDrawn) {
                // the topmost row's group: its header stays in view, pushed up by the next one
                stickyDrawn = true;
                top = Math.max(top, parent.getPaddingTop());
                View next = nextGroupStart(parent, i + 1);
                if (next != null) {
                    int nextTop = headerTop(next, getHeader(parent, parent.getChildAdapterPosition(next)));
                    top = Math.min(top, nextTop - header.getHeight());
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private int headerTop(View child, View header) {
        int top = child.getTop() + Math.round(child.getTranslationY());
        return mOverlay ? top : top - header.getHeight();
    }

    private View nextGroupStart(RecyclerView parent, int from) {
        for (int i = from; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && isFirstOfGroup(position)) {
                return child;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private boolean isFirstOfGroup(int position) {
        return position == 0 || mHeadersAdapter.getHeaderId(position) != mHeadersAdapter.getHeaderId(position - 1);
    }

    /**
     * The header of the group the row at position belongs to, bound to the group's first row.
     */
    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        long headerId = mHeadersAdapter.getHeaderId(position);
        View header = mHeaders.get(headerId);
        if (header == null) {
            int first = position;
            while (first > 0 && mHeadersAdapter.getHeaderId(first - 1) == headerId) {
                first--;
            }
            RecyclerView.ViewHolder holder = mHeadersAdapter.onCreateViewHolder(parent);
            mHeadersAdapter.onBindViewHolder(holder, first);
            header = holder.itemView;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ViewGroup.LayoutParams params = header.getLayoutParams();
            int heightSpec = params != null && params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            mHeaders.put(headerId, header);
        }
        return header;
    }
}
