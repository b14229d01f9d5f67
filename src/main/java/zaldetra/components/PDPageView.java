package zaldetra.components;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;
import zaldetra.model.PdfTemplate;

/**
 * Vista de una paguina: pinta las imagenes de la plantilla y recorta la paguina.
 */
public class PDPageView {

    public final PdfTemplate template;
    /**
     * Numero de paguina, desde 0.
     */
    public final int index;

    public PDPageView(PdfTemplate template, int index) {
        this.template = template;
        this.index = index;
    }

    /**
     * The box of a node in PDF space, whose origin is the bottom-left corner of the visible box.
     */
    private static PDRectangle box(PDPage page, PDNodeView node) {
        PDRectangle crop = page.getCropBox();
        return new PDRectangle(crop.getLowerLeftX() + node.getX(),
                crop.getUpperRightY() - node.getY() - node.getHeight(), node.getWidth(), node.getHeight());
    }

    /**
     * Pinta las imagenes sobre el contenido, o detras si behind.
     */
    public void paintPage(PDDocument doc, PDPage page) throws IOException {
        for (PdfImg img : template.images) {
            PDImageXObject image = LosslessFactory.createFromImage(doc, img.bufferedImage());
            PDPageContentStream.AppendMode mode = img.behind ? PDPageContentStream.AppendMode.PREPEND : PDPageContentStream.AppendMode.APPEND;
            try (PDPageContentStream cs = new PDPageContentStream(doc, page, mode, true, !img.behind)) {
                PDRectangle r = box(page, img);
                cs.drawImage(image, r.getLowerLeftX(), r.getLowerLeftY(), r.getWidth(), r.getHeight());
            }
        }
    }

    /**
     * Una paguina nueva por cada corte, que muestra solo su rectangulo de la paguina.
     */
    public List<PDPage> cutPages(PDPage page, List<PdfCut> cuts) {
        List<PDPage> result = new ArrayList<>(cuts.size());
        for (PdfCut cut : cuts) {
            COSDictionary dict = new COSDictionary(page.getCOSObject());
            dict.removeItem(COSName.PARENT);
            // Each cut gets its own list of the same streams, so what is added to one is not
            // added to the others.
            COSBase contents = page.getCOSObject().getDictionaryObject(COSName.CONTENTS);
            if (contents instanceof COSArray) {
                COSArray list = new COSArray();
                list.addAll((COSArray) contents);
                dict.setItem(COSName.CONTENTS, list);
            }
            PDPage cutPage = new PDPage(dict);
            cutPage.setResources(page.getResources());
            cutPage.setRotation(page.getRotation());
            PDRectangle r = box(page, cut);
            cutPage.setMediaBox(r);
            cutPage.setCropBox(r);
            result.add(cutPage);
        }
        return result;
    }
}
