/*
 * Sends one blocking form POST with 10-second connect and read timeouts and reads the whole reply
 * as UTF-8 text. Each caught exception and each non-2xx code returns null, so callers cannot tell
 * a network error from a bad status.
 */
package com.openup.common.tool.net;

import com.openup.common.base.util.RequestContext;
import com.openup.common.tool.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpHelper {
    private static final int TIMEOUT_MILLIS = 10000;

    /** POSTs the body as given; answers the response text, or null on an error or a non-2xx code. */
    public static String post(String url, String body, RequestContext requestContext) {
        HttpURLConnection connection = null;
        try {
            // Must run off the main thread, since Android rejects network I/O there.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (requestContext != null) {
                connection.setRequestProperty("User-Agent", requestContext.getUserAgent());
            }
            try (OutputStream out = connection.getOutputStream()) {
                // A null body sends an empty body; the body is written as given, so it must
                // already be URL-encoded to match the content type.
                out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
            }
            // Any 2xx code passes; a 204 reply yields an empty string.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, and a chunk of 4096 bytes never reads
                // 0, so the loop stops only at the end.
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger.warn("HttpHelper.post failed: " + e);
            return null;
        } finally {
            // disconnect runs on every path, success or failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
