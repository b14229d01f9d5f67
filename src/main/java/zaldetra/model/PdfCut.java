/*
 * Cut rectangle kept as four plain ints and read and written as JSON. Its getters and setters are
 * the ones PDNodeView uses, so rotate swaps width and height, and toString prints these four
 * values.
 */
package zaldetra.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.type.TypeReference;

import zaldetra.components.PDNodeView;
import zaldetra.db.Jsons;

/**
 * Rectangulo a recortar de una paguina, en puntos PDF desde la esquina superior izquierda.
 */
public class PdfCut extends PDNodeView {

    /**
     * The TypeReference keeps the element type so each array element is read as a PdfCut.
     */
    public static class DeserializerList extends Jsons.Deserializer<List<PdfCut>> {

        /**
         * The anonymous subclass keeps List<PdfCut> as a generic type at runtime, which a class
         * literal cannot express.
         */
        TypeReference<List<PdfCut>> type = new TypeReference<List<PdfCut>>() {
        };

        @Override
        public TypeReference<List<PdfCut>> type() {
            return type;
        }
    }

    /**
     * These names fix the JSON keys, so stored files must use x, y, width and height.
     */
    @JsonProperty("x")
    private int x;

    @JsonProperty("y")
    private int y;

    @JsonProperty("width")
    private int width;

    @JsonProperty("height")
    private int height;

    /**
     * No-argument constructor for reading from JSON; the annotated fields are filled in
     * afterwards.
     */
    public PdfCut() {
    }

    /**
     * Values are PDF points measured from the top-left corner, as PDPageView.box expects when it
     * flips y.
     */
    public PdfCut(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public void setX(int x) {
        this.x = x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public void setY(int y) {
        this.y = y;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }
}
