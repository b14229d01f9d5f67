/*
 * Stand-in for the httpcli library's ResponseBody, which no registry serves: only the members this
 * project calls, written from its callers.
 */
package httpcli;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class ResponseBody implements Closeable {

    public final int code;
    public final Headers headers;
    private final HttpURLConnection connection;

    ResponseBody(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.code = connection.getResponseCode();
        this.headers = new Headers(connection.getHeaderFields());
    }

    /**
     * The body, or the error body when the status is 400 or more.
     */
    public byte[] bytes() throws IOException {
        try (InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
            return in == null ? new byte[0] : in.readAllBytes();
        }
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
