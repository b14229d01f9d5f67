/*
 * Base class for stored models: it gives each instance a random UUID that is serialized as "uuid",
 * and it keeps one shared JsonDao per model class.
 */
package zaldetra.db;

import java.util.HashMap;
import java.util.UUID;

import org.codehaus.jackson.annotate.JsonProperty;

public class JsonModel {

    private static final HashMap<Class, Object> DAOS = new HashMap<>();

    /**
     * A new UUID is generated at construction; when Jackson reads an object from JSON it then
     * overwrites this field with the stored value.
     */
    @JsonProperty
    public String uuid = UUID.randomUUID().toString();

    /**
     * The DAO is created on the first request for a class and reused afterwards, so every caller
     * shares its cache and file.
     */
    public static <V extends JsonModel> JsonDao<V> dao(Class<V> classOf) {
        JsonDao<V> dao = (JsonDao) DAOS.get(classOf);
        if (dao == null) {
            dao = new JsonDao<>(classOf);
            DAOS.put(classOf, dao);
        }
        return dao;
    }
}
