package zaldetra.utils;

public final class Utils {

    private Utils() {
    }

    /**
     * Duerme ms milisegundos; una interrupcion solo termina la espera.
     */
    public static void delay(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // fin de la espera
        }
    }
}
