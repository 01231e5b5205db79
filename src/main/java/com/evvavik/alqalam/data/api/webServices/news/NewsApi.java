/*
 * Pulls news changed since the last successful sync and saves them, and builds page and image URLs
 * for single news items. updateNews starts its own SpiceManager and reads the last sync time from
 * ApiPreferences. It then runs a GET whose URL ends in that time in seconds. A successful answer
 * with news is saved through NewsPersistor, and the time taken before the request is stored as the
 * new sync mark. When the request completes, the manager is told to stop and an OnNewsUpdated
 * event goes out on the default EventBus. The URL helpers fill format patterns taken from string
 * resources and from the item's image file.
 */
package com.evvavik.alqalam.data.api.webServices.news;

import android.content.Context;
import android.util.Log;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.AppSpiceService;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.data.api.RequestsWrapper;
import com.evvavik.alqalam.data.persistor.database.ResponseData;
import com.evvavik.alqalam.data.persistor.database.models.News;
import com.evvavik.alqalam.data.persistor.database.models.news.NewsPersistor;
import com.evvavik.alqalam.data.persistor.preference.ApiPreferences;
import com.newline.robo.robospice.api.GetRequest;
import com.newline.robo.robospice.interfaces.MyRequestListener;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NewsApi extends RequestsWrapper {

    public static final int HEIGHT_IMAGE = 210;
    public static final int WIDTH_IMAGE = 180;
    private static final int TIMESTAMP = 946684800;
    private static final String TAG = NewsApi.class.getName();

    public static void updateNews(final Context context) {
        final SpiceManager spiceManager = new SpiceManager(AppSpiceService.class);
        // Taken before the request is sent, in seconds, so items changed while it runs are asked
        // for again on the next sync.
        final long now = new Date().getTime() / 1000;
        spiceManager.start(context);
        long lastUpdatedDate = ApiPreferences.getInstance(context).get(ApiPreferences.NEWS_LAST_UPDATED_DATE);
        // -1 means no sync has been stored yet; it becomes 0 so the server is asked for
        // everything.
        if (lastUpdatedDate == -1)
            lastUpdatedDate = 0;
        updateNews(context, lastUpdatedDate, spiceManager, new MyRequestListener<ResponseData>() {

            @Override
            public void onRequestFailure(SpiceException exception) {
                super.onRequestFailure(exception, context);
                Log.e(TAG, exception.getMessage());
            }

            @Override
            public void onRequestSuccess(ResponseData data) {
                super.onRequestSuccess(data);
                // The sync mark moves forward only when the answer carries a news list; otherwise
                // the old mark stays and the same range is asked for next time.
                if (data.getNews() != null) {
                    NewsPersistor.persist(new ArrayList<>(data.getNews()));
                    ApiPreferences.getInstance(context).persist(ApiPreferences.NEWS_LAST_UPDATED_DATE, now);
                }
            }

            @Override
            public void onRequestComplete() {
                super.onRequestComplete();
                // Releases the manager started for this single request, then lets listeners
                // refresh their news views.
                spiceManager.shouldStop();
                EventBus.getDefault().post(new Events.OnNewsUpdated());
            }
        });

    }


    public static String getDomain(Context context) {
        return context.getString(R.string.DOMAIN);
    }

    public static String getHtmlUrlOfOneNewsItem(Context context, News news) {
        // The DOMAIN plus ENTRY_HTML_URL_OF_ONE_NEWS_ITEM string must hold one placeholder for the
        // id; Locale.ENGLISH keeps the number in ASCII digits whatever the device language is.
        return String.format(Locale.ENGLISH, context.getString(R.string.DOMAIN) + context.getString(R.string.ENTRY_HTML_URL_OF_ONE_NEWS_ITEM), news.getId());
    }

    public static String getImageUrlOfOneNewsItem(Context context, boolean resize, News news) {
        if (resize) {
            // The resized form asks for the fixed 180 by 210 size.
            return getImageUrlOfOneNewsItem(context, WIDTH_IMAGE, HEIGHT_IMAGE, news);
        } else
            // Without resize the image file string is the URL as given, not a format pattern.
            return news.getImageFile();
    }

    public static String getImageUrlOfOneNewsItem(Context context, int width, int height, News news) {
        // The image file string is used as a format pattern that takes width, then height; with
        // 180 and 210 those numbers are placed into the URL in that order.
        return String.format(Locale.ENGLISH, news.getImageFile(), width, height);
    }


    private static void updateNews(Context context, long lastCallTimeStamp, SpiceManager spiceManager, MyRequestListener requestListener) {
        // The request is cached under the key "update" with -1 passed as the cache duration.
        spiceManager.execute(lastNews(context, lastCallTimeStamp), "update", -1L, requestListener);
    }

    private static SpiceRequest<ResponseData> lastNews(Context context, long lastCallTimeStamp) {
        // The timestamp is appended as is, so ENTRY_UPDATE_NEWS must end exactly where the number
        // belongs.
        final String domain = context.getString(R.string.DOMAIN);
        return new GetRequest<>(ResponseData.class,
                domain + context.getString(R.string.ENTRY_UPDATE_NEWS) + lastCallTimeStamp);
    }

}
