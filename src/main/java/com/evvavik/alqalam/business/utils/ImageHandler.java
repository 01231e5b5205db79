/*
 * Loads an image from a URL or path into an ImageView with Picasso, showing no_cover while it
 * loads or if loading fails, then reports to callback.
 */
package com.evvavik.alqalam.business.utils;

import android.content.Context;
import android.widget.ImageView;

import com.evvavik.alqalam.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageHandler {

    public static void loadImage(Context context, ImageView img, String urlOrPath, Callback callback){
        Picasso .with(context)
                .load(urlOrPath)
                .placeholder(R.drawable.no_cover)
                .error(R.drawable.no_cover)
                .into(img, callback);
    }
}
