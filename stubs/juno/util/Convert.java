/*
 * Stand-in for the juno library's juno.util.Convert, which no registry serves: only the members
 * this project calls, written from its callers.
 */
package juno.util;

public final class Convert {

    private Convert() {
    }

    public static String toString(int value) {
        return Integer.toString(value);
    }

    /**
     * 0 for null or text that is not a number.
     */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
