/*
 * Tests PdfImg through the pixels it produces: the color and image filters, opacity, rotation,
 * cloning, bytes that are not an image, and painting at a scale.
 */
package zaldetra.model;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

public class PdfImgTest {

    /**
     * Builds PNG bytes for a solid-color image.
     */
    public static byte[] png(int width, int height, Color color) throws Exception {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * The set of distinct ARGB values, used to see how many colors an image has.
     */
    private static Set<Integer> colores(BufferedImage img) {
        Set<Integer> set = new HashSet<>();
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                set.add(img.getRGB(x, y));
            }
        }
        return set;
    }

    @Test
    void filtrosOpacidadYRotacion() throws Exception {
        PdfImg img = new PdfImg(png(8, 4, new Color(100, 100, 100)));
        assertEquals(8, img.getWidth());
        assertEquals(4, img.getHeight());
        // Gray 100 in every channel, fully opaque, is one color: 0xFF646464.
        assertEquals(Set.of(0xFF646464), colores(img.bufferedImage()));
        img.setFilterColor(PdfImg.FilterColor.BLACK_AND_WHITE);
        // A uniform image stays a single color under black and white.
        assertEquals(1, colores(img.bufferedImage()).size());
        img.setFilterColor(PdfImg.FilterColor.SCALE_GRAY);
        int gris = img.bufferedImage().getRGB(0, 0);
        // A gray pixel has equal red, green and blue.
        assertTrue((gris & 0xFF) == ((gris >> 8) & 0xFF) && (gris & 0xFF) == ((gris >> 16) & 0xFF));
        img.setFilterColor(PdfImg.FilterColor.NONE);
        img.setFilterImg(PdfImg.FilterImg.DITHER);
        // Dithering a uniform mid gray has to produce both pure black and pure white.
        assertEquals(Set.of(0xFF000000, 0xFFFFFFFF), colores(img.bufferedImage()));
        img.setFilterImg(PdfImg.FilterImg.NONE);
        img.setOpacity(0.5f);
        // Opacity 0.5 gives alpha 127.5, so 128 with a tolerance of 1.
        assertEquals(128, img.bufferedImage().getRGB(0, 0) >>> 24, 1);
        // A quarter turn swaps width and height on the node and on the image it renders.
        img.rotate(90);
        assertEquals(4, img.getWidth());
        assertEquals(8, img.getHeight());
        assertEquals(4, img.bufferedImage().getWidth());
        assertEquals(8, img.bufferedImage().getHeight());
    }

    @Test
    void copiaYBytesQueNoSonImagen() throws Exception {
        PdfImg img = new PdfImg(1, 2, 3, 4, png(3, 4, Color.RED));
        img.setAngle(180);
        img.behind = true;
        PdfImg copia = img.clone();
        // The clone gets its own copy of the bytes with the same content.
        assertNotSame(img.getData(), copia.getData());
        assertArrayEquals(img.getData(), copia.getData());
        assertEquals(img.toString(), copia.toString());
        assertTrue(copia.behind);
        PdfImg mala = new PdfImg(new byte[]{1, 2, 3});
        // Bytes that cannot be decoded are expected to give a 200x200 image.
        assertEquals(200, mala.getWidth());
        assertEquals(200, mala.getHeight());
    }

    @Test
    void pintaEnLaEscala() throws Exception {
        BufferedImage lienzo = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = lienzo.createGraphics();
        // At scale 2 the 10x10 image at (2,2) covers pixels 4 to 23, so (12,12) is white and
        // (30,30) stays black.
        new PdfImg(2, 2, 10, 10, png(5, 5, Color.WHITE)).paintComponent(g, 2, false);
        assertEquals(AlphaComposite.SrcOver, g.getComposite());
        assertTrue((lienzo.getRGB(12, 12) & 0xFF) > 200);
        assertEquals(0, lienzo.getRGB(30, 30) & 0xFFFFFF);
    }
}
