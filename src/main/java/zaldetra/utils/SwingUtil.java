/*
 * Shows an exception's message in a modal error dialog titled with Conf.APP_NAME.
 */
package zaldetra.utils;

import java.awt.Component;

import javax.swing.JOptionPane;

import zaldetra.config.Conf;

public final class SwingUtil {

    private SwingUtil() {
    }

    public static void mostrar_error(Component parent, Exception e) {
        JOptionPane.showMessageDialog(parent, e.getMessage(), Conf.APP_NAME, JOptionPane.ERROR_MESSAGE);
    }
}
