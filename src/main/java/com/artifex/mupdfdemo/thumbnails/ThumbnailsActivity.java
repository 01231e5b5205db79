/*
 * Shows every page, or only the bookmarked pages, as a grid of thumbnails fetched asynchronously
 * from ThumbnailsLoader. The grid's column count comes from screen width and is recalculated by
 * rebuilding the components on configuration changes. The bookmark toggle swaps in a fresh adapter
 * and saves or restores the scroll position. Tapping a thumbnail finishes with
 * RESULT_CODE_THUMBNAIL and the zero-based page index in KEY_SELECTED_PAGE_INDEX.
 */
package com.artifex.mupdfdemo.thumbnails;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.artifex.mupdfdemo.BaseCompatActivity;
import com.artifex.mupdfdemo.R;
import com.artifex.mupdfdemo.ScreenResolution;
import com.artifex.mupdfdemo.database.BookDatabaseManager;

import java.util.List;

public class ThumbnailsActivity extends BaseCompatActivity {
    public static final String KEY_SELECTED_PAGE_INDEX = "chosenPageIndex";
    public static final int REQUEST_CODE_THUMBNAIL = 10;
    public static final int RESULT_CODE_THUMBNAIL = 110;

    private boolean isBookmarkSelected;
    /**
     * First visible grid position in all-pages mode, used to return there after leaving bookmark
     * mode or after a rebuild.
     */
    private int lastPosition;

    /**
     * Page passed in by the caller: the grid starts scrolled to it and its thumbnail gets a
     * border.
     */
    private int chosenPageIndex;

