/*
 * Runs ZplViewer against a ZplRenderServer on a free loopback port, reached through the JVM's HTTP
 * proxy properties, and reads its PDFs with PDFBox: pages per label, ^PQ insertion, file and
 * grouped requests, and errors raised as exceptions.
 */
package zaldetra.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.model.ZplReplacement;
import zaldetra.model.ZplText;
import zplrender.ZplRenderServer;

/**
 * Through the rendering stand-in on a free port of 127.0.0.1, reached with the proxy settings.
 */
class ZplViewerTest {

    private static ZplRenderServer server;

    @BeforeAll
    static void iniciar() throws Exception {
        server = new ZplRenderServer(0);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Plain HTTP requests in this JVM then go to the local server, which matches on the
        // request path alone.
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
    }

    @AfterAll
    static void detener() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static String etiquetas(int n) {
        return "^XA^FO20,20^FDl^FS^XZ\n".repeat(n);
    }

    private static int paguinas(byte[] pdf) throws Exception {
        try (PDDocument doc = PDDocument.load(pdf)) {
            return doc.getNumberOfPages();
        }
    }

    @Test
    void unaPaguinaPorEtiqueta() throws Exception {
        ZplText conf = new ZplText();
        conf.suffix = "^XA^FO20,20^FDfin^FS^XZ";
        conf.replacement_rules.add(new ZplReplacement("uno", "one"));
        ZplViewer api = conf.api();
        byte[] pdf = api.get_bytes_request("^XA^FO20,20^FDuno^FS^XZ^XA^FO20,20^GB200,100,50^FS^FO20,200^FDtwo^FS^XZ");
        // Two labels and the suffix make three; the test expects one page more, as the five labels
        // further down give six pages.
        assertEquals(4, api.resultCount);
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertEquals(4, doc.getNumberOfPages());
            // The second page is the first label sent, with uno replaced: 288 x 432 points is 4 x
            // 6 inches at 72 points each.
            assertEquals(288, doc.getPage(1).getMediaBox().getWidth(), 0.01);
            assertEquals(432, doc.getPage(1).getMediaBox().getHeight(), 0.01);
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setStartPage(2);
            stripper.setEndPage(2);
            assertEquals("one", stripper.getText(doc).trim());
            String todo = new PDFTextStripper().getText(doc);
            assertTrue(todo.contains("two") && todo.contains("fin"));
        }
    }

    @Test
    void agregaPaguinasSoloSinPq() {
        // Only the first label lacks ^PQ, so it alone gets ^PQ1,0,1,Y on its own line before its
        // ^XZ.
        assertEquals("^XA^FDa^FS^PQ1,0,1,Y\n^XZ\n^XA^PQ2^XZ", new ZplViewer().addPagesIfNotExist("^XA^FDa^FS^XZ^XA^PQ2^XZ"));
    }

    @Test
    void archivosYGrupos(@TempDir File dir) throws Exception {
        File zpl = new File(dir, "l.txt"), pdf = new File(dir, "l.pdf");
        Files.writeString(zpl.toPath(), etiquetas(5));
        ZplViewer api = new ZplText().api();
        api.requestToFile(zpl, pdf);
        assertEquals(6, paguinas(Files.readAllBytes(pdf.toPath())));
        // Five labels in groups of two give three PDFs; the first holds two labels and the last
        // one, each with one extra page.
        List<byte[]> grupos = api.get_bytes_multirequest(zpl, 2);
        assertEquals(3, grupos.size());
        assertEquals(3, paguinas(grupos.get(0)));
        assertEquals(2, paguinas(grupos.get(2)));
    }

    @Test
    void errores() {
        ZplViewer api = new ZplText().api();
        api.width = 16;
        assertTrue(assertThrows(RuntimeException.class, () -> api.get_bytes_request("^XA^XZ")).getMessage().contains("15 x 15"));
        api.width = 0;
        // The server answers 400 for a width of zero and 413 for more than 50 labels, and the
        // exceptions must carry those codes.
        assertTrue(assertThrows(RuntimeException.class, () -> api.get_bytes_request("^XA^XZ")).getMessage().contains("400"));
        api.width = 4;
        assertTrue(assertThrows(RuntimeException.class, () -> api.get_bytes_request(etiquetas(51))).getMessage().contains("413"));
        api.prefix = null;
        assertTrue(assertThrows(RuntimeException.class, () -> api.get_bytes_request("sin etiquetas")).getMessage().contains("sheets"));
    }
}
