/*
 * Checks the storage layer: per-file JSON preferences that save and reload, the licence check in
 * AppPref and the day rules of the Prueba trial. AppPref and the Prueba records live outside the
 * temporary folder, so each test first sets the fields or clears the records it depends on.
 */
package zaldetra.storage;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import juno.util.Dates;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.utils.Archivo;

class StorageTest {

    /**
     * Midnight today moved by dias days, in milliseconds, so comparisons ignore the time of day;
     * dia(-1) is yesterday at 00:00.
     */
    private static long dia(int dias) {
        Calendar c = Dates.calendarWithoutTime();
        c.add(Calendar.DAY_OF_MONTH, dias);
        return c.getTimeInMillis();
    }

    @Test
    void prefGuardaYRelee(@TempDir File dir) throws Exception {
        File file = new File(dir, "p.json");
        Pref pref = Pref.get(file);
        assertSame(pref, Pref.get(file));
        pref.put("n", 3);
        pref.put("s", "x");
        assertTrue(pref.commit());
        JSONObject leido = pref.readVars();
        assertEquals(3, leido.getInt("n"));
        assertEquals("x", leido.getString("s"));
        // A file that does not parse loads as empty vars, and a commit into a folder that does not
        // exist reports false.
        File mal = new File(dir, "mal.json");
        Files.writeString(mal.toPath(), "{no es json");
        assertTrue(Pref.get(mal).vars.isEmpty());
        assertFalse(Pref.get(new File(dir, "falta/p.json")).commit());
    }

    @Test
    void licenciaVigente() throws Exception {
        AppPref pref = AppPref.get();
        pref.fecha_fin = 0;
        pref.fecha_uso = 0;
        assertFalse(pref.vigente());
        pref.fecha_fin = dia(0);
        pref.fecha_uso = dia(1);
        assertFalse(pref.vigente());
        // A use yesterday with the end today passes, and the check moves the use to today both in
        // memory and under date_c in prefe.json.
        pref.fecha_uso = dia(-1);
        assertTrue(pref.vigente());
        assertEquals(dia(0), pref.fecha_uso);
        File file = new File(Archivo.appDataDir, "data/prefe.json");
        assertEquals(dia(0), new JSONObject(Files.readString(file.toPath())).getLong("date_c"));
    }

    @Test
    void pruebaNuevaRechazada() throws Exception {
        Prueba.dao.deleteAll();
        Prueba prueba = Prueba.get();
        assertFalse(prueba.puedeProbar());
        assertEquals(0, prueba.getDiasRestantes());
        assertThrows(Exception.class, prueba::probar);
        Prueba guardada = Prueba.dao.first();
        assertFalse(guardada.active_demo);
        assertEquals(0, guardada.fecha_fin);
    }

    @Test
    void reglasDePuedeProbar() throws Exception {
        Prueba p = Prueba.newPrueba();
        p.fecha_inicio = dia(-2);
        p.fecha_fin = dia(5);
        p.fecha_uso = dia(-1);
        assertTrue(p.puedeProbar());
        assertEquals(dia(0), p.fecha_uso);
        assertEquals(5, p.getDiasRestantes());
        // Start two days back and end six ahead is eight days, over the limit; then a use after
        // today, a use before the start and a check on the end day itself each fail.
        p.fecha_fin = dia(6);
        assertFalse(p.puedeProbar(), "more than 7 days");
        p.fecha_fin = dia(5);
        p.fecha_uso = dia(1);
        assertFalse(p.puedeProbar(), "used in the future");
        p.fecha_uso = dia(-3);
        assertFalse(p.puedeProbar(), "used before the start");
        p.fecha_inicio = dia(-7);
        p.fecha_fin = dia(0);
        p.fecha_uso = dia(0);
        assertFalse(p.puedeProbar(), "the end day");
    }
}
