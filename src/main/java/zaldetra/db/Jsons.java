/*
 * Single shared wrapper around a Jackson 1.x ObjectMapper that reads and writes JSON files under a
 * "data" folder in the user data directory. Names are resolved to files in that folder, and File
 * overloads read from or write to the given file directly. Reading a missing file returns null,
 * and the list readers turn that into an empty list. To avoid erasure, lists are read as arrays,
 * using an array class built by reflection, and then copied into an ArrayList.
 */
package zaldetra.db;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectReader;
import org.codehaus.jackson.type.TypeReference;

import zaldetra.utils.Archivo;

public final class Jsons {

    public final String dir = Archivo.fPath(Archivo.userDataDir, "data");
    public final ObjectMapper mapper = new ObjectMapper();

    private Jsons() {
        // JSON properties that have no matching Java member are skipped instead of making the read
        // fail.
        this.mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public File file(String filename) {
        return Archivo.file(this.dir, filename);
    }

    public ObjectReader reader(Class<?> classOf) {
        return this.mapper.reader(classOf);
    }

    public ObjectReader reader(TypeReference<?> type) {
        return this.mapper.reader(type);
    }

    public <V> V readValue(File src, Class<V> classOf) throws Exception {
        // A missing file gives null rather than an exception; a file that exists but holds bad
        // JSON still throws.
        return src.exists() ? this.mapper.readValue(src, classOf) : null;
    }

    public <V> V readValue(String name, Class<V> classOf) throws Exception {
        return readValue(file(name), classOf);
    }

    public <V> V readValue(File src, TypeReference<V> type) throws Exception {
        return src.exists() ? this.mapper.readValue(src, type) : null;
    }

    public <V> V readValue(String name, TypeReference<V> type) throws Exception {
        return readValue(file(name), type);
    }

    public <V> V[] readArray(File src, Class<V> classOf) throws Exception {
        Class<V[]> arrayClass = arrayClassOf(classOf);
        return readValue(src, arrayClass);
    }

    public <V> V[] readArray(String name, Class<V> classOf) throws Exception {
        return readArray(file(name), classOf);
    }

    public <V> List<V> readArrayToList(File src, Class<V[]> arrayClass) throws Exception {
        V[] objects = readValue(src, arrayClass);
        // asList maps the null returned for a missing file to an empty list.
        return asList(objects);
    }

    public <V> List<V> readArrayToList(String name, Class<V[]> arrayClass) throws Exception {
        V[] objects = readValue(name, arrayClass);
        return asList(objects);
    }

    /**
     * The element type is passed as an array class so Jackson knows the concrete element type,
     * which a raw List would lose to erasure.
     */
    public <V> List<V> readList(File src, Class<V> classOf) throws Exception {
        Class<V[]> arrayClass = arrayClassOf(classOf);
        return readArrayToList(src, arrayClass);
    }

    public <V> List<V> readList(String name, Class<V> classOf) throws Exception {
        Class<V[]> arrayClass = arrayClassOf(classOf);
        return readArrayToList(name, arrayClass);
    }

    public void writeValue(File src, Object obj) throws Exception {
        // FileOutputStream truncates any existing file, and try-with-resources closes it even if
        // serialization fails.
        try (FileOutputStream out = new FileOutputStream(src)) {
            this.mapper.writeValue(out, obj);
        }
    }

    public void writeValue(String name, Object obj) throws Exception {
        writeValue(file(name), obj);
    }

    public String toString(Object fromValue) throws Exception {
        return this.mapper.writeValueAsString(fromValue);
    }

    /**
     * Converts through Jackson's tree model, so the map holds the property names the object would
     * serialize to.
     */
    public Map<String, Object> toMap(Object fromValue) {
        return this.mapper.convertValue(fromValue, new TypeReference<Map<String, Object>>() {
        });
    }

    private static final Jsons INSTANCE = new Jsons();

    public static Jsons get() {
        return INSTANCE;
    }

    /**
     * A null array gives an empty list; capacity is at least 10, e.g. 3 elements get capacity 10
     * and 25 elements get capacity 25.
     */
    public static <V> List<V> asList(V... array) {
        if (array == null) {
            return new ArrayList<>();
        }
        int len = array.length;
        ArrayList<V> list = new ArrayList<>(len > 10 ? len : 10);
        for (V v : array) {
            list.add(v);
        }
        return list;
    }

    /**
     * Builds the array class from its binary name, e.g. zaldetra.model.PdfTemplate becomes
     * "[Lzaldetra.model.PdfTemplate;". Only valid for non-array reference classes.
     */
    public static <V> Class<V[]> arrayClassOf(Class<V> classOf) throws Exception {
        return (Class<V[]>) Class.forName("[L" + classOf.getName() + ";");
    }

    public static <V> String name(Class<V> classOf) {
        JsonTypeName typeName = classOf.getAnnotation(JsonTypeName.class);
        // The @JsonTypeName value wins when present; otherwise the simple class name is used.
        return typeName == null ? classOf.getSimpleName() : typeName.value();
    }

    /**
     * Base for custom deserializers of generic types: subclasses supply only a TypeReference, and
     * parsing is delegated to a reader for that type.
     */
    public static abstract class Deserializer<V> extends JsonDeserializer<V> {

        public abstract TypeReference<V> type();

        @Override
        public V deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
            // get() is the static Jsons accessor, so parsing uses the shared mapper and its
            // ignore-unknown-properties setting.
            return get().reader(type()).readValue(jsonParser);
        }
    }
}
