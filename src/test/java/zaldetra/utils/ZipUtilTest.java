/*
 * Builds small zips in a temporary folder and checks ZipUtil: the listing of entry names, the two
 * ways of extracting, finding the single text file inside, and refusing entries whose path leaves
 * the target folder.
 */
package zaldetra.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilTest {

    @TempDir
    File dir;

    /**
     * A zip of the given entries, as pairs of name and text.
     */
    private File zip(String... entradas) throws IOException {
        // The zip is named after the argument count, so two calls with the same count in one test
        // write over the same file.
        File zip = new File(dir, entradas.length + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < entradas.length; i += 2) {
                out.putNextEntry(new ZipEntry(entradas[i]));
                out.write(entradas[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    void descomprimeYLeeElTxt() throws Exception {
        // A folder entry, a file inside it and a text file with an upper-case extension, so the
        // text must be found whatever the case of its extension.
        File zip = zip("sub/", "", "sub/a.bin", "x", "etiquetas.TXT", "^XA^XZ");
        assertEquals(List.of("sub/", "sub/a.bin", "etiquetas.TXT"), ZipUtil.unzipNames(zip));
        File out = Archivo.dir(dir.getPath(), "out");
        List<File> files = ZipUtil.unzip(zip, out);
        assertEquals(new File(out, "etiquetas.TXT"), files.get(2));
        assertEquals("x", Files.readString(new File(out, "sub/a.bin").toPath()));
        File apache = new File(dir, "apache");
        ZipUtil.unzipApache(zip, apache);
        assertEquals("^XA^XZ", Files.readString(new File(apache, "etiquetas.TXT").toPath()));
        assertEquals("^XA^XZ", ZipUtil.leerTxtDeZip(zip));
        File txt = ZipUtil.descomprimeYObtenTxt(zip);
        assertEquals("etiquetas.TXT", txt.getName());
        assertEquals("^XA^XZ", Files.readString(txt.toPath()));
    }

    @Test
    void descomprimeArchivosEnCarpetasSinEntradaPropia() throws Exception {
        // Only a file entry under envio/, with no entry for the folder, so extraction must create
        // the folder itself.
        File txt = ZipUtil.descomprimeYObtenTxt(zip("envio/etiquetas.txt", "^XA^XZ"));
        assertEquals("^XA^XZ", Files.readString(txt.toPath()));
    }

    @Test
    void sinTxt() throws Exception {
        File zip = zip("a.bin", "x");
        assertNull(ZipUtil.leerTxtDeZip(zip));
        assertNull(ZipUtil.descomprimeYObtenTxt(zip));
    }

    @Test
    void rechazaEntradasFueraDelDestino() throws Exception {
        // The entry name climbs one level out of out; both extractors must throw and leave nothing
        // beside it.
        File zip = zip("../fuera.txt", "x");
        File out = Archivo.dir(dir.getPath(), "out");
        assertThrows(IOException.class, () -> ZipUtil.unzip(zip, out));
        assertThrows(IOException.class, () -> ZipUtil.unzipApache(zip, out));
        assertFalse(new File(dir, "fuera.txt").exists());
    }
}
