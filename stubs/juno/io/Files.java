/*
 * Stand-in for the juno library's juno.io.Files, which no registry serves: only the members this
 * project calls, written from its callers.
 */
package juno.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Files {

    private Files() {
    }

    public static String readString(File file) throws IOException {
        return readString(file, StandardCharsets.UTF_8);
    }

    public static String readString(File file, Charset charset) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), charset);
    }

    public static void write(File file, String text) throws IOException {
        java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
