/*
 * Console logging: debug lines print only while Conf.APP_DEBUG is true, and errors print their
 * stack trace.
 */
package zaldetra.utils;

import zaldetra.config.Conf;

public final class Log {

    private Log() {
    }

    public static boolean isDebug() {
        return Conf.APP_DEBUG;
    }

    public static void d(String format, Object... args) {
        if (isDebug()) {
            // With no arguments the text is printed as is, so a literal % never reaches
            // String.format.
            System.out.println(args.length == 0 ? format : String.format(format, args));
        }
    }

    public static void e(Exception e) {
        e.printStackTrace();
    }
}
