/*
 * Stand-in for the httpcli library's response headers, which no registry serves: only the members
 * this project calls, written from its callers.
 */
package httpcli;

import java.util.List;
import java.util.Map;

public final class Headers {

    private final Map<String, List<String>> map;

    Headers(Map<String, List<String>> map) {
        this.map = map;
    }

    /**
     * The first value of that header, the name in any case, or null.
     */
    public String value(String name) {
        for (Map.Entry<String, List<String>> e : map.entrySet()) {
            if (name.equalsIgnoreCase(e.getKey()) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }
}
