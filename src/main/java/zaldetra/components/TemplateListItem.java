/*
 * Wraps any template object for display in a list and for saving, keeping its runtime class next
 * to it. The class decides both the bold extension in the HTML label and how the object is saved:
 * only the "pdl" extension and PdfTemplate are mapped. Saving a PdfTemplate first points its
 * output path at the app home folder and then hands it to PdfTemplate.dao.
 */
package zaldetra.components;

import java.io.File;
import java.util.List;

import zaldetra.config.Conf;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.Archivo;

public class TemplateListItem {

    public final Class<?> classOf;
    public final Object template;

    public TemplateListItem(Object template) {
        this.classOf = template.getClass();
        this.template = template;
    }

    @Override
    public String toString() {
        // For a class with no mapped extension, classToExt gives null, and string concatenation
        // shows it as the text "null".
        return "<html>" + template.toString() + " <b>" + classToExt(classOf) + "</b></html>";
    }

    public static Class<?> extToClass(File archivo) {
        // Lowercasing lets "PDL" and "Pdl" match the "pdl" case; any other extension throws
        // instead of returning null.
        String ext = Archivo.ext(archivo).toLowerCase();
        switch (ext) {
            case "pdl":
                return PdfTemplate.class;
            default:
                throw new RuntimeException("Invalid " + ext + " extension");
        }
    }

    public static String classToExt(Class<?> classOf) {
        if (classOf == PdfTemplate.class) {
            return "pdl";
        }
        return null;
    }

    public static void saveItems(List list) throws Exception {
        for (Object object : list) {
            // Every element must be a TemplateListItem, or the cast throws ClassCastException and
            // the items after it are not saved.
            TemplateListItem item = (TemplateListItem) object;
            item.saveItem();
        }
    }

    public void saveItem() throws Exception {
        saveTemplate(this.template);
    }

    public static void saveTemplate(Object template) throws Exception {
        // Objects of any other type fall through and are not saved.
        if (template instanceof PdfTemplate) {
            savePdfTemplate((PdfTemplate) template);
        }
    }

    public static void savePdfTemplate(PdfTemplate pdfTemplate) throws Exception {
        // Any output path already on the template is overwritten before it is saved.
        pdfTemplate.rutaSalida = Conf.PATH_APP_HOME;
        PdfTemplate.dao.save(pdfTemplate);
    }
}
