/*
 * Renders PDF pages into pairs of small and large thumbnail bitmaps on background tasks and keeps
 * them in a per-page cache held by one process-wide instance. init builds that instance once,
 * reading the page count from the core and the requested box sizes from resources into static
 * fields that ThumbnailsSliderAdapter also reads. getBitmap serves a page from the cache, or
 * renders both scales, caches them and hands the result to the caller's listener. updatePage
 * always re-renders and reports through the listener given to init. Scaled sizes come from the
 * page's original size, fitted into the requested box with its aspect ratio kept.
 */
package com.artifex.mupdfdemo.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.util.SparseArray;

import com.artifex.mupdfdemo.AsyncTask;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.R;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Responsible for async extraction of thumbnails from pdf document.
 * Extracted thumbnails are cached in a hash map by page number.
 */
public class ThumbnailsLoader {

    /**
     * Requested small thumbnail box in pixels, written by initDimensions whenever a loader is
     * constructed and read by ThumbnailsSliderAdapter; being static, the values from the last
     * constructed loader win.
     */
    public static int requestedSingleSmallImageWidth;
    public static int requestedSingleSmallImageHeight;

    public static int requestedSingleLargeImageWidth;
    public static int requestedSingleLargeImageHeight;

    private MuPDFCore mCore;
    /**
     * Original page sizes from the core, kept per page so each size is fetched once and shared by
     * both scales.
     */
    private SparseArray<PointF> mPageSizes;
    private int totalThumbnailsCount;
    /**
     * Only the most recently started getBitmap task; earlier tasks are no longer referenced, so
     * cancelGetBitmapTask reaches just this one.
     */
    private AsyncTask<Void, Thumbnail, Thumbnail> thumbnailsTask;
    private Context context;
    /**
     * Per-page cache, written from background work in getBitmap and from onPostExecute in
     * updatePage.
     */
    private ConcurrentHashMap<Integer, Thumbnail> thumbnailsMapping;
    private OnLoadingListener onLoadingListener;

    private static ThumbnailsLoader singleton;

    /**
     * Creates the shared loader only on the first call; later calls keep the existing one and
     * ignore their context, core and listener, so replacing it takes set.
     */
    public static void init(Context context, MuPDFCore core, OnLoadingListener onLoadingListener) {
        if (singleton == null) {
            singleton = new ThumbnailsLoader(context, core, onLoadingListener);
        }
    }

    public static void set(ThumbnailsLoader loader) {
        singleton = loader;
    }

    /**
     * Returns null until init or set has run.
     */
    public static ThumbnailsLoader get() {
        return singleton;
    }

    /**
     * True once a getBitmap task has rendered the page or updatePage has finished for it; a task
     * still in progress does not count.
     */
    public boolean isBitmapLoaded(int pageNumber) {
        if (thumbnailsMapping.containsKey(pageNumber)) {
           return true;
        }
        return false;
    }

    /**
     * Get thumbnail bitmap regarding index
     *
     * @param pageNumber from bitmap to extract
     */
    public void getBitmap(final int pageNumber, OnLoadingListener onLoadingListener) {
        // The page number also serves as the index echoed back in the Thumbnail.
        getBitmap(pageNumber, pageNumber, onLoadingListener);
    }

    /**
     * Get thumbnail bitmap regarding index
     *
     * @param pageNumber from bitmap to extract
     * @param index associated index, simply to resend in {@link OnLoadingListener#onPageLoaded(Thumbnail)}}
     */
    public void getBitmap(final int pageNumber, final int index, final OnLoadingListener onLoadingListener) {
        thumbnailsTask = new AsyncTask<Void, Thumbnail, Thumbnail>() {
            @Override
            protected Thumbnail doInBackground(Void... voids) {
                Thumbnail singlePage;

                // A page is rendered at both scales once and then reused from the cache for every
                // later request, with the index passed to this one.
                if (thumbnailsMapping.containsKey(pageNumber)) {
                    Thumbnail cached = thumbnailsMapping.get(pageNumber);
                    singlePage = new Thumbnail(pageNumber, index, cached.getScaledBitmap(Thumbnail.Scale.SMALL),
                            cached.getScaledBitmap(Thumbnail.Scale.LARGE), cached.getScaledSize(Thumbnail.Scale.SMALL),
                            cached.getScaledSize(Thumbnail.Scale.LARGE));
                } else {
                    PointF smallScaledDimentions = getPageSize(pageNumber, Thumbnail.Scale.SMALL);
                    PointF largeScaledDimentions = getPageSize(pageNumber, Thumbnail.Scale.LARGE);

                    Bitmap singlePageSmallBitmap = getBitmapAtIndex(pageNumber, smallScaledDimentions);
                    Bitmap singlePageLargeBitmap = getBitmapAtIndex(pageNumber, largeScaledDimentions);

                    singlePage = new Thumbnail(pageNumber, index, singlePageSmallBitmap,
                            singlePageLargeBitmap, smallScaledDimentions, largeScaledDimentions);

                    // A page enters the cache on this path or through updatePage, so later
                    // getBitmap calls skip rendering it.
                    thumbnailsMapping.put(pageNumber, singlePage);
                }
                return singlePage;
            }

            @Override
            protected void onPostExecute(Thumbnail thumbnail) {
                // Uses the listener passed to this request, not the one given to init.
                if (onLoadingListener != null) {
                    onLoadingListener.onPageLoaded(thumbnail);
                }
            }
        };
        thumbnailsTask.execute();
    }

