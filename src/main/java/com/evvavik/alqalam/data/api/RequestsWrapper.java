package com.evvavik.alqalam.data.api;

import com.evvavik.alqalam.data.persistor.database.ResponseData;
import com.newline.robo.robospice.api.GetRequest;
import com.octo.android.robospice.request.SpiceRequest;

import java.util.Locale;

public class RequestsWrapper {

    protected static String CACHE_NAME = "alqalam";

    public static SpiceRequest<ResponseData> getRequest(String request) {
        return new GetRequest<>(ResponseData.class, request);
    }

    /**
     * pageNumber is a zero-based page index. For example, page 2 with size 20 gives
     * "&start=40&limit=20". Both values must parse as ints or NumberFormatException is thrown. The
     * suffix starts with "&", so url must already contain a query.
     */
    public static SpiceRequest<ResponseData> getRequest(String url, String pageNumber, String size, String other) {
        String requestPaging = String.format(Locale.ENGLISH, "&start=%s&limit=%s",
                Integer.parseInt(pageNumber) * Integer.parseInt(size), size
        ) + other;
        return new GetRequest<>(ResponseData.class, url + requestPaging);
    }
}
