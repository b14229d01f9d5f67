package zaldetra.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Rutas de la aplicacion y utilidades de archivos. Conf usa estas constantes, por eso aqui no se
 * lee ningun campo de Conf que no sea constante.
 */
public final class Archivo {

    public static final String USER_HOME = System.getProperty("user.home");
    /**
     * Carpeta donde corre el programa.
     */
    public static final String appDataDir = System.getProperty("user.dir");
    /**
     * Datos propios del usuario, en una carpeta dentro de su home.
     */
    public static final String userDataDir = fPath(USER_HOME, ".zaldetra");
    public static final String userTmpDir = System.getProperty("java.io.tmpdir");

    private Archivo() {
    }

    public static String userHome() {
        return USER_HOME;
    }

    public static File userData() {
        return new File(userDataDir);
    }

    /**
     * Carpeta oculta dentro de la dada, se crea si no existe.
     */
    public static File secretDir(File dir) {
        File secret = new File(dir, ".secret");
        secret.mkdirs();
        return secret;
    }

    public static String fPath(String first, String... more) {
        StringBuilder path = new StringBuilder(first);
        for (String part : more) {
            path.append(File.separator).append(part);
        }
        return path.toString();
    }

    /**
     * El archivo en esa ruta, con sus carpetas padre creadas para poder escribirlo.
     */
    public static File file(String first, String... more) {
        File file = new File(fPath(first, more));
        file.getAbsoluteFile().getParentFile().mkdirs();
        return file;
    }

    public static File file(File dir, String... more) {
        return file(dir.getPath(), more);
    }

    public static File dir(String first, String... more) {
        File dir = new File(fPath(first, more));
        dir.mkdirs();
        return dir;
    }

    /**
     * Extension sin el punto, "" si no tiene.
     */
    public static String ext(File file) {
        String name = file.getName();
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1);
    }

    public static String basename(File file) {
        String name = file.getName();
        int i = name.lastIndexOf('.');
        return i < 0 ? name : name.substring(0, i);
    }

    /**
     * Solo da el nuevo File, no renombra nada.
     */
    public static File rename(String dir, String name) {
        return new File(dir, name);
    }

    public static File rename(String dir, String name, String ext) {
        return rename(dir, name + "." + ext);
    }

    public static void copy(File src, File dest) {
        try {
            dest.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(e);
        }
    }

    /**
     * Borra los archivos, y las carpetas con su contenido.
     */
    public static void borrar(File... files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                borrar(file.listFiles());
            }
            file.delete();
        }
    }
}
