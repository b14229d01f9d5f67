package zaldetra.model;

import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.TypeReference;

import zaldetra.db.Jsons;
import zaldetra.utils.Log;

/**
 * Regla para remplazar textos en el zpl.
 * Ej. "ste pedido" >> "esté pedido"
 */
public class ZplReplacement {

    /**
     * The TypeReference keeps the element type so each array element is read as a ZplReplacement.
     */
    public static class DeserializerList extends Jsons.Deserializer<List<ZplReplacement>> {

        TypeReference<List<ZplReplacement>> type = new TypeReference<List<ZplReplacement>>() {
        };

        @Override
        public TypeReference<List<ZplReplacement>> type() {
            return type;
        }
    }

    /**
     * Texto a buscar
     */
    @JsonSerialize
    public String target; // ste pedido

    /**
     * Texto de reemplazo.
     */
    @JsonSerialize
    public String replacement; // esté pedido

    public ZplReplacement() {
    }

    public ZplReplacement(String target, String replacement) {
        this.target = target;
        this.replacement = replacement;
    }

    @Override
    public String toString() {
        return String.format("'%s' => '%s'", target, replacement);
    }

    /**
     * Buscar todas las coincidencias y remplazarlas.
     *
     * @param rules listas de remplazo
     * @param label code text
     * @return texto con los reemplazos aplicados
     */
    public static String replacement(List<ZplReplacement> rules, String label) {
        if (Log.isDebug()) {
            Log.d("replacement");
        }
        // With no rules, the label is returned untouched.
        if (rules.isEmpty()) {
            return label;
        }
        String result = label;
        if (Log.isDebug()) {
            StringBuilder d = new StringBuilder("rules:[");
            for (ZplReplacement rule : rules) {
                d.append(rule).append("\n");
            }
            d.append("]");
            Log.d(d.toString());
        }
        for (ZplReplacement rule : rules) {
            // Matching is literal, not regex, and replaces every occurrence. Rules run in list
            // order, each on the previous output: "a"->"b" then "b"->"c" turns "a" into "c".
            result = result.replace(rule.target, rule.replacement);
        }
        return result;
    }

}
