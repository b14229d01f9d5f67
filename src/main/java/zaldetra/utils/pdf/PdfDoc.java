/*
 * Rebuilds a template's PDF from cut pages: it copies the cached file to a temporary file and
 * loads it, then cutPages paints each selected page view, appends its cut pieces and removes the
 * original pages. Each appended page is added once per copy, may be dropped when its rendering is
 * mostly the configured blank colour, and may be stamped through PdfUtil.versionPrueba. The result
 * is saved to a given or dated file, and close releases the document and deletes the temporary
 * copy.
 */
package zaldetra.utils.pdf;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;

import juno.util.Dates;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import zaldetra.components.PDPageView;
import zaldetra.config.Conf;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.Archivo;
import zaldetra.utils.Log;

public class PdfDoc implements Closeable {

    public final PDDocument pdfDoc;
    public final PDFRenderer render;

    private final File tmp;
    private float mporc = 0.9f;
    public final PdfTemplate model;
    public boolean validVersionPrueba = true;

    public PdfDoc(PdfTemplate model) throws Exception {
        Log.d("PdfDoc.init(%s)", model.pdfFileCache);
        // The document is loaded from a timestamp-named copy, so the cached template file itself
        // is never opened or changed.
        tmp = Archivo.file(Conf.PATH_CACHE, Long.toString(System.currentTimeMillis()) + ".pdf");
        tmp.deleteOnExit();
        Archivo.copy(model.pdfFileCache, tmp);
        pdfDoc = PDDocument.load(tmp);
        PdfUtil.desencriptar(pdfDoc);
        PdfUtil.clearProperties(pdfDoc);
        render = new PDFRenderer(pdfDoc);
        this.model = model;
    }

    public boolean cutPages(List<PDPageView> pagesView) throws Exception {
        // noImpBlancoPorc is a percentage, so 90 gives 0.9.
        mporc = (float) (model.noImpBlancoPorc * 0.01D);
        Log.d("PdfDoc.cutPages() mporc=%s", mporc);
        // paguinaInicio is 1-based, while fin acts as an exclusive 0-based bound; fin below 1
        // means every view, and fin is clamped to the number of views.
        final int inicio = model.paguinaInicio-1;
        int fin = model.paguinaFin;
        fin = (fin < 1) ? pagesView.size() : fin;
        // The page count is taken before anything is appended, so the originals stay at indices
        // 0..pages-1 and can all be removed after the cuts are added at the end.
        final int pages = pdfDoc.getNumberOfPages();
        fin = Math.min(fin, pagesView.size());
        for (int i = inicio; i < fin; i++) {
            final PDPageView pageView = pagesView.get(i);
            final PDPage page = pdfDoc.getPage(pageView.index);
            pageView.paintPage(pdfDoc, page);
            addPages(pageView.cutPages(page, model.cuts));
        }
        PdfUtil.removePages(pdfDoc, 0, pages-1);
        return true;
    }

    private boolean isEmptyPage(final int page, final float porcentaje) throws Exception {
        final BufferedImage bufferedImage = render.renderImage(page, porcentaje, ImageType.RGB);
        long count = 0;
        final int height = bufferedImage.getHeight();
        final int width = bufferedImage.getWidth();
        // The same value is both the render scale and the required fraction: at 0.9, a 500x600
        // image gives a threshold of 270000 matching pixels.
        final double areaFactor = (width * height) * porcentaje;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                final int rgb = bufferedImage.getRGB(x, y);
                // Only exact matches count, compared against the packed int that getRGB returns.
                if (rgb == model.noImpBlancoRgb) {
                    count++;
                }
            }
        }
        return count >= areaFactor;
    }

    public boolean isEmptyPage(final int page) throws Exception {
        return isEmptyPage(page, mporc);
    }

    public boolean removePageIsEmpty(final int page) throws Exception {
        if (isEmptyPage(page)) {
            pdfDoc.removePage(page);
            return true;
        }
        return false;
    }

    public void addPage(final PDPage page) {
        for (int i = 1; i <= model.copias; i++) {
            // The current page count is the index the page about to be added will occupy.
            int indexPage = pdfDoc.getNumberOfPages();
            pdfDoc.addPage(page);

            if (model.noImpBlanco) {
                try {
                    // A copy removed as blank skips the stamping below.
                    if (removePageIsEmpty(indexPage)) {
                        continue;
                    }
                } catch (Exception e) {
                    Log.e(e);
                }
            }

            try {
                if (validVersionPrueba) {
                    PdfUtil.versionPrueba(pdfDoc, page);
                }
            } catch (Exception e) {
                // If stamping fails, that copy is removed rather than kept unstamped.
                pdfDoc.removePage(indexPage);
                Log.e(e);
            }
        }
    }

    public void addPages(final PDPage[] pages) {
        for (PDPage p : pages) {
            addPage(p);
        }
    }

    public void addPages(final Iterable<PDPage> pages) {
        for (PDPage p: pages) {
            addPage(p);
        }
    }

    public int getNumberOfPages() {
        return pdfDoc.getNumberOfPages();
    }

    public void save(final File file, boolean abrirAlCerrar) throws IOException {
        Log.d("PdfDoc.save(file=%s, abrirAlCerrar=%s)", file, abrirAlCerrar);
        pdfDoc.save(file);
        if (abrirAlCerrar) {
            Desktop.getDesktop().open(file);
        }
    }

    public void save(final File file) throws IOException {
        save(file, model.abrirAlCerrar);
    }

    public void save(final boolean abrirAlCerrar) throws IOException {
        save(newFile(), abrirAlCerrar);
    }

    public void save() throws IOException {
        save(newFile());
    }

    private File newFile() {
        // The output goes under rutaSalida/cuts/yyyy_MM and is named to the second, so two saves
        // within the same second resolve to the same file.
        final File path = Archivo.dir(model.rutaSalida, "cuts", Dates.format("yyyy_MM"));
        final File file = Archivo.file(path, Dates.format("yyyy_MM_dd_HHmmss")+".pdf");
        if (model.eliminaAlSalir) {
            file.deleteOnExit();
        }
        return file;
    }

    @Override
    public void close() {
        Log.d("zaldetra.lib.pdf.PdfDoc.close()");
        try {
            // The document is closed before the temporary file it was loaded from is deleted.
            pdfDoc.close();
            tmp.delete();
        } catch (Exception e) { e.printStackTrace(); }
    }
}
