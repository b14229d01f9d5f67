package zaldetra.components;

import java.util.ArrayList;
import java.util.List;

import zaldetra.model.PdfTemplate;

/**
 * Vistas de las paguinas del documento de una plantilla.
 */
public class PDPanelView {

    public final List<PDPageView> pages = new ArrayList<>();

    /**
     * Una vista por cada paguina de pdfDocCache, en lugar de las anteriores.
     */
    public void createPages(PdfTemplate template) {
        pages.clear();
        for (int i = 0; i < template.pdfDocCache.getNumberOfPages(); i++) {
            pages.add(new PDPageView(template, i));
        }
    }
}
