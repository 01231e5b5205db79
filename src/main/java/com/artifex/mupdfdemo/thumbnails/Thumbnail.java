/*
 * Holds the small and large rendered bitmaps of one PDF page, keyed by Scale, and optionally the
 * page size that goes with each scale. Only the six-argument constructor fills the size map and
 * index, so getScaledSize needs an instance built that way.
 */
package com.artifex.mupdfdemo.thumbnails;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.HashMap;

public class Thumbnail {
    private HashMap<Scale, Bitmap> bitmapMaps;
    private HashMap<Scale, PointF> pageSizeMaps;
    public int pageNumber;
    public int index;

    public Thumbnail(int pageNumber, Bitmap smallBitmap, Bitmap largeBitmap) {
        this.pageNumber = pageNumber;

        bitmapMaps = new HashMap<>();
        bitmapMaps.put(Scale.SMALL, smallBitmap);
        bitmapMaps.put(Scale.LARGE, largeBitmap);
    }

    public Thumbnail(int pageNumber, int index, Bitmap smallBitmap, Bitmap largeBitmap, PointF smallPageSize, PointF largePageSize) {
        this(pageNumber, smallBitmap, largeBitmap);

        this.index = index;

        pageSizeMaps = new HashMap<>();
        pageSizeMaps.put(Scale.SMALL, smallPageSize);
        pageSizeMaps.put(Scale.LARGE, largePageSize);
    }

    public Bitmap getScaledBitmap(Scale scale) {
        return bitmapMaps.get(scale);
    }

    public PointF getScaledSize(Scale scale) {
        return pageSizeMaps.get(scale);
    }

    public enum Scale {
        SMALL,
        LARGE,
    }
}
