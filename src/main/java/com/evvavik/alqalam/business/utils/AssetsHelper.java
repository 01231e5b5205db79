package com.evvavik.alqalam.business.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

public class AssetsHelper {

    private static final String TAG = AssetsHelper.class.getName();

    public static final String PATH_BOOKS_COVER_IMAGE = "booksCoverImage";

    /**
     * Only the folder's direct entries are listed, so fileName must be a bare name. An empty,
     * missing or unreadable folder gives false.
     */
    public static boolean isExist(Context context, String assetsFile,
                                  String fileName) {
        AssetManager assetManager = context.getAssets();
        try {
            String[] files = assetManager.list(assetsFile);
            if (files != null && files.length > 0) {
                return Arrays.asList(files).contains(fileName);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    public static String getPath(String bookPath, String bookCoverPath) {
        return "file:///android_asset/" + bookPath + "/" + bookCoverPath;
    }
}
