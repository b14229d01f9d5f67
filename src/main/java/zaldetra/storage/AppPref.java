/*
 * Keeps application preferences and activation data as one object serialized to a JSON file under
 * the app data directory. get loads it lazily once and caches it; a failed read or empty result
 * gives a fresh default object, so callers never get null. guardar writes the current fields back
 * and shows an error dialog on failure, while vigente checks a date window and records the day of
 * use.
 */
package zaldetra.storage;

import java.io.File;
import java.util.Calendar;

import juno.util.Dates;

import org.codehaus.jackson.annotate.JsonProperty;

import zaldetra.db.Jsons;
import zaldetra.utils.Archivo;
import zaldetra.utils.SwingUtil;

public final class AppPref {

    private static final File FILE = Archivo.file(Archivo.appDataDir, "data", "prefe.json");
    /**
     * Cached instance; reads and the first load go through the synchronized get.
     */
    private static AppPref INSTANCE1;
    //para generar el recorte del pdf
    @JsonProperty
    public String rutaArchivo = Archivo.USER_HOME;
    @JsonProperty
    public int layoutIndex = -1;
    @JsonProperty
    public boolean accionExportar = true;
    @JsonProperty
    public boolean accionImprimir = false;
    @JsonProperty
    public boolean recordarAyuda = true;

    //para empezar generando una licencia gratis, que se activa una vez
    @JsonProperty(value = "date_a")
    public long fecha_inicio = 0;
    @JsonProperty(value = "date_b")
    public long fecha_fin = 0;
    @JsonProperty(value = "date_c")
    public long fecha_uso = 0;
    //datos de acceso para validar la activacion
    @JsonProperty
    public String versionAct;
    @JsonProperty
    public String codAct = "";
    @JsonProperty
    public String emailCli = "";
    // clave valida si la activacion es aplicada
    @JsonProperty
    public String key = "";

    // para guardar el id de este dispositivo
    @JsonProperty
    public String deviceId = null;
    // para limitar cuantas veces se puede activar
    @JsonProperty
    public int activaciones = -1;

    private AppPref() {
    }

    public static synchronized AppPref get() {
        if (INSTANCE1 == null) {
            INSTANCE1 = find();
        }
        return INSTANCE1;
    }

    public void guardarOrFail() throws Exception {
        Jsons serial = Jsons.get();
        try {
            serial.writeValue(FILE, this);
        } catch (Exception e) {
            // The original cause is dropped and every write failure is reported as a permissions
            // problem.
            throw new Exception("The data could not be saved to the registry " + FILE + ". You do not have the necessary permissions");
        }
    }

    public void guardar() {
        try {
            guardarOrFail();
        } catch (Exception e) {
            SwingUtil.mostrar_error(null, e);
        }
    }

    private static AppPref find() {
        Jsons serial = Jsons.get();
        try {
            AppPref regedit = serial.readValue(FILE, AppPref.class);
            if (regedit == null) {
                return new AppPref();
            }
            return regedit;
        } catch (Exception e) {
            return new AppPref();
        }
    }

    /**
     * Valid when today at midnight is not before the last recorded use and not after fecha_fin.
     * With fecha_fin at midnight of day 10, day 10 passes and day 11 fails; a last use recorded on
     * day 12 makes day 11 fail. With the default fecha_fin of 0, it always returns false.
     */
    public boolean vigente() {
        Calendar today = Dates.calendarWithoutTime();
        long fechaHoy = today.getTimeInMillis();
        if (fecha_uso > fechaHoy) {
            return false;
        }
        if (fechaHoy > fecha_fin) {
            return false;
        }
        // The file is written only when the day changes, not on every call.
        if (fecha_uso != fechaHoy) {
            fecha_uso = fechaHoy;
            guardar();
        }
        return true;
    }
}
