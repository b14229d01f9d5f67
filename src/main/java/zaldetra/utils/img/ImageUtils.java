/*
 * Image filters built on one private copy step that draws the source into a new image of the
 * target type, which is how black-and-white, gray and ARGB versions are made. Opacity scales each
 * pixel's alpha in an ARGB copy. Rotate draws about the centre into a canvas big enough for the
 * turned image. The source image is never written to.
 */
package zaldetra.utils.img;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Filtros de imagen; cada uno devuelve una imagen nueva.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    private static BufferedImage copy(BufferedImage img, int type) {
        BufferedImage result = new BufferedImage(img.getWidth(), img.getHeight(), type);
        Graphics2D g = result.createGraphics();
        // Only ARGB keeps transparency; other types are filled white first so transparent pixels
        // come out white rather than black.
        if (type != BufferedImage.TYPE_INT_ARGB) {
            // Lo transparente queda blanco, no negro.
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
        }
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return result;
    }

    public static BufferedImage blackAndWhite(BufferedImage img) {
        // Drawing into a one-bit image picks black or white for each pixel, without the error
        // spreading that DitherFilter does.
        return copy(img, BufferedImage.TYPE_BYTE_BINARY);
    }

    public static BufferedImage grayscale(BufferedImage img) {
        return copy(img, BufferedImage.TYPE_BYTE_GRAY);
    }

    /**
     * Copia ARGB con el alfa multiplicado por opacity (0 a 1).
     */
    public static BufferedImage opacity(BufferedImage img, float opacity) {
        BufferedImage result = copy(img, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                int argb = result.getRGB(x, y);
                // Example: alpha 255 at opacity 0.5 gives 127.5, which rounds to 128.
                int alpha = Math.round((argb >>> 24) * opacity);
                result.setRGB(x, y, (alpha << 24) | (argb & 0xFFFFFF));
            }
        }
        return result;
    }

    /**
     * Gira en el sentido del reloj, en una imagen que la contiene entera: a 90 grados se cambian
     * ancho y alto.
     */
    public static BufferedImage rotate(BufferedImage img, int degrees) {
        double rad = Math.toRadians(degrees);
        double sin = Math.abs(Math.sin(rad)), cos = Math.abs(Math.cos(rad));
        int w = img.getWidth(), h = img.getHeight();
        // Example: 8x4 at 90 degrees has cos 0 and sin 1, giving 4x8; at 45 degrees both sides
        // become round(12 x 0.7071) = 8.
        int newW = (int) Math.round(w * cos + h * sin);
        int newH = (int) Math.round(h * cos + w * sin);
        BufferedImage result = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // Move to the canvas centre, rotate, then shift back by half the source, so the image
        // turns about its own centre.
        g.translate(newW / 2.0, newH / 2.0);
        g.rotate(rad);
        g.translate(-w / 2.0, -h / 2.0);
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return result;
    }
}
