/*
 * Draws a strip of spaced page thumbnails for a slider and converts between a finger's x position
 * and a page number. The constructor needs ThumbnailsLoader already initialized: it reads the page
 * count and small thumbnail size from it, measures the screen, works out how many slots fit and
 * where the slider's travel starts and ends, then builds the strip. Each slot is filled
 * asynchronously as the loader delivers its page, so the strip bitmap starts blank and fills in
 * later. Touch moves map to a page through getAppropriateImageIndex, the marker position for a
 * page comes from getXPosition, and both are mirrored for right-to-left languages.
 */
package com.artifex.mupdfdemo.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.artifex.mupdfdemo.R;
import com.artifex.mupdfdemo.ScreenResolution;
import com.artifex.mupdfdemo.managers.LanguageManager;

/**
 * Builds the strip bitmap of pdf document thumbnails and maps slider touch positions to pages.
 */
public class ThumbnailsSliderAdapter implements View.OnTouchListener {

    /**
     * Static, so every adapter shares the values set by the latest constructor.
     */
    private static float SINGLE_IMAGE_WIDTH;
    private static float SINGLE_IMAGE_HEIGHT;

    private static float LEFT_IMAGE_MARGIN;
    private static float SCREEN_MARGIN;

    private int totalThumbnailsCount;
    /**
     * -1 means no page chosen yet, so the first setCurrentPageIndex call always loads.
     */
    private int currentPageIndex = -1;

    private Bitmap entireThumbnailsBitmap;

    private Context mContext;
    private OnChangeThumbnailListener mOnChangeThumbnailListener;

    private int visibleThumbnailsCount;

    /**
     * Slider travel limits in screen x: leftEdge is where the centered strip starts and rightEdge
     * is where its last slot starts.
     */
    private float leftEdge;
    private float rightEdge;

    private int screenWidth;
    private int screenHeight;

    public ThumbnailsSliderAdapter(Context context, OnChangeThumbnailListener onChangeThumbnailListener) {
        mContext = context;
        mOnChangeThumbnailListener = onChangeThumbnailListener;
        // ThumbnailsLoader.get() returns null before init, which makes this throw
        // NullPointerException.
        totalThumbnailsCount = ThumbnailsLoader.get().getTotalThumbnailsCount();
        // Order matters: the slot count needs the thumbnail sizes and screen width, the edges need
        // the slot count, and the strip needs both.
        initThumbnailDimentions();
        initScreenSize();
        initVisibleThumbnailsCount();
        initEdges();
        generateThumbnailsBitmap();
    }

    private void initScreenSize() {
        Point screenSize = ScreenResolution.getScreenSize(mContext);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
    }

    private void initThumbnailDimentions() {
        SINGLE_IMAGE_WIDTH = ThumbnailsLoader.requestedSingleSmallImageWidth;
        SINGLE_IMAGE_HEIGHT = ThumbnailsLoader.requestedSingleSmallImageHeight;

        LEFT_IMAGE_MARGIN = (int) mContext.getResources().getDimension(R.dimen.thumbnail_left_margin);
        SCREEN_MARGIN = (int) mContext.getResources().getDimension(R.dimen.thumbnail_screen_margin);
    }

    private void initVisibleThumbnailsCount() {
        float singleThumbnailWidthWithMargin = SINGLE_IMAGE_WIDTH + LEFT_IMAGE_MARGIN;
        // Counts slots of width plus margin between the screen margins, e.g. (1080 - 2 * 20) / (60
        // + 10) = 14.86, truncated to 14, then capped at the page count. A count of zero makes the
        // integer divisions in getAppropriateThumbnailIndexForVisibleImage throw
        // ArithmeticException.
        int imageCount = (int) ((screenWidth - (SCREEN_MARGIN * 2)) / singleThumbnailWidthWithMargin);
        visibleThumbnailsCount = imageCount > totalThumbnailsCount ? totalThumbnailsCount : imageCount;
    }

