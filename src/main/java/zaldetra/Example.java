/*
 * Command-line run that applies the first saved template to one PDF, or to a zip holding ZPL text,
 * and prints where the cuts go. Arguments, the input file and the template list are checked first,
 * and salir ends the process on any failure. A zip is converted to a PDF in the cache folder
 * through the template's zpl service. The template then reads the PDF and builds page views into a
 * panel, and PdfDoc cuts and saves them before the template's PDF is closed.
 */
package zaldetra;

import java.io.File;
import java.util.List;

import zaldetra.components.PDPanelView;
import zaldetra.config.Conf;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.Archivo;
import zaldetra.utils.ZipUtil;
import zaldetra.utils.pdf.PdfDoc;

/**
 * Recorta un pdf, o un zip con codigo zpl, con la primera plantilla guardada.
 * Uso: Example &lt;archivo&gt;
 */
public class Example {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            // salir calls System.exit, so no later line runs without a usable argument.
            salir("Usage: Example <file.pdf|file.zip>");
        }
        File file = new File(args[0]);
        if (!file.isFile()) {
            salir("File not found: " + file);
        }
        List<PdfTemplate> templates = PdfTemplate.read();
        if (templates.isEmpty()) {
            salir("No saved template");
        }
        PdfTemplate template = templates.get(0);
        // Only templates flagged isUnzip try extraction; a null result leaves the input file to be
        // read as a PDF.
        File txt = template.isUnzip ? ZipUtil.descomprimeYObtenTxt(file) : null;
        if (txt != null) {
            // Un zip con zpl: se convierte a pdf por medio del servicio.
            File pdf = Archivo.file(Conf.PATH_CACHE, Archivo.basename(file) + ".pdf");
            template.zpl.api().requestToFile(txt, pdf);
            file = pdf;
        }
        // The PDF has to be read before page views are built from the template.
        template.leerPdf(file);
        PDPanelView panel = new PDPanelView();
        template.crearPaguinas(panel);
        // Try-with-resources closes the PdfDoc even when cutting or saving throws.
        try (PdfDoc doc = new PdfDoc(template)) {
            doc.cutPages(panel.pages);
            doc.save(false);
        }
        template.cerrarPdf();
        // The printed path is the template's output folder joined with "cuts".
        System.out.println(Archivo.fPath(template.rutaSalida, "cuts"));
    }

    private static void salir(String mensaje) {
        System.err.println(mensaje);
        System.exit(1);
    }
}
