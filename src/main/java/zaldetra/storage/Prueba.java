/*
 * Tracks a free trial as a JSON model saved through a JsonDao in a secret directory under the user
 * data. get loads the first stored record, or creates and saves one dated today. probar asks the
 * payments API for the trial end date, sets the start seven days earlier and marks the demo
 * active. puedeProbar decides whether the trial can be used today and records the day of use, and
 * getDiasRestantes reports the days left from that same state.
 */
package zaldetra.storage;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import juno.concurrent.Async;
import juno.util.Dates;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.json.JSONObject;

import zaldetra.api.PaymentsApi;
import zaldetra.db.JsonDao;
import zaldetra.db.JsonModel;
import zaldetra.utils.Archivo;

@JsonTypeName("ft")
public class Prueba extends JsonModel{

    public static final JsonDao<Prueba> dao = new JsonDao<>(Prueba.class).setDir(Archivo.secretDir(Archivo.userData()));
    public static final int DIAS_PRUEBA = 7;
    // para empezar generando una licencia gratis, que se activa una vez
    @JsonProperty(value = "date_a")
    public long fecha_inicio;
    @JsonProperty(value = "date_b")
    public long fecha_fin;
    @JsonProperty(value = "date_c")
    public long fecha_uso;
    @JsonProperty(value = "active_demo")
    public boolean active_demo;

    @Override
    public String toString() {
        return "Prueba{" + "fecha_inicio=" + Dates.dateTimeFormat(fecha_inicio) + ", fecha_fin=" + Dates.dateTimeFormat(fecha_fin) + ", fecha_uso=" + Dates.dateTimeFormat(fecha_uso) + '}';
    }

    
    @JsonIgnore
    public long getDiasRestantes(){
        try {
            if(puedeProbar() == false) return 0;
            
            // For example, fecha_fin at day 10 and fecha_uso at day 7, both at midnight, give 3
            // days; the conversion truncates, so a span a few hours short of a full day drops to
            // the lower count.
            long diffTime = fecha_fin - fecha_uso;
            return TimeUnit.DAYS.convert(diffTime, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * fecha_fin is left at 0, so puedeProbar rejects a new record until probar sets an end date.
     */
    public static Prueba newPrueba() {
        Calendar today = Dates.calendarWithoutTime();

        Prueba p = new Prueba();
        p.fecha_inicio = today.getTimeInMillis();
        p.fecha_uso = today.getTimeInMillis();

        return p;
    }

    public void probar() throws Exception {
        Calendar today = Dates.calendarWithoutTime();
        // The requested end is today plus seven days, but the date returned by the server is the
        // one stored.
        today.add(Calendar.DAY_OF_MONTH, DIAS_PRUEBA);
        long f = today.getTimeInMillis();
        
        PaymentsApi rest = PaymentsApi.get();
        Async<JSONObject> update = rest.prueba(new Date(f));

        // await blocks until the API replies; a missing "message" or "fecha" throws out of probar
        // before anything is saved.
        JSONObject result = update.await();
        JSONObject message = result.getJSONObject("message");

        Date fecha = Dates.parseDate(message.getString("fecha"), "yyyy-MM-dd");

        Calendar fecha_f = Calendar.getInstance();

        fecha_f.setTime(fecha);
        // The start is counted back from the server's end date, so the span is exactly DIAS_PRUEBA
        // days and passes the length check in puedeProbar.
        fecha_f.add(Calendar.DAY_OF_MONTH, -DIAS_PRUEBA);

        this.fecha_fin = fecha.getTime();
        this.fecha_inicio = fecha_f.getTimeInMillis();
        
        this.active_demo = true;
        dao.save(this);
    }

    public static Prueba get() {
        try {
            Prueba opt = dao.first();
            if (opt == null) {
                opt = newPrueba();
                dao.save(opt);
            }
            return opt;
        } catch (Exception e) {
            // The unsaved blank record has every date at 0, so puedeProbar rejects it.
            return new Prueba();
        }
    }


    /**
     * Verifica si el periodo de prueba sera valido.
     */
    public boolean puedeProbar() throws Exception {
        Calendar today = Dates.calendarWithoutTime();
        long fechaHoy = today.getTimeInMillis();

        long diffTime = this.fecha_fin - this.fecha_inicio;
        // A stored span longer than DIAS_PRUEBA days is rejected outright.
        long DAYS = TimeUnit.DAYS.convert(diffTime, TimeUnit.MILLISECONDS);
        
        if(DAYS > DIAS_PRUEBA) return false;
        // A last use later than today means the clock is behind the recorded use, so the trial is
        // refused.
        if (this.fecha_uso > fechaHoy) {
            return false;
        }
        // The end day itself is not usable: with fecha_fin at day 10, day 9 passes and day 10
        // fails, one day earlier than AppPref.vigente.
        if (fechaHoy >= this.fecha_fin) {
            return false;
        }
        
        // A fecha_uso of 0 means no use has been recorded yet; any other value before the start is
        // rejected.
        if(this.fecha_uso > 0 && this.fecha_uso < fecha_inicio)return false;
        
        // Saved only when the day changes, so repeated checks on the same day do not write.
        if (fecha_uso != fechaHoy) {
            fecha_uso = fechaHoy;
            dao.save(this);
        }
        return true;
    }
}
