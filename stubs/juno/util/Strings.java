/*
 * Stand-in for the juno library's juno.util.Strings, which no registry serves: only the members
 * this project calls, written from its callers.
 */
package juno.util;

import java.util.ArrayList;
import java.util.List;

public final class Strings {

    private Strings() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * Splits at each literal occurrence of delimiter; with keepDelimiter each piece ends with it.
     * A blank last piece is dropped.
     */
    public static List<String> splitNonRegex(String text, String delimiter, boolean keepDelimiter) {
        List<String> result = new ArrayList<>();
        int start = 0, i;
        while ((i = text.indexOf(delimiter, start)) >= 0) {
            result.add(text.substring(start, keepDelimiter ? i + delimiter.length() : i));
            start = i + delimiter.length();
        }
        String last = text.substring(start);
        if (!last.trim().isEmpty()) {
            result.add(last);
        }
        return result;
    }

    public static String concat(List<String> pieces) {
        return String.join("", pieces);
    }
}
