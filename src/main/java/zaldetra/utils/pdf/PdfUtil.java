package zaldetra.utils.pdf;

import java.awt.Color;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import zaldetra.config.Conf;

public final class PdfUtil {

    private PdfUtil() {
    }

    /**
     * Quita el cifrado de un pdf protegido, para poder recortarlo y guardarlo.
     */
    public static void desencriptar(PDDocument doc) {
        if (doc.isEncrypted()) {
            doc.setAllSecurityToBeRemoved(true);
        }
    }

    /**
     * Vacia la informacion del documento (titulo, autor, ...).
     */
    public static void clearProperties(PDDocument doc) {
        doc.setDocumentInformation(new PDDocumentInformation());
    }

    /**
     * Quita las paguinas from..to, ambas incluidas.
     */
    public static void removePages(PDDocument doc, int from, int to) {
        for (int i = to; i >= from; i--) {
            doc.removePage(i);
        }
    }

    /**
     * Marca la paguina como version de prueba, con una linea de texto dentro de su area visible.
     */
    public static void versionPrueba(PDDocument doc, PDPage page) throws IOException {
        String marca = Conf.APP_NAME + " - trial version";
        float size = 6, x = page.getCropBox().getLowerLeftX() + 4, y = page.getCropBox().getLowerLeftY() + 4;
        try (PDPageContentStream cs = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
            // Fondo blanco para que la marca se lea sobre cualquier contenido.
            cs.setNonStrokingColor(Color.WHITE);
            cs.addRect(x - 1, y - 2, PDType1Font.HELVETICA.getStringWidth(marca) * size / 1000 + 2, size + 2);
            cs.fill();
            cs.setNonStrokingColor(Color.BLACK);
            cs.beginText();
            cs.setFont(PDType1Font.HELVETICA, size);
            cs.newLineAtOffset(x, y);
            cs.showText(marca);
            cs.endText();
        }
    }
}
