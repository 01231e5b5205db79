/*
 * Reads JSON strings and nulls as Booleans: any trimmed text other than "0" is true, and null is
 * false.
 */
package com.evvavik.alqalam.business.json;

import android.util.Log;

import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class BooleanJsonDeserializer extends JsonDeserializer<Boolean> {
    private static final String TAG = BooleanJsonDeserializer.class.getName();
    @Override
    public Boolean deserialize(com.fasterxml.jackson.core.JsonParser jp, DeserializationContext cxt) throws IOException{
        Boolean result;
        JsonToken currentToken = jp.getCurrentToken();

        // " 0 " trims to "0" and gives false. "", "false" and "no" all give true.
        if (currentToken.equals(JsonToken.VALUE_STRING)) {
            result = !jp.getText().trim().equals("0");
        } else if(currentToken.equals(JsonToken.VALUE_NULL)){
            result = getNullValue();
        } else {
            Log.e(TAG, "mapping Exception: Can not deserialize instance of "+Boolean.class.getSimpleName());
            throw cxt.mappingException(Boolean.class);
        }
        return result;
    }

    @Override
    public Boolean getNullValue() {
        return false;
    }
}
