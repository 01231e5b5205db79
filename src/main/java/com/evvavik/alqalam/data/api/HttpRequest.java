package com.evvavik.alqalam.data.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTTP GET on HttpURLConnection: get(url), optional headers, then body() connects, reads
 * the whole answer while reporting progress, and decodes it with the charset of its Content-Type
 * (UTF-8 when none is given). A reply outside 2xx makes body() throw.
 */
public class HttpRequest {

    /**
     * Called after each block read by body(): progress is the bytes read so far, total is
     * contentLength().
     */
    public interface DownloadProgress {
        void onDownload(long progress, long total);
    }

    private static final Pattern CHARSET = Pattern.compile("charset=\\s*\"?([^\\s;\"]+)", Pattern.CASE_INSENSITIVE);

    private final URL mUrl;
    private final HttpURLConnection mConnection;
    private DownloadProgress mDownloadProgress;

    private HttpRequest(String url) throws IOException {
        mUrl = new URL(url);
        // opening does not connect yet: headers can still be set
        mConnection = (HttpURLConnection) mUrl.openConnection();
        mConnection.setRequestMethod("GET");
    }

    public static HttpRequest get(String url) throws IOException {
        return new HttpRequest(url);
    }

    public HttpRequest headers(Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            mConnection.setRequestProperty(header.getKey(), header.getValue());
        }
        return this;
    }

    public HttpRequest downloadProgress(DownloadProgress downloadProgress) {
        mDownloadProgress = downloadProgress;
        return this;
    }

    /**
     * The answer's Content-Length, or 0 when the server sent none.
     */
    public long contentLength() {
        return Math.max(0, mConnection.getContentLengthLong());
    }

    public String body() throws IOException {
        HttpURLConnection connection = mConnection;
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + mUrl);
            }
            long total = contentLength();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                long progress = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    progress += read;
                    if (mDownloadProgress != null) {
                        mDownloadProgress.onDownload(progress, total);
                    }
                }
            } finally {
                in.close();
            }
            return new String(out.toByteArray(), charset(connection.getContentType()));
        } finally {
            connection.disconnect();
        }
    }

    private static Charset charset(String contentType) {
        if (contentType != null) {
            Matcher matcher = CHARSET.matcher(contentType);
            if (matcher.find() && Charset.isSupported(matcher.group(1))) {
                return Charset.forName(matcher.group(1));
            }
        }
        return Charset.forName("UTF-8");
    }
}
