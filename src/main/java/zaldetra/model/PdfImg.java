/*
 * A drawable image node that holds encoded image bytes with position, size, rotation angle, colour
 * and image filters, and opacity, all serialized by Jackson except the cached bitmap.
 * bufferedImage builds the processed bitmap lazily: it decodes data (or falls back to a blank
 * image), applies opacity, runs both filters in the order isReverseOrder selects, rotates, and
 * then keeps the result in cacheImg. The setters for data, angle, filters, order and opacity clear
 * that cache through invalidCache, so the next paint rebuilds it. paintComponent draws the cached
 * bitmap scaled, then a border and a focus overlay, before calling the superclass.
 */
package zaldetra.model;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.type.TypeReference;

import zaldetra.components.PDNodeView;
import zaldetra.db.Jsons;
import zaldetra.utils.img.DitherFilter;
import zaldetra.utils.img.ImageUtils;

/**
 * Imagen dibujable en la plantilla, con filtros, opacidad y rotación.
 */
public class PdfImg extends PDNodeView {

    /**
     * Hands Jackson a TypeReference so the list keeps its PdfImg element type despite generic
     * erasure; PdfTemplate uses it for its images list.
     */
    public static class DeserializerList extends Jsons.Deserializer<List<PdfImg>> {

        TypeReference<List<PdfImg>> type = new TypeReference<List<PdfImg>>() {
        };

        @Override
        public TypeReference<List<PdfImg>> type() {
            return type;
        }

    }

    /**
     * Colour filter codes read by filterColor; NONE and any unlisted value leave the image
     * unchanged.
     */
    public static interface FilterColor {

        public static final int NONE = -1;
        public static final int BLACK_AND_WHITE = 0;
        public static final int SCALE_GRAY = 1;
    }

    /**
     * Image filter codes read by filterImg; NONE and any unlisted value leave the image unchanged.
     */
    public static interface FilterImg {

        public static final int NONE = -1;
        public static final int DITHER = 0;
    }

    @JsonProperty("x")
    private int x;

    @JsonProperty("y")
    private int y;

    @JsonProperty("width")
    private int width;

    @JsonProperty("height")
    private int height;

    @JsonProperty("data")
    private byte[] data;

    @JsonProperty("angle")
    private int angle;

    /**
     * Filtro de imagen
     */
    @JsonProperty("filterImg")
    private int filterImg = FilterImg.NONE;

    /**
     * Filtro de color
     */
    @JsonProperty("filterColor")
    private int filterColor = FilterColor.NONE; // 0 blanco y negro, 1 Escala de grises

    /**
     * Opasidad de la imagen, rango de 0 a 1, Ej: 0.3f
     */
    @JsonProperty("opacity")
    private float opacity = -1f;

    /**
     * Cuando esta en verdadero, el orden de filter es primero imagenes y segundo colores
     */
    @JsonProperty("isReverseOrder")
    private boolean isReverseOrder;

    /**
     * Agregar imagen detras del texto
     */
    @JsonProperty("behind")
    public boolean behind = false;

    /**
     * Cache de imagen, la imagen se almacena ya con las modificaciones (filter, rotate).
     */
    @JsonIgnore
    private BufferedImage cacheImg;

