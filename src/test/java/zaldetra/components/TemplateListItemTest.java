/*
 * Checks TemplateListItem's HTML label, its mapping between file extensions and classes, and that
 * saving items writes templates back with their output path replaced.
 */
package zaldetra.components;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

import zaldetra.config.Conf;
import zaldetra.model.PdfTemplate;

class TemplateListItemTest {

    @Test
    void etiquetaExtensionYGuardado() throws Exception {
        PdfTemplate t = new PdfTemplate("Label");
        t.impresora = "Zebra";
        t.rutaSalida = "otra";
        TemplateListItem item = new TemplateListItem(t);
        assertEquals("<html>Label - Zebra <b>pdl</b></html>", item.toString());
        // The extension match ignores case, and an unknown extension throws.
        assertEquals(PdfTemplate.class, TemplateListItem.extToClass(new File("a.PDL")));
        assertThrows(RuntimeException.class, () -> TemplateListItem.extToClass(new File("a.pdf")));
        assertNull(TemplateListItem.classToExt(String.class));
        // The list mixes a template item with a plain-text item.
        TemplateListItem.saveItems(List.of(item, new TemplateListItem("texto")));
        // The saved template's rutaSalida is expected to be Conf.PATH_APP_HOME, not "otra".
        assertEquals(Conf.PATH_APP_HOME, PdfTemplate.dao.find(t.uuid).rutaSalida);
    }
}
