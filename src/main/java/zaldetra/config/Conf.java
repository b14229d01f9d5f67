/*
 * Application-wide constants: app identity, FTP connection settings and the local folders used for
 * documents, debug logs and cache. Interface fields are implicitly public static final, so the
 * three paths are computed once, when Conf is first initialized.
 */
package zaldetra.config;

import zaldetra.utils.Archivo;

public interface Conf {

    String APP_NAME = "PDF Label CUT";
    int APP_ID = 2;
    String APP_VERSION = "2.2.2";
    boolean APP_DEBUG = false;
    String APP_KEY = "APP_KEY_PLACEHOLDER";

    String FTP_HOST = "ftp.vendor.example";
    int FTP_PORT = 21;
    String FTP_USERNAME = "user@vendor.example";
    String FTP_PASSWORD = "FTP_PASSWORD_PLACEHOLDER";
    boolean FTP_TLS = false;
    int FTP_CONNECT_TIMEOUT = 14000;

    /**
     * Resolves to a "PDF Label CUT" folder inside the user's Documents directory.
     */
    String PATH_APP_HOME = Archivo.fPath(Archivo.userHome(), "Documents", "PDF Label CUT");
    String PATH_LOG_DEBUG = Archivo.fPath(Archivo.userDataDir, "log");
    String PATH_CACHE = Archivo.fPath(Archivo.userDataDir, "cache");
}