    /**
     * Field initializers have already run, so opacity is -1, both filters are NONE and angle is 0.
     * bufferedImage therefore stores the given image unchanged, or decodes data when it is null.
     */
    public PdfImg(int x, int y, int width, int height, byte[] data, BufferedImage cache) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.data = data;
        this.cacheImg = bufferedImage(cache);
    }

    public PdfImg(int x, int y, int width, int height, byte[] data) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.data = data;
    }

    /**
     * ImageIO.read returns null for an unrecognised format, which makes getWidth throw. That case
     * and any read error fall back to a 200x200 size with no cache.
     */
    public PdfImg(byte[] data) {
        this.data = data;
        try (ByteArrayInputStream is = new ByteArrayInputStream(data)) {
            BufferedImage img = ImageIO.read(is);
            this.width = img.getWidth();
            this.height = img.getHeight();
            this.cacheImg = bufferedImage(img);
        } catch (Exception e) {
            this.width = 200;
            this.height = 200;
        }
    }

    public PdfImg() {
    }

    @Override
    public PdfImg clone() {
        // Copies the bytes so the clone shares no array with this node. The cache is not copied
        // and is rebuilt on the clone's first paint.
        byte[] newData = new byte[data.length];
        System.arraycopy(data, 0, newData, 0, data.length);
        PdfImg newImg = new PdfImg(x, y, width, height, newData);
        newImg.angle = angle;
        newImg.filterImg = filterImg;
        newImg.filterColor = filterColor;
        newImg.isReverseOrder = isReverseOrder;
        newImg.opacity = opacity;
        newImg.behind = behind;
        return newImg;
    }

    /**
     * @return data, bytes de la imagen
     */
    public byte[] getData() {
        return data;
    }

    /**
     * @param data, bytes de la imagen
     */
    public void setData(byte[] data) {
        this.data = data;
        this.invalidCache();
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

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
        invalidCache();
    }

    public int getFilterImg() {
        return filterImg;
    }

    public void setFilterImg(int filterImg) {
        this.filterImg = filterImg;
        invalidCache();
    }

    public int getFilterColor() {
        return filterColor;
    }

    public void setFilterColor(int filterColor) {
        this.filterColor = filterColor;
        invalidCache();
    }

    public boolean isIsReverseOrder() {
        return isReverseOrder;
    }

    public void setIsReverseOrder(boolean isReverseOrder) {
        this.isReverseOrder = isReverseOrder;
        invalidCache();
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        invalidCache();
    }

    @Override
    public String toString() {
        return '{' + super.toString() + ", angle=" + angle + ", filterColor=" + filterColor + ", opacity=" + opacity + ", filterImg=" + filterImg + ", isReverseOrder=" + isReverseOrder + '}';
    }

    private BufferedImage createBufferedImage() {
        // A zero width or height yields a 1x1 transparent image, because BufferedImage rejects
        // zero dimensions.
        if (width == 0 || height == 0) {
            return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        }
        // With no bytes to decode, a transparent image of the node's size stands in.
        if (data == null || data.length == 0) {
            return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }
        try (ByteArrayInputStream is = new ByteArrayInputStream(data)) {
            return ImageIO.read(is);
        } catch (Exception e) {
            return new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
        }
    }

    private BufferedImage filterImg(BufferedImage img) {
        switch (filterImg) {
            case FilterImg.DITHER:
                return DitherFilter.apply(img);
            default:
                return img;
        }
    }

    private BufferedImage filterColor(BufferedImage img) {
        switch (filterColor) {
            case FilterColor.BLACK_AND_WHITE:
                return ImageUtils.blackAndWhite(img);
            case FilterColor.SCALE_GRAY:
                return ImageUtils.grayscale(img);
            default:
                return img;
        }
    }

    /**
     * Devuelve la imagen en cache, o la genera aplicando opacidad, filtros y rotación.
     *
     * @param img imagen base, si es null se lee de data
     * @return imagen procesada
     */
    public synchronized BufferedImage bufferedImage(BufferedImage img) {
        if (cacheImg != null) {
            return cacheImg;
        }
        if (img == null) {
            img = createBufferedImage();
        }
        // The default of -1 skips this step; only values from 0 to 1 inclusive, such as 0.3, are
        // applied.
        if (opacity >= 0 && opacity <= 1.0) {
            img = ImageUtils.opacity(img, opacity);
        }
        // With filterColor SCALE_GRAY and filterImg DITHER, the default order is grayscale then
        // dither; isReverseOrder dithers first and then greys.
        if (isReverseOrder) {
            img = filterColor(filterImg(img));
        } else {
            img = filterImg(filterColor(img));
        }
        // Rotation runs last, so the filters always work on the unrotated image.
        if (angle != 0) {
            img = ImageUtils.rotate(img, angle);
        }
        cacheImg = img;
        return cacheImg;
    }

    public BufferedImage bufferedImage() {
        return bufferedImage(null);
    }

    /**
     * Invalidar cache de imagen, se debe llamar si a cambiado algunos de los valores de este imagen.
     */
    public synchronized void invalidCache() {
        this.cacheImg = null;
    }

    @Override
    public void paintComponent(Graphics2D g2, int scale, boolean isFocus) {
        // Focus draws the image at the 06 composite; otherwise a node placed behind text uses the
        // fainter 03 and a normal node uses 09.
        g2.setComposite(isFocus ? COMPOSITE_OVER_06 : (behind ? COMPOSITE_OVER_03 : COMPOSITE_OVER_09));
        BufferedImage bi = bufferedImage();
        // Every coordinate and size is multiplied by the integer view scale; for example, x=10 at
        // scale 2 is drawn at 20.
        g2.drawImage(bi, getX() * scale, getY() * scale, getWidth() * scale, getHeight() * scale, null);
        g2.setStroke(isFocus ? STROKE_2 : STROKE_1);
        g2.setComposite(isFocus ? COMPOSITE_OVER_06 : (behind ? COMPOSITE_OVER_02 : COMPOSITE_OVER_06));
        g2.setPaint(isFocus ? B_COLOR_FOCUS : B_COLOR_1);
        g2.drawRect(getX() * scale, getY() * scale, getWidth() * scale, getHeight() * scale);
        // Only a focused node gets the translucent fill, painted over the image and its border.
        if (isFocus) {
            g2.setComposite(COMPOSITE_OVER_03);
            g2.setPaint(isFocus ? COLOR_FOCUS : COLOR_1);
            g2.fillRect(getX() * scale, getY() * scale, getWidth() * scale, getHeight() * scale);
        }
        super.paintComponent(g2, scale, isFocus);
    }

    @Override
    public void rotate(int angle) {
        // Adds to the current angle (90 followed by rotate(90) gives 180). Going through setAngle
        // clears the cache, so the next paint shows the new rotation.
        setAngle(this.angle + angle);
        super.rotate(angle);
    }

}
