/*
 * Turns the current token's text into an Integer and maps JSON null to -1.
 */
package com.evvavik.alqalam.business.json;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class IntegerJsonDeserializer extends JsonDeserializer<Integer> {

    private static final String TAG = IntegerJsonDeserializer.class.getName();

    public IntegerJsonDeserializer() { }

    @Override
    public Integer deserialize(com.fasterxml.jackson.core.JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        try {
            String number = jsonParser.getText();
            // Works on the token text, so both 12 and "12" give 12. Input such as "12.5" or ""
            // throws NumberFormatException, which is wrapped unchecked.
            return Integer.parseInt(number);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw new RuntimeException(e);
        }
    }

    @Override
    public Integer getNullValue() {
        // -1 stands in for a JSON null, so the field is never a null Integer.
        return -1;
    }

}
