/*
 * Tests that the default templates are copied to the user folder only when the file is missing,
 * and tests the template's extension and file-name filters and its renaming.
 */
package zaldetra.model;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.utils.Archivo;

class PdfTemplateTest {

    /**
     * Loads PdfTemplate again in a class loader of its own, so its static block runs once more.
     */
    private static Class<?> cargarDeNuevo() throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(path).toURI().toURL());
        }
        // The platform loader as parent makes the URLClassLoader load PdfTemplate itself, so its
        // static initialisation runs again.
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        return Class.forName(PdfTemplate.class.getName(), true, loader);
    }

    @Test
    void copiaLasPlantillasPorDefectoSoloSiFaltan() throws Exception {
        File user = new File(Archivo.userDataDir, "data/layouts.json");
        // Deleting the user copy makes the reload copy data/layouts.json from the working folder.
        user.delete();
        Class<?> clase = cargarDeNuevo();
        assertEquals(Files.readString(new File("data/layouts.json").toPath()), Files.readString(user.toPath()));
        List<?> plantillas = (List<?>) clase.getMethod("read").invoke(null);
        assertEquals("Label 4 x 6", plantillas.get(0).toString());
        // An existing user file, even an empty list, is expected to survive a reload unchanged.
        Files.writeString(user.toPath(), "[]");
        cargarDeNuevo();
        assertEquals("[]", Files.readString(user.toPath()));
    }

    @Test
    void filtrosDeArchivo(@TempDir File dir) throws Exception {
        PdfTemplate t = new PdfTemplate();
        // lookFileExt is a comma-separated list; matching ignores case and spaces.
        t.lookFileExt = "PDF, dat";
        assertTrue(t.validExt(" DAT"));
        assertTrue(t.validExt(new File("a.Pdf")));
        assertFalse(t.validExt("zip"));
        t.lookFileExt = "pdf";
        // Extensions must match whole, so "pd" does not match "pdf".
        assertFalse(t.validExt("pd"));
        // With isLookFileName off, any name passes.
        assertTrue(t.validLookFileName(new File("x.pdf")));
        t.isLookFileName = true;
        t.lookFileName = "Envio";
        // The name filter is a case-insensitive substring match.
        assertTrue(t.validLookFileName(new File("mi-ENVIO-1.pdf")));
        assertFalse(t.validLookFileName(new File("otro.pdf")));
        File f = new File(dir, "a.pdf");
        f.createNewFile();
        // The file is expected to be moved on disk to a.dat in the same folder.
        File nuevo = t.changeExt(f);
        assertEquals(new File(dir, "a.dat"), nuevo);
        assertTrue(nuevo.isFile());
        assertFalse(f.exists());
    }
}
