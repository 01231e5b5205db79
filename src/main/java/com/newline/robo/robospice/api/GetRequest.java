/*
 * Performs a blocking HTTP GET on mPath and turns any status outside 200 to 299 into an
 * IOException. Otherwise it buffers the whole body and maps it into mClazz with a single Jackson
 * mapper shared by all instances.
 */
package com.newline.robo.robospice.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A RoboSpice request that GETs mPath and parses the JSON answer into mClazz with Jackson.
 * A reply outside 2xx fails the request.
 */
public class GetRequest<T> extends SpiceRequest<T> {

    /**
     * One configured ObjectMapper can be shared across requests. JSON fields that mClazz lacks are
     * skipped instead of failing the parse.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    protected String mPath;
    protected Class<T> mClazz;

    public GetRequest(Class<T> clazz, String path) {
        super(clazz);
        mClazz = clazz;
        mPath = path;
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mPath).openConnection();
        try {
            int code = connection.getResponseCode();
            // The status is checked before reading, since HttpURLConnection.getInputStream throws
            // on error statuses; a 404, for example, becomes "HTTP 404 for " plus the path.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + mPath);
            }
            return MAPPER.readValue(readAll(connection.getInputStream()), mClazz);
        } finally {
            // Runs whether parsing returned or threw, so the connection is closed either way.
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end of the stream, and writing just read bytes stops a
            // short final chunk from copying leftover buffer bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
