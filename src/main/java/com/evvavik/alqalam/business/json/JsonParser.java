/*
 * Lazily created single holder of one shared Jackson ObjectMapper. The mapper is configured only
 * when getInstance creates it: dates are not shifted to the context time zone, and beans without
 * properties serialize instead of failing.
 */
package com.evvavik.alqalam.business.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;

public class JsonParser {
    private static JsonParser jackson;
    private static ObjectMapper mapper;

    private JsonParser() { }

    public static JsonParser getInstance() {
        if (jackson == null) jackson = new JsonParser();
        if (mapper == null){
            mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE, false);
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        }
        return jackson;
    }

    /**
     * If this runs before getInstance, the mapper created here lacks both settings, and
     * getInstance will not add them later because the mapper is no longer null.
     */
    public ObjectMapper getObjectMapper() {
        if(mapper == null) mapper = new ObjectMapper();
        return mapper;
    }

    public String writeJson(Object pObject) throws JsonProcessingException {
        return mapper.writeValueAsString(pObject);
    }

    public <T> T readJson(String jsonContent, Class<T> valueClass)
            throws IOException{

        return this.mapper.readValue(jsonContent, valueClass);
    }

    public <T> T convertValue(String jsonContent, Class<T> valueClass)
            throws IOException{

        // The String is converted as a plain value rather than parsed as JSON text; readJson is
        // the method that parses.
        return this.mapper.convertValue(jsonContent, valueClass);
    }
}
