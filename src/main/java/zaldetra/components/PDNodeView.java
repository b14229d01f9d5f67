package zaldetra.components;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Nodo con posicion y tamano sobre una paguina, en puntos PDF desde la esquina superior izquierda.
 */
public abstract class PDNodeView {

    public static final AlphaComposite COMPOSITE_OVER_02 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);
    public static final AlphaComposite COMPOSITE_OVER_03 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
    public static final AlphaComposite COMPOSITE_OVER_06 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f);
    public static final AlphaComposite COMPOSITE_OVER_09 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f);
    public static final Stroke STROKE_1 = new BasicStroke(1);
    public static final Stroke STROKE_2 = new BasicStroke(2);
    public static final Color B_COLOR_1 = Color.GRAY;
    public static final Color B_COLOR_FOCUS = Color.BLUE;
    public static final Color COLOR_1 = Color.LIGHT_GRAY;
    public static final Color COLOR_FOCUS = new Color(0x99CCFF);

    public abstract int getX();

    public abstract void setX(int x);

    public abstract int getY();

    public abstract void setY(int y);

    public abstract int getWidth();

    public abstract void setWidth(int width);

    public abstract int getHeight();

    public abstract void setHeight(int height);

    /**
     * Deja la composicion opaca, para que lo pintado despues no salga transparente.
     */
    public void paintComponent(Graphics2D g2, int scale, boolean isFocus) {
        g2.setComposite(AlphaComposite.SrcOver);
    }

    /**
     * Un cuarto de vuelta cambia ancho y alto, como ImageUtils.rotate con la imagen.
     */
    public void rotate(int angle) {
        if (angle % 180 != 0) {
            int width = getWidth();
            setWidth(getHeight());
            setHeight(width);
        }
    }

    @Override
    public String toString() {
        return "x=" + getX() + ", y=" + getY() + ", width=" + getWidth() + ", height=" + getHeight();
    }
}