    private void initEdges() {
        // With 14 slots of 70 on a 1080 screen the strip is 980 wide, so leftEdge is 50 and
        // rightEdge is 50 + 980 - 70 = 960.
        leftEdge = (screenWidth - (visibleThumbnailsCount * (SINGLE_IMAGE_WIDTH + LEFT_IMAGE_MARGIN))) / 2;
        rightEdge = leftEdge + (visibleThumbnailsCount * (SINGLE_IMAGE_WIDTH + LEFT_IMAGE_MARGIN)) - (SINGLE_IMAGE_WIDTH + LEFT_IMAGE_MARGIN);
    }

    public void setCurrentPageIndex(final int index) {
        // Repeated calls with the same page do nothing.
        if (currentPageIndex != index) {
            currentPageIndex = index;
            ThumbnailsLoader.get().getBitmap(currentPageIndex, new ThumbnailsLoader.OnLoadingListener() {
                @Override
                public void onPageLoaded(Thumbnail singlePage) {
                    // Once loaded, reports the clamped marker position, the page and its small
                    // bitmap.
                    mOnChangeThumbnailListener.onThumbnailChange(
                            adjustToEdgePosition(getXPosition(singlePage.pageNumber)),
                            singlePage.pageNumber,
                            singlePage.getScaledBitmap(Thumbnail.Scale.SMALL)
                    );
                }

                @Override
                public void onPageUpdated(Thumbnail thumbnail) {

                }
            });
        }
    }

    /**
     * Builds a new strip bitmap; callbacks still pending from an earlier build draw onto the
     * previous one.
     */
    public void updateThumbnailsBitmap() {
        generateThumbnailsBitmap();
    }

    public Bitmap getThumbnailsBitmap() {
        return entireThumbnailsBitmap;
    }

    private int getVisibleThumbnailsCount() {
        return visibleThumbnailsCount;
    }

    private void generateThumbnailsBitmap() {

        final float singlePageWidth = SINGLE_IMAGE_WIDTH;
        final float margin = LEFT_IMAGE_MARGIN;

        int rowWidth = (int) ((singlePageWidth + margin) * getVisibleThumbnailsCount());
        final int rowHeight = (int) SINGLE_IMAGE_HEIGHT;

        entireThumbnailsBitmap = Bitmap.createBitmap(rowWidth, rowHeight, Bitmap.Config.ARGB_8888);

        final Canvas thumbnailCanvas = new Canvas(entireThumbnailsBitmap);

        final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(1);
        borderPaint.setStyle(Paint.Style.STROKE);

        for (int i = 0; i < getVisibleThumbnailsCount(); i++) {

            // Picks the page shown in slot i; i travels with the request as the index, so the
            // callback knows its slot even when the page comes from the cache.
            final int index = getAppropriateThumbnailIndexForVisibleImage(i);

            final ThumbnailsLoader.OnLoadingListener onLoadingListener = new ThumbnailsLoader.OnLoadingListener() {
                @Override
                public void onPageLoaded(Thumbnail singlePage) {
                    PointF scaledSize = singlePage.getScaledSize(Thumbnail.Scale.SMALL);
                    // In right-to-left mode slot i is drawn at the mirrored slot count - 1 - i.
                    int index = !LanguageManager.instance().isRTL() ? singlePage.index : (getVisibleThumbnailsCount() - 1) - singlePage.index;
                    float indexPosition = index * (singlePageWidth + margin);
                    // Splits the leftover space evenly to center the fitted bitmap inside its slot
                    // box.
                    float centralizePart = Math.abs(SINGLE_IMAGE_WIDTH - scaledSize.x) / 2;
                    float centralizePartHeight = Math.abs(SINGLE_IMAGE_HEIGHT - scaledSize.y) / 2;
                    thumbnailCanvas.drawBitmap(singlePage.getScaledBitmap(Thumbnail.Scale.SMALL), indexPosition + centralizePart, 0.0f + centralizePartHeight, null);
                    // Outline of the slot box, drawn over the thumbnail.
                    thumbnailCanvas.drawRect(indexPosition, 0, indexPosition + singlePageWidth, rowHeight, borderPaint);
                }

                @Override
                public void onPageUpdated(Thumbnail thumbnail) {

                }
            };

            ThumbnailsLoader.get().getBitmap(index, i, onLoadingListener);
        }
    }

