/*
 * Takes every pixel to a gray level, then thresholds it in row order and pushes each pixel's
 * rounding error onto neighbours that have not been visited yet.
 */
package zaldetra.utils.img;

import java.awt.image.BufferedImage;

/**
 * Tramado por difusion de error (Floyd-Steinberg) a blanco y negro puro.
 */
public final class DitherFilter {

    private DitherFilter() {
    }

    public static BufferedImage apply(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        // Floats let the diffused error push values below 0 or above 255 and build up over pixels.
        float[][] gray = new float[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = img.getRGB(x, y);
                // Standard luma weights for red, green and blue.
                gray[y][x] = 0.299f * ((rgb >> 16) & 0xFF) + 0.587f * ((rgb >> 8) & 0xFF) + 0.114f * (rgb & 0xFF);
            }
        }
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float old = gray[y][x];
                // Example: gray 100 becomes black with error 100; the pixel to the right gets
                // 43.75, the one below 31.25, below-left 18.75 and below-right 6.25.
                float value = old < 128 ? 0 : 255;
                result.setRGB(x, y, value == 0 ? 0xFF000000 : 0xFFFFFFFF);
                float err = old - value;
                // Error that would fall outside the image is dropped.
                if (x + 1 < w) {
                    gray[y][x + 1] += err * 7 / 16;
                }
                if (y + 1 < h) {
                    if (x > 0) {
                        gray[y + 1][x - 1] += err * 3 / 16;
                    }
                    gray[y + 1][x] += err * 5 / 16;
                    if (x + 1 < w) {
                        gray[y + 1][x + 1] += err / 16;
                    }
                }
            }
        }
        return result;
    }
}