    /**
     * Re-renders the page even when cached. The cache entry is replaced only in onPostExecute, so
     * getBitmap calls made meanwhile still receive the old bitmaps.
     */
    public void updatePage(final int pageNumber) {
        new AsyncTask<Void, Thumbnail, Thumbnail>() {
            @Override
            protected Thumbnail doInBackground(Void... voids) {
                PointF smallScaledDimentions = getPageSize(pageNumber, Thumbnail.Scale.SMALL);
                PointF largeScaledDimentions = getPageSize(pageNumber, Thumbnail.Scale.LARGE);

                Bitmap singlePageSmallBitmap = getBitmapAtIndex(pageNumber, smallScaledDimentions);
                Bitmap singlePageLargeBitmap = getBitmapAtIndex(pageNumber, largeScaledDimentions);

                return new Thumbnail(pageNumber, pageNumber, singlePageSmallBitmap,
                        singlePageLargeBitmap, smallScaledDimentions, largeScaledDimentions);
            }

            @Override
            protected void onPostExecute(Thumbnail thumbnail) {
                thumbnailsMapping.put(pageNumber, thumbnail);
                if (onLoadingListener != null) {
                    onLoadingListener.onPageUpdated(thumbnail);
                }
            }
        }.execute();
    }

    public void cancelGetBitmapTask() {
        if (thumbnailsTask == null || thumbnailsTask.isCancelled()) {
            return;
        }
        // Clearing the reference makes a second call return early; tasks started by updatePage are
        // never tracked here.
        thumbnailsTask.cancel(false);
        thumbnailsTask = null;
    }

    /**
     * Get total thumbnails count (page count for pdf document)
     *
     * @return total number of pdf document thumbnails
     */
    public int getTotalThumbnailsCount() {
        return totalThumbnailsCount;
    }

    /**
     * @param context current context, which extract resources for thumbnails
     * @param core MuPDF Core
     */
    private ThumbnailsLoader(Context context, MuPDFCore core, OnLoadingListener onLoadingListener) {
        mCore = core;
        this.context = context;
        totalThumbnailsCount = core.countPages();
        this.onLoadingListener = onLoadingListener;
        thumbnailsMapping = new ConcurrentHashMap<>();
        mPageSizes = new SparseArray<>();
        // Fills the static requested sizes that getScaledSize and the slider adapter depend on.
        initDimensions();
    }

    private void initDimensions() {
        // getDimension yields pixels as a float; the cast drops the fraction.
        requestedSingleSmallImageWidth = (int) context.getResources().getDimension(R.dimen.thumbnail_width);
        requestedSingleSmallImageHeight = (int) context.getResources().getDimension(R.dimen.thumbnail_height);

        requestedSingleLargeImageWidth = (int) context.getResources().getDimension(R.dimen.thumbnail_large_width);
        requestedSingleLargeImageHeight = (int) context.getResources().getDimension(R.dimen.thumbnail_large_height);
    }

    /**
     * Generate scaled page dimension basing on origin dimension of page
     * and view port dimension of space for thumbnail.
     */
    private PointF getPageSize(int pageNumber, Thumbnail.Scale scale) {
        PointF originPageSize = mPageSizes.get(pageNumber);
        if (originPageSize == null) {
            originPageSize = mCore.getPageSize(pageNumber);
            mPageSizes.put(pageNumber, originPageSize);
        }
        return getScaledSize(originPageSize, scale);
    }

    private PointF getScaledSize(PointF originPageSize, Thumbnail.Scale scale) {
        float maxRatioX = 0;
        float maxRatioY = 0;
        switch (scale) {
            case SMALL:
                maxRatioX = requestedSingleSmallImageWidth / originPageSize.x;
                maxRatioY = requestedSingleSmallImageHeight / originPageSize.y;
                break;
            case LARGE:
                maxRatioX = requestedSingleLargeImageWidth / originPageSize.x;
                maxRatioY = requestedSingleLargeImageHeight / originPageSize.y;
                break;
        }
        // The smaller ratio fits the page inside the box with its aspect ratio kept: a 600 x 800
        // page in a 100 x 150 box gives ratios 0.167 and 0.1875, so the result is 100 x 133.3.
        float maxRatio = Math.min(maxRatioX, maxRatioY);
        return new PointF(originPageSize.x * maxRatio, originPageSize.y * maxRatio);
    }

    private Bitmap getBitmapAtIndex(int pageNumber, PointF scaledSize) {
        // Sizes are truncated, so 133.3 becomes 133; a size that truncates to zero makes
        // createBitmap throw IllegalArgumentException.
        int width = (int) scaledSize.x;
        int height = (int) scaledSize.y;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        MuPDFCore.Cookie cookie = mCore.new Cookie();
        // Clears the new bitmap to transparent only on API levels 11 through 13, before drawing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        // Renders the page at the bitmap's full size on the calling thread, which in getBitmap and
        // updatePage is the background task.
        mCore.drawPage(bitmap, pageNumber, width, height, 0, 0, width, height, cookie);
        return bitmap;
    }

    public Bitmap getBitmapPerPage(int pageNumber) {
        // Fixed 720 x 1180 render on the calling thread, without the fit-to-box scaling and
        // without caching.
        Bitmap bitmap = Bitmap.createBitmap(720, 1180, Bitmap.Config.ARGB_8888);
        MuPDFCore.Cookie cookie = mCore.new Cookie();
        mCore.drawPage(bitmap, pageNumber, 720, 1180, 0, 0, 720, 1180, cookie);
        return bitmap;
    }

    /**
     * Listener used for callback when single page has been loaded
     */
    public interface OnLoadingListener {

        /**
         * Will be called every time when single page is loaded.
         *
         * @param singlePage loaded page
         */
        void onPageLoaded(Thumbnail singlePage);

        /**
         * Called from updatePage's onPostExecute with the re-rendered thumbnail.
         */
        void onPageUpdated(Thumbnail thumbnail);
    }

}
