/*
 * Tests WatchFiles over temporary folders: the order in which files are handed out, reporting of
 * bad paths, changing paths during a pass, and stop waiting for a running callback. The latches
 * give the background thread time to deliver, and the test thread waits for them.
 */
package zaldetra.services;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.model.PdfTemplate;

class WatchFilesTest {

    /**
     * Builds a template that watches the given path.
     */
    private static PdfTemplate plantilla(String nombre, File path) {
        PdfTemplate t = new PdfTemplate(nombre);
        t.path = path.getPath();
        return t;
    }

    @Test
    void entregaCadaArchivoPrimeroConFiltro(@TempDir File dir) throws Exception {
        // c.txt is a plain file, not a folder.
        File a = new File(dir, "a"), b = new File(dir, "b"), noDir = new File(dir, "c.txt");
        a.mkdir();
        b.mkdir();
        new File(a, "1.PDF").createNewFile();
        new File(b, "2.pdf").createNewFile();
        noDir.createNewFile();
        PdfTemplate conFiltro = plantilla("con", b);
        conFiltro.isLookFileName = true;
        List<String> vistos = Collections.synchronizedList(new ArrayList<>());
        // Three events are awaited: two files and one failure.
        CountDownLatch latch = new CountDownLatch(3);
        WatchFiles watch = new WatchFiles();
        // The templates watch a folder, a missing folder, a plain file and a folder with the name
        // filter on.
        watch.setPaths(List.of(plantilla("sin", a), plantilla("falta", new File(dir, "x")), plantilla("archivo", noDir), conFiltro));
        watch.start(new WatchFiles.Callback() {
            @Override
            public void onFaild(Exception e) {
                vistos.add(e.getClass().getSimpleName());
                latch.countDown();
            }

            @Override
            public void watchFile(File file, String fileExt, WatchFiles.OnPath onPath) {
                // Records the template name, the file name and the extension it reports.
                vistos.add(((PdfTemplate) onPath.model()).nombre + ":" + file.getName() + ":" + fileExt);
                latch.countDown();
            }
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        watch.stop();
        // The filtered template's file comes first even though it is listed last.
        assertEquals("con:2.pdf:pdf", vistos.get(0));
        // The other two events may come in either order; the extension of 1.PDF is reported
        // lowercase, and one bad path reports a SecurityException.
        assertTrue(vistos.subList(1, 3).containsAll(List.of("sin:1.PDF:pdf", "SecurityException")));
    }

    @Test
    void cambiarCarpetasDuranteUnaPasadaNoSaltaNinguna(@TempDir File dir) throws Exception {
        File a = new File(dir, "a"), b = new File(dir, "b");
        a.mkdir();
        b.mkdir();
        new File(a, "1.pdf").createNewFile();
        new File(b, "2.pdf").createNewFile();
        PdfTemplate ta = plantilla("a", a), tb = plantilla("b", b);
        List<String> vistos = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch latch = new CountDownLatch(2);
        WatchFiles watch = new WatchFiles();
        watch.setPaths(List.of(ta, tb));
        watch.start(new WatchFiles.CallbackAdp() {
            @Override
            public void watchFile(File file, String fileExt, WatchFiles.OnPath onPath) {
                vistos.add(((PdfTemplate) onPath.model()).nombre);
                // The paths are reordered from inside the callback, in the middle of a pass.
                watch.setPaths(List.of(tb, ta));
                latch.countDown();
            }
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        watch.stop();
        // Both folders are still expected once each, in the order a then b.
        assertEquals(List.of("a", "b"), vistos.subList(0, 2));
    }

    @Test
    void detenerEsperaAlArchivoEnCurso(@TempDir File dir) throws Exception {
        new File(dir, "1.pdf").createNewFile();
        CountDownLatch empezado = new CountDownLatch(1);
        AtomicBoolean terminado = new AtomicBoolean();
        WatchFiles watch = new WatchFiles();
        watch.add(plantilla("a", dir));
        watch.start(new WatchFiles.CallbackAdp() {
            @Override
            public void watchFile(File file, String fileExt, WatchFiles.OnPath onPath) throws Exception {
                empezado.countDown();
                // The sleep keeps the callback running while stop is called.
                Thread.sleep(300);
                terminado.set(true);
            }
        });
        assertTrue(empezado.await(5, TimeUnit.SECONDS));
        watch.stop();
        // stop is expected to return only after the running callback has finished.
        assertTrue(terminado.get());
    }
}
