/*
 * Tests JsonDao over a temporary folder: saving, finding and deleting, a round trip of a full
 * template, and reading JSON that has extra keys.
 */
package zaldetra.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;
import zaldetra.model.PdfTemplate;
import zaldetra.model.ZplReplacement;

class JsonDaoTest {

    @TempDir
    File dir;

    @Test
    void guardaBuscaYBorra() throws Exception {
        JsonDao<PdfTemplate> dao = new JsonDao<>(PdfTemplate.class).setDir(dir);
        PdfTemplate a = new PdfTemplate("a"), b = new PdfTemplate("b");
        // Each first save is expected to return 1, and saving a again returns 2.
        assertEquals(1, dao.save(a));
        assertEquals(1, dao.save(b));
        a.nombre = "a2";
        assertEquals(2, dao.save(a));
        assertEquals("a2", dao.find(a.uuid).nombre);
        // find also takes a predicate and returns the first match.
        assertEquals(b.uuid, dao.find(t -> t.nombre.equals("b")).uuid);
        assertNull(dao.find("otro"));
        // Clearing the list that all() returns leaves the stored count at 2, so callers cannot
        // empty the store this way.
        dao.all().clear();
        assertEquals(2, dao.count());
        // Templates are stored in layouts.json inside the set folder.
        assertTrue(new File(dir, "layouts.json").isFile());
        // delete and deleteAll return true only when something was actually removed.
        assertTrue(dao.delete(a));
        assertFalse(dao.delete(a));
        assertTrue(dao.deleteAll());
        assertFalse(dao.deleteAll());
        assertEquals(0, dao.all().size());
    }

    @Test
    void plantillaSeLeeIgual() throws Exception {
        PdfTemplate t = new PdfTemplate("t");
        t.cuts.add(new PdfCut(1, 2, 3, 4));
        PdfImg img = new PdfImg(5, 6, 7, 8, new byte[]{1, 2});
        img.setAngle(90);
        img.setOpacity(0.5f);
        img.behind = true;
        t.images.add(img);
        t.zpl.replacement_rules.add(new ZplReplacement("a", "b"));
        // A template with a cut, a rotated, half-opaque image drawn behind the page, and a ZPL
        // rule is written and read back; each part is compared.
        PdfTemplate.write(List.of(t));
        PdfTemplate r = PdfTemplate.read().get(0);
        assertEquals(t.uuid, r.uuid);
        assertEquals(t.cuts.get(0).toString(), r.cuts.get(0).toString());
        assertEquals(img.toString(), r.images.get(0).toString());
        assertTrue(r.images.get(0).behind);
        assertArrayEquals(img.getData(), r.images.get(0).getData());
        assertEquals("'a' => 'b'", r.zpl.replacement_rules.get(0).toString());
        assertTrue(Jsons.get().toString(t).contains("\"uuid\":\"" + t.uuid + "\""));
    }

    @Test
    void ignoraCamposDesconocidos() throws Exception {
        // The unknown key "nuevo" is ignored at both levels, and the "layers" key is read into
        // cuts.
        Files.writeString(new File(dir, "layouts.json").toPath(),
                "[{\"nombre\":\"x\",\"nuevo\":1,\"layers\":[{\"x\":9,\"nuevo\":2}]}]");
        PdfTemplate t = new JsonDao<>(PdfTemplate.class).setDir(dir).first();
        assertEquals("x", t.nombre);
        assertEquals(9, t.cuts.get(0).getX());
    }
}
