/*
 * Stores every object of one JsonModel subclass as a single JSON array in one file, keyed by the
 * uuid field. Reads go through an in-memory list that is loaded lazily from disk. Every change
 * rewrites the whole file and marks that list stale, so the next access reads it again. The file
 * is resolved through the shared Jsons instance unless setDir picks another folder.
 */
package zaldetra.db;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class JsonDao<T extends JsonModel> {

    public final Class<T> classOf;
    public String name;

    /**
     * Null until file() or setDir sets it; setDir replaces it even after the file has been
     * resolved.
     */
    private File _file;
    private final List<T> objects = new ArrayList<>();
    /**
     * True means the cached list must be reloaded from disk before use.
     */
    private boolean empty = true;

    public final Jsons serial = Jsons.get();

    public JsonDao(Class<T> classOf, String name) {
        this.classOf = classOf;
        this.name = name;
    }

    public JsonDao(Class<T> classOf) {
        // The default file name is the JSON type name plus ".json", e.g. a class Foo with no
        // @JsonTypeName is stored in "Foo.json".
        this(classOf, Jsons.name(classOf) + ".json");
    }

    public File file() {
        if (_file == null) {
            _file = serial.file(name);
        }
        return _file;
    }

    public JsonDao<T> setDir(File dir) {
        _file = new File(dir, name);
        return this;
    }

    public boolean existFile() throws Exception {
        return file().exists();
    }

    public void writeObjects(List<T> list) throws Exception {
        serial.writeValue(file(), list);
        // Forces the list to be read again from disk on next access
        this.empty = true;
    }

    private void readObjects() throws Exception {
        this.objects.clear();
        // A missing file leaves the cache as an empty list instead of failing, so the first save
        // creates the file.
        if (existFile()) {
            this.objects.addAll(serial.readList(file(), this.classOf));
        }
        this.empty = false;
    }

    private List<T> objects() throws Exception {
        if (empty) {
            readObjects();
        }
        return this.objects;
    }

    /**
     * Returns a copy, so callers can change it without touching the cache; the no-argument form
     * always rereads the file.
     */
    public List<T> all(boolean reload) throws Exception {
        if (empty || reload) {
            readObjects();
        }
        return new ArrayList<>(this.objects);
    }

    public List<T> all() throws Exception {
        return all(true);
    }

    public int count() throws Exception {
        return objects().size();
    }

    /**
     * Linear scan using Objects.equals, so a null uuid matches the first element whose uuid is
     * null.
     */
    public int indexOf(String uuid, List<T> list) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            if (Objects.equals(list.get(i).uuid, uuid)) {
                return i;
            }
        }
        return -1;
    }

    public T find(String uuid) throws Exception {
        List<T> list = objects();
        int i = indexOf(uuid, list);
        if (i == -1) {
            return null;
        }
        return list.get(i);
    }

    public T find(Function<T, Boolean> fun) throws Exception {
        List<T> list = objects();
        for (int i = 0; i < list.size(); i++) {
            // The function returns a Boolean that is unboxed here, so a null result throws
            // NullPointerException.
            if (fun.apply(list.get(i))) {
                return list.get(i);
            }
        }
        return null;
    }

    public T firstOr(T defaultVal) throws Exception {
        List<T> list = objects();
        return list.size() > 0 ? list.get(0) : defaultVal;
    }

    public T first() throws Exception {
        return firstOr(null);
    }

    public T firstOrFail() throws Exception {
        // Also throws when the first stored element is itself null.
        T r = firstOr(null);
        if (r == null) {
            throw new Exception("Not fount");
        }
        return r;
    }

    /**
     * Returns 1 when the uuid is new and the model is appended, and 2 when an existing entry with
     * that uuid is replaced in place; either way the full list is written back.
     */
    public int save(T model) throws Exception {
        List<T> list = objects();
        int i = indexOf(model.uuid, list);
        if (i == -1) {
            list.add(model);
            writeObjects(list);
            return 1;
        }
        list.set(i, model);
        writeObjects(list);
        return 2;
    }

    /**
     * Each element is saved on its own, so the file is rewritten once per element.
     */
    public void save(Iterable<T> model) throws Exception {
        for (T t : model) {
            save(t);
        }
    }

    public boolean delete(String uuid) throws Exception {
        List<T> list = objects();
        int i = indexOf(uuid, list);
        if (i == -1) {
            return false;
        }
        list.remove(i);
        writeObjects(list);
        return true;
    }

    public boolean delete(T model) throws Exception {
        return delete(model.uuid);
    }

    /**
     * Returns false without writing when there is nothing to delete; otherwise the file is
     * overwritten with an empty array.
     */
    public boolean deleteAll() throws Exception {
        List<T> list = objects();
        if (list.isEmpty()) {
            return false;
        }
        list.clear();
        writeObjects(list);
        return true;
    }
}