    private GridLayoutManager layoutManager;
    private RecyclerView thumbnailsRecyclerView;
    private ThumbnailsAdapter thumbnailsAdapter;
    private List<Integer> bookmarkPageNumbers;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_thumbnails);

        initSelectedPageIndex();
        initBookmarkPageNumbers();
        initComponents();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The position must be read before initComponents replaces the layout manager; in bookmark
        // mode it is left alone so the all-pages position stays intact.
        if (!isBookmarkSelected) {
            setLastPosition();
        }

        initComponents();

        if (!isBookmarkSelected) {
            scrollToLastPosition();
        }
    }

    private void initBookmarkPageNumbers() {
        // Read once at creation; bookmark changes made later are not reflected in the filtered
        // grid.
        bookmarkPageNumbers = BookDatabaseManager.instance().getBookmarkPageNumbers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_thumbnails, menu);
        setBookmarkItemDrawable(menu.findItem(R.id.action_bookmark));
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bookmark) {
            onToggleBookmark();
            setBookmarkItemDrawable(item);
        }

        return true;
    }

    private void setBookmarkItemDrawable(MenuItem bookmarkItem) {
        bookmarkItem.setIcon(isBookmarkSelected
                ? R.drawable.ic_bookmark_selected
                : R.drawable.ic_bookmark_unselected
        );
    }

    private void onToggleBookmark() {
        isBookmarkSelected = !isBookmarkSelected;

        // Entering bookmark mode remembers where the full grid was; leaving it scrolls back there
        // before the new adapter is set.
        if (isBookmarkSelected) {
            setLastPosition();
        } else {
            scrollToLastPosition();
        }

        updateRecyclerAdapter();
    }

    private void setLastPosition() {
        lastPosition = layoutManager.findFirstVisibleItemPosition();
    }

    private void scrollToLastPosition() {
        layoutManager.scrollToPosition(lastPosition);
    }

    private void initSelectedPageIndex() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // getInt falls back to 0 when the key is missing, so the first page is chosen by
            // default.
            chosenPageIndex = bundle.getInt(KEY_SELECTED_PAGE_INDEX);
        }
    }

    private void initComponents() {
        toolbar = findViewById(R.id.toolbar_pdf);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        thumbnailsRecyclerView = findViewById(R.id.recycler_thumbnails);

        initRecycleComponent();
        updateRecyclerAdapter();
    }

    private void initRecycleComponent() {
        float thumbnailItemWidth = getResources().getDimension(R.dimen.thumbnail_large_width)
                + 2 * getResources().getDimension(R.dimen.thumbnail_large_padding);
        // Integer division of screen width by item width plus padding on both sides. For example,
        // a 1080 px screen with a 300 px item and 10 px padding gives 1080 / 320 = 3 columns.
        int spanCount = ScreenResolution.getScreenSize(this).x / (int) thumbnailItemWidth;

        layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.scrollToPosition(chosenPageIndex);

        thumbnailsRecyclerView.setHasFixedSize(true);
        thumbnailsRecyclerView.setLayoutManager(layoutManager);
    }

    private void updateRecyclerAdapter() {
        // A null list means adapter positions are page numbers; otherwise each position indexes
        // into the bookmark list.
        List<Integer> data = isBookmarkSelected ? bookmarkPageNumbers : null;
        int dataSize = isBookmarkSelected
                ? bookmarkPageNumbers.size()
                : ThumbnailsLoader.get().getTotalThumbnailsCount();

        // A new adapter is built each time, which also resets its animation counter so the items
        // animate again.
        thumbnailsAdapter = new ThumbnailsAdapter(data, dataSize);
        thumbnailsRecyclerView.setAdapter(thumbnailsAdapter);
    }

    private void onPageSelected(int pageIndex) {
        Intent intent = new Intent();
        intent.putExtra(KEY_SELECTED_PAGE_INDEX, pageIndex);

        setResult(RESULT_CODE_THUMBNAIL, intent);
        finish();
    }

    public static Intent getIntent(Context context, int chosenPageIndex) {
        Intent intent = new Intent(context, ThumbnailsActivity.class);
        intent.putExtra(KEY_SELECTED_PAGE_INDEX, chosenPageIndex);

        return intent;
    }

    private class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.ThumbnailViewHolder> implements View.OnClickListener {
        private static final long ANIMATION_DURATION = 350L;
        private List<Integer> pageNumbers;
        private int count;
        /**
         * Highest position already animated in; only positions above it animate, so scrolling back
         * up does not replay the effect.
         */
        public int lastPosition = -1;

        public ThumbnailsAdapter(List<Integer> pageNumbers, int count) {
            this.pageNumbers = pageNumbers;
            this.count = count;
        }

        @NonNull
        @Override
        public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumbnail, parent, false);
            view.setOnClickListener(this);

            return new ThumbnailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
            // Clears the bookmark icon and border left over from a recycled view while the new
            // thumbnail is still loading.
            holder.bookmarkImageView.setVisibility(View.INVISIBLE);
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);

            ThumbnailsLoader.get().getBitmap(
                    pageNumbers == null ? position : pageNumbers.get(position),
                    new ThumbnailsLoader.OnLoadingListener() {
                        @Override
                        public void onPageLoaded(Thumbnail thumbnail) {
                            // A holder rebound to another position since this request keeps its new page.
                            if (holder.getLayoutPosition() != position) {
                                return;
                            }
                            holder.thumbnailImageView.setImageBitmap(thumbnail.getScaledBitmap(Thumbnail.Scale.LARGE));
                            holder.pageNumberTextView.setText(getPageNumber(thumbnail.pageNumber));
                            holder.bookmarkImageView.setVisibility(
                                    BookDatabaseManager.instance().isBookmarkExist(thumbnail.pageNumber)
                                            ? View.VISIBLE : View.INVISIBLE);

                            // The border marks the caller's page only in the all-pages grid.
                            if (!isBookmarkSelected && thumbnail.pageNumber == chosenPageIndex) {
                                holder.itemView.setBackgroundResource(R.drawable.border_thumbnail_large);
                            } else {
                                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                            }

                            setScaleAnimation(holder.itemView, position);
                        }

                        @Override
                        public void onPageUpdated(Thumbnail thumbnail) {

                        }
                    }
            );
        }

        private String getPageNumber(int pageNumber) {
            return String.valueOf(pageNumber + 1);
        }

        @Override
        public int getItemCount() {
            return count;
        }

        private void setScaleAnimation(View view, int position) {
            if (position > lastPosition) {
                // Grows the item from zero to full size around its centre.
                ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(ANIMATION_DURATION);

                view.startAnimation(anim);

                lastPosition = position;
            }
        }

        @Override
        public void onClick(View v) {
            int position = thumbnailsRecyclerView.getChildLayoutPosition(v);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Turns the grid position into a page number, the same way onBindViewHolder does.
            int pageNumber = pageNumbers != null ? pageNumbers.get(position) : position;
            onPageSelected(pageNumber);
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ThumbnailViewHolder holder) {
            super.onViewDetachedFromWindow(holder);

            // Stops any scale animation still running so a reattached view is not left
            // part-scaled.
            holder.clearAnimation();
        }

        public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnailImageView;
            public ImageView bookmarkImageView;
            public TextView pageNumberTextView;

            public ThumbnailViewHolder(View itemView) {
                super(itemView);

                thumbnailImageView = itemView.findViewById(R.id.image_thumbnail);
                bookmarkImageView = itemView.findViewById(R.id.image_bookmark);
                pageNumberTextView = itemView.findViewById(R.id.text_page_number);
            }

            public void clearAnimation() {
                itemView.clearAnimation();
            }
        }
    }
}
