/*
 * Builds one shared Gson whose Date fields go through a custom deserializer. getGsonInstance
 * creates it on the first call and hands the same instance to every later caller. Each date string
 * gets its own formatter set to UTC, and a string that does not match the pattern fails the whole
 * parse with a JsonParseException.
 */
package com.evvavik.alqalam.data.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gson for the sync answers whose dates are strings "yyyy-MM-dd'T'HH:mm:ss" in UTC, for example
 * "2026-01-05T10:00:00". An empty date string gives null.
 */
public class GsonDateParser {

    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    private static Gson sGson;

    /**
     * Synchronized so that two threads making the first call at the same time cannot both build
     * and store a Gson.
     */
    public static synchronized Gson getGsonInstance() {
        if (sGson == null) {
            sGson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                        @Override
                        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                            String text = json.getAsString();
                            if (text.isEmpty()) {
                                return null;
                            }
                            // SimpleDateFormat is not thread-safe, so each date gets its own
                            SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                            try {
                                // DateFormat.parse(String) need not use the whole text, so any
                                // characters after the seconds are ignored.
                                return format.parse(text);
                            } catch (ParseException e) {
                                // Rethrown as Gson's own exception so that the failure surfaces
                                // from the Gson call that read the answer.
                                throw new JsonParseException("Unparseable date: " + text, e);
                            }
                        }
                    })
                    .create();
        }
        return sGson;
    }
}
