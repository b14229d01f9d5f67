/*
 * Stand-in for the vendor's payments and licence service, which can't be had: it refuses every
 * trial, and nothing makes a trial pass.
 */
package zaldetra.api;

import java.util.Date;

import juno.concurrent.Async;

import org.json.JSONObject;

public final class PaymentsApi {

    private static final PaymentsApi INSTANCE = new PaymentsApi();

    private PaymentsApi() {
    }

    public static PaymentsApi get() {
        return INSTANCE;
    }

    public Async<JSONObject> prueba(Date fecha) {
        return () -> {
            throw new Exception("The payments service is not available: trial refused");
        };
    }
}