    private float adjustToEdgePosition(float position) {
        float adjustedPosition = position;
        // Clamps into [leftEdge, rightEdge].
        adjustedPosition = position < leftEdge ? leftEdge : adjustedPosition;
        adjustedPosition = position > rightEdge ? rightEdge : adjustedPosition;
        return adjustedPosition;
    }

    private int getAppropriateThumbnailIndexForVisibleImage(int i) {
        int visibleImages = getVisibleThumbnailsCount();
        int index = 0;

        // Spreads pages over slots: the first restImage slots step one page further than the
        // others, and the last slot is pinned to the final page. With 10 pages and 4 slots, packet
        // is 2 and rest is 2, giving pages 0, 3, 6 and 9; the formula alone would give 8 for the
        // last slot.
        int singleImagePacketCount = totalThumbnailsCount / visibleImages;
        int restImage = totalThumbnailsCount % visibleImages;

        if (restImage >= i + 1) {
            index = (singleImagePacketCount + 1) * i;
        } else {
            index = (singleImagePacketCount + 1) * restImage + (i - restImage) * singleImagePacketCount;
        }

        index = i == visibleImages - 1 ? totalThumbnailsCount - 1 : index;

        return index;
    }

    private int getAppropriateImageIndex(float position) {
        int index = 0;
        float sliderXPositionWithoutEdge = adjustToEdgePosition(position) - leftEdge;
        // The zone here is the strip width less two thumbnail widths. With 10 pages, 4 slots,
        // width 60 and margin 10 it is 160; middlePartSize is 160 / 8 = 20, the first 6 pages
        // share the first 80 pixels at 13.3 each, so an offset of 100 gives 6 + (100 - 80) / 20 =
        // page 7.
        float zoneWithImagesWidth = visibleThumbnailsCount * (LEFT_IMAGE_MARGIN + SINGLE_IMAGE_WIDTH) - (SINGLE_IMAGE_WIDTH * 2);

        // Right-to-left mirrors the offset within the travel before mapping.
        sliderXPositionWithoutEdge = LanguageManager.instance().isRTL() ? rightEdge - leftEdge - sliderXPositionWithoutEdge : sliderXPositionWithoutEdge;

        if (totalThumbnailsCount % visibleThumbnailsCount == 0) {
            // When pages divide evenly over slots, every page gets the same share of the zone.
            float pageSize = zoneWithImagesWidth / totalThumbnailsCount;
            index = (int) (sliderXPositionWithoutEdge / pageSize);
        } else {
            int tailImagesCount = totalThumbnailsCount % visibleThumbnailsCount;
            int middleImagesCount = (totalThumbnailsCount - tailImagesCount) / visibleThumbnailsCount;

            float middlePartSize = zoneWithImagesWidth / (totalThumbnailsCount - tailImagesCount);
            float middlePartSizeWidth = zoneWithImagesWidth - (visibleThumbnailsCount - tailImagesCount) * middleImagesCount * middlePartSize;
            int firstPartImagesCount = middleImagesCount * tailImagesCount + tailImagesCount;

            float firstPartSize = middlePartSizeWidth / firstPartImagesCount;

            boolean inFirstPart = sliderXPositionWithoutEdge <= middlePartSizeWidth;

            if (inFirstPart) {
                index = (int) (sliderXPositionWithoutEdge / firstPartSize);
            } else {
                float xSecondPositionWithoutEdge = sliderXPositionWithoutEdge - firstPartSize * firstPartImagesCount;
                index = firstPartImagesCount + (int) (xSecondPositionWithoutEdge / middlePartSize);
            }
        }
        // Clamps to the last page, since offsets near rightEdge can map past it.
        index = index > totalThumbnailsCount - 1 ? totalThumbnailsCount - 1 : index;
        return index;
    }

