/*
 * Cuts a protected three-page letter PDF with a PdfTemplate of two regions and an image, checking
 * page count, crop box, text, drawn pixels and the saved copy, then how page range, copies and
 * blank cuts multiply the pages.
 */
package zaldetra.utils.pdf;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;

import juno.util.Dates;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.components.PDPanelView;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;
import zaldetra.model.PdfImgTest;
import zaldetra.model.PdfTemplate;

class PdfDocTest {

    /**
     * Three letter pages, protected, each with a black half and its number in the top-left
     * 288 x 216 points; the rest is blank.
     */
    private static File pdf(File dir) throws Exception {
        File file = new File(dir, "in.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 1; i <= 3; i++) {
                PDPage page = new PDPage(PDRectangle.LETTER);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    // A black block 144 wide across the top 216 points, so the top-left 288 x 216
                    // region is not blank.
                    cs.addRect(0, 792 - 216, 144, 216);
                    cs.fill();
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 12);
                    cs.newLineAtOffset(160, 700);
                    cs.showText("page " + i);
                    cs.endText();
                }
            }
            doc.getDocumentInformation().setTitle("titulo");
            // An owner password with an empty user password, so the file opens without one but is
            // encrypted.
            doc.protect(new StandardProtectionPolicy("owner", "", new AccessPermission()));
            doc.save(file);
        }
        return file;
    }

    @Test
    void recortaPaguinas(@TempDir File dir) throws Exception {
        PdfTemplate t = new PdfTemplate("t");
        t.cuts.add(new PdfCut(0, 0, 288, 216));
        t.cuts.add(new PdfCut(300, 400, 200, 200));
        t.images.add(new PdfImg(200, 150, 50, 50, PdfImgTest.png(5, 5, Color.RED)));
        t.paguinaInicio = 2;
        t.rutaSalida = dir.getPath();
        t.leerPdf(pdf(dir));
        PDPanelView panel = new PDPanelView();
        t.crearPaguinas(panel);
        assertEquals(3, panel.pages.size());
        File salida = new File(dir, "cuts/" + Dates.format("yyyy_MM"));
        try (PdfDoc doc = new PdfDoc(t)) {
            doc.cutPages(panel.pages);
            // Pages 2 and 3 with two cuts each make four, but the second cut covers blank area and
            // is expected to be left out, giving two.
            assertEquals(2, doc.getNumberOfPages());
            PDPage page = doc.pdfDoc.getPage(0);
            // Cut coordinates count down from the top: (0, 0, 288, 216) becomes the crop box
            // starting at y = 792 - 216.
            assertEquals(new PDRectangle(0, 792 - 216, 288, 216).toString(), page.getCropBox().toString());
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setEndPage(1);
            String texto = stripper.getText(doc.pdfDoc);
            assertTrue(texto.contains("page 2") && texto.contains("trial version"), texto);
            // Pixel (225, 175) is the centre of the 50-point image placed at (200, 150), read at
            // one pixel per point, so it must be red.
            assertEquals(0xFFFF0000, doc.render.renderImage(0).getRGB(225, 175));
            doc.save(false);
        }
        // The saved copy is expected in cuts/yyyy_MM under rutaSalida, without the source's
        // encryption or title.
        File[] guardados = salida.listFiles();
        assertEquals(1, guardados.length);
        try (PDDocument doc = PDDocument.load(guardados[0])) {
            assertFalse(doc.isEncrypted());
            assertNull(doc.getDocumentInformation().getTitle());
            assertEquals(2, doc.getNumberOfPages());
        }
        t.paguinaInicio = 1;
        t.paguinaFin = 2;
        t.copias = 2;
        t.noImpBlanco = false;
        try (PdfDoc doc = new PdfDoc(t)) {
            doc.cutPages(panel.pages);
            // Pages 1 to 2, two cuts and two copies with blank cuts kept: 2 x 2 x 2 = 8.
            assertEquals(8, doc.getNumberOfPages());
        }
        t.cerrarPdf();
    }
}
