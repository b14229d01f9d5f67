/*
 * Stand-in for the httpcli library's RequestBody, which no registry serves: only the members this
 * project calls, written from its callers.
 */
package httpcli;

import java.nio.charset.StandardCharsets;

public final class RequestBody {

    public final String contentType;
    public final byte[] content;

    private RequestBody(String contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public static RequestBody create(String contentType, String content) {
        return new RequestBody(contentType, content.getBytes(StandardCharsets.UTF_8));
    }
}
