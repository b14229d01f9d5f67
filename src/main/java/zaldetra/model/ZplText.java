package zaldetra.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

import zaldetra.utils.ZplViewer;

/**
 * Configuracion texto zpl
 */
public class ZplText {

    /**
     * Dots per millimeter, dpmm de la impresora.
     */
    @JsonProperty
    public int dpmm = 8;

    /**
     * Ancho de etiqueta en inch.
     */
    @JsonProperty
    public float width = 4f;

    /**
     * Alto de etiqueta en inch.
     */
    @JsonProperty
    public float height = 6f;

    /**
     * Al comienzo del codigo se agrega.
     */
    @JsonProperty
    public String prefix = defaultPrefix();

    /**
     * Al final del codigo se agrega.
     */
    @JsonProperty
    public String suffix;

    /**
     * Lista de remplazo al final del procesado del archivo pdf a texto.
     */
    @JsonProperty
    @JsonDeserialize(using = ZplReplacement.DeserializerList.class)
    public List<ZplReplacement> replacement_rules = new ArrayList<>();

    /**
     * @return not NULL
     */
    public ZplViewer api() {
        // Each call returns a new viewer. The rules are added to the viewer's own list, so later
        // changes to replacement_rules do not affect it, though the rule objects are shared.
        ZplViewer api = new ZplViewer();
        api.dpmm = dpmm;
        api.width = width;
        api.height = height;
        api.returnType = "application/pdf";
        api.index = -1;
        api.prefix = prefix;
        api.suffix = suffix;
        api.replacementRules.addAll(replacement_rules);
        return api;
    }

    private static String defaultPrefix() {
        // The default prefix is a complete label block of its own, from ^XA to ^XZ, which sets the
        // label home and barcode defaults before the converted code.
        return "^XA\n"
                + "\n"
                + "^FX Label home\n"
                + "^LH0,0\n"
                + "\n"
                + "^FX Barcode field default\n"
                + "^BY2,3,10\n"
                + "\n"
                + "^FX Encoding UTF-8\n"
                + "^CI28\n"
                + "\n"
                + "^XZ\n";
    }
}
