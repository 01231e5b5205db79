package com.artifex.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the viewer's text resources.
 */
public class FileReader {

    /**
     * A UTF-8 reader over the raw resource rawResId; the caller reads it to the end.
     */
    public static BufferedReader getBufferReaderFromRaw(Context ctx, int rawResId) {
        return new BufferedReader(new InputStreamReader(ctx.getResources().openRawResource(rawResId), StandardCharsets.UTF_8));
    }
}