    private float getXPosition(int pageIndex) {
        // Same layout as getAppropriateImageIndex but over the full strip width: with 10 pages, 4
        // slots, width 60 and margin 10 the zone is 280, the first 6 pages get 23.3 each within
        // the first 140 pixels and later pages 35 each, so page 7 sits at leftEdge + 175 before
        // clamping.
        float zoneWithImagesWidth = visibleThumbnailsCount * (SINGLE_IMAGE_WIDTH + LEFT_IMAGE_MARGIN);
        float leftAdditions = 0;

        if (totalThumbnailsCount % visibleThumbnailsCount == 0) {
            float pageSize = zoneWithImagesWidth / totalThumbnailsCount;
            leftAdditions = pageSize * pageIndex;
        } else {
            int tailImagesCount = totalThumbnailsCount % visibleThumbnailsCount;
            int middleImagesCount = (totalThumbnailsCount - tailImagesCount) / visibleThumbnailsCount;

            float middlePartSize = zoneWithImagesWidth / (totalThumbnailsCount - tailImagesCount);
            float middlePartSizeWidth = zoneWithImagesWidth - (visibleThumbnailsCount - tailImagesCount) * middleImagesCount * middlePartSize;
            int firstPartImagesCount = middleImagesCount * tailImagesCount + tailImagesCount;

            float firstPartSize = middlePartSizeWidth / firstPartImagesCount;

            boolean inFirstPart = pageIndex <= firstPartImagesCount - 1;

            if (inFirstPart) {
                leftAdditions = pageIndex * firstPartSize;
            } else {
                leftAdditions = middlePartSizeWidth + (pageIndex - firstPartImagesCount) * middlePartSize;
            }
        }

        leftAdditions = LanguageManager.instance().isRTL() ? rightEdge - leftEdge - leftAdditions : leftAdditions;

        return adjustToEdgePosition(leftEdge + leftAdditions);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Shifts by half a thumbnail so the finger lines up with the thumbnail's center.
            int imageIndex = getAppropriateImageIndex(event.getRawX() - (SINGLE_IMAGE_WIDTH / 2));
            if (imageIndex != currentPageIndex) {
                // Drops the last pending load before requesting the new page.
                ThumbnailsLoader.get().cancelGetBitmapTask();
                final float updatedX = adjustToEdgePosition(getXPosition(imageIndex));
                // For an uncached page the marker moves at once with a null bitmap; the bitmap
                // follows when loaded.
                if (!ThumbnailsLoader.get().isBitmapLoaded(imageIndex)) {
                    mOnChangeThumbnailListener.onThumbnailChange(updatedX, imageIndex, null);
                }
                ThumbnailsLoader.get().getBitmap(imageIndex, new ThumbnailsLoader.OnLoadingListener() {
                    @Override
                    public void onPageLoaded(Thumbnail singlePage) {
                        // Drops results for pages the finger has already left, comparing with
                        // currentPageIndex, which is set just after this request.
                        if (currentPageIndex == singlePage.pageNumber) {
                            mOnChangeThumbnailListener.onThumbnailChange(
                                    updatedX,
                                    singlePage.pageNumber,
                                    singlePage.getScaledBitmap(Thumbnail.Scale.SMALL));
                        }
                    }

                    @Override
                    public void onPageUpdated(Thumbnail thumbnail) {

                    }
                });

                currentPageIndex = imageIndex;
            }
        }
        // Consumes every event; only moves change anything.
        return true;
    }

    public interface OnChangeThumbnailListener {

        /**
         * newBitmap is null when the page was not cached yet and only the marker moves.
         */
        void onThumbnailChange(float xPosition, int currentThumbnailPosition, Bitmap newBitmap);

    }
}
