/*
 * Parses date text in the pattern year-month-day hour:minute:second using the device's default
 * locale and time zone. Any parse failure is rethrown as an unchecked exception.
 */
package com.evvavik.alqalam.business.json;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateJsonDeserializer extends JsonDeserializer<Date> {
    private static final String TAG = DateJsonDeserializer.class.getName();
    public DateJsonDeserializer() {
    }

    @Override
    public Date deserialize(com.fasterxml.jackson.core.JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        String date = jsonParser.getText();

        try {
            // A new formatter is built on every call, so no SimpleDateFormat instance is shared
            // between threads.
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return dateFormat.parse(date);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // The failure surfaces as a RuntimeException rather than the IOException the signature
            // declares.
            throw new RuntimeException(e);
        }
    }
}
