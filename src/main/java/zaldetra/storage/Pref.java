/*
 * Key-value preferences backed by JSON files, with one cached Pref per File whose contents are
 * read into a JSONObject when it is first requested. Getters use the org.json opt methods, so
 * missing keys give the default. put changes memory only until commit writes synchronously or
 * apply writes in a background task. root, user and the name-based get map to fixed file names
 * under the app and user data directories.
 */
package zaldetra.storage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import juno.concurrent.AsyncTask;
import juno.io.Files;

import org.json.JSONArray;
import org.json.JSONObject;

import zaldetra.utils.Archivo;

public class Pref {

    /**
     * Keyed by File equality, so two File objects with the same path string share one Pref and its
     * in-memory values.
     */
    private static final Map<File, Pref> INTANCES = new HashMap<>();
    public final File file;
    public final JSONObject vars;

    protected Pref(File file) {
        this.file = file;
        // A missing or unparsable file gives an empty object, so vars is never null.
        this.vars = readVars(file);
    }

    public static Pref get(File file) {
        Pref pref = INTANCES.get(file);
        if (pref == null) {
            pref = new Pref(file);
            INTANCES.put(file, pref);
        }
        return pref;
    }

    public static Pref root() {
        return get(Archivo.file(Archivo.appDataDir, "pref", "app.json"));
    }

    public static Pref user() {
        return get(Archivo.file(Archivo.userDataDir, "pref", "user.json"));
    }

    public static Pref get(String name) {
        return get(Archivo.file(Archivo.userDataDir, "pref", name + ".json"));
    }

    /**
     * Only the simple name is used, so classes with the same name in different packages share one
     * file.
     */
    public static Pref get(Class clazz) {
        return get(clazz.getSimpleName());
    }

    public String getString(String name, String defVal) {
        return vars.optString(name, defVal);
    }

    public String getString(String name) {
        // Without a default, a missing key gives an empty string.
        return vars.optString(name);
    }

    public long getLong(String name, long defVal) {
        return vars.optLong(name, defVal);
    }

    public int getInt(String name, int defVal) {
        return vars.optInt(name, defVal);
    }

    public double getDouble(String name, double defVal) {
        return vars.optDouble(name, defVal);
    }

    public boolean getBool(String name, boolean defVal) {
        return vars.optBoolean(name, defVal);
    }

    public boolean getBool(String name) {
        // Without a default, a missing or non-boolean key gives false.
        return vars.optBoolean(name);
    }

    public JSONObject getJSONObject(String name, JSONObject defVal) {
        // optJSONObject also returns null when the key holds something other than an object, so
        // that case gets defVal too.
        JSONObject val = vars.optJSONObject(name);
        if (val == null) {
            return defVal;
        }
        return val;
    }

    public JSONObject getJSONObject(String name) {
        return getJSONObject(name, null);
    }

    public JSONArray getJSONArray(String name, JSONArray defVal) {
        JSONArray val = vars.optJSONArray(name);
        if (val == null) {
            return defVal;
        }
        return val;
    }

    public JSONArray getJSONArray(String name) {
        return getJSONArray(name, null);
    }

    public void put(String name, Object val) {
        // In org.json, putting a null value removes the key.
        vars.put(name, val);
    }

    public void put(String name, JSONObject val) {
        vars.put(name, val);
    }

    public void put(String name, JSONArray val) {
        vars.put(name, val);
    }

    public JSONObject readVars(File file) {
        try {
            if (file.exists()) {
                String json = Files.readString(file);
                return new JSONObject(json);
            } else {
                return new JSONObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Rereads the disk into a separate object and leaves vars unchanged.
     */
    public JSONObject readVars() {
        return readVars(this.file);
    }

    public boolean commit(File file) {
        try {
            // Indented by one space per level so the file stays readable.
            String json = this.vars.toString(1);
            Files.write(file, json);
            return true;
        } catch (Exception e) {
            // A write failure is printed and reported as false.
            e.printStackTrace();
            return false;
        }
    }

    public boolean commit() {
        return commit(this.file);
    }

    /**
     * The boolean result is discarded; commit already turns write failures into false, so the
     * error branch only sees failures of the task itself.
     */
    public void apply() {
        new AsyncTask<>(() -> {
            return commit();
        }).then(
                (value) -> {
                },
                (err) -> {
                    err.printStackTrace();
                }
        );
    }
}
