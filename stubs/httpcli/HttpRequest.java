/*
 * Stand-in for the httpcli library's HttpRequest, which no registry serves: only the members this
 * project calls, written from its callers. It goes through HttpURLConnection, so the JVM's
 * standard proxy settings apply.
 */
package httpcli;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {

    private final String method;
    private final String url;
    private final RequestBody body;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private boolean debug;

    public HttpRequest(String method, String url, RequestBody body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public HttpRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpRequest setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public ResponseBody execute() throws IOException {
        if (debug) {
            System.out.println(method + " " + url);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", body.contentType);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.content);
            }
        }
        ResponseBody response = new ResponseBody(conn);
        if (debug) {
            System.out.println(response.code);
        }
        return response;
    }
}
