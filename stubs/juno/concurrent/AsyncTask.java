/*
 * Stand-in for the juno library's juno.concurrent.AsyncTask, which no registry serves: only the
 * members this project calls, written from its callers.
 */
package juno.concurrent;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

public class AsyncTask<T> implements Async<T> {

    private final Callable<T> callable;

    public AsyncTask(Callable<T> callable) {
        this.callable = callable;
    }

    /**
     * Runs the task on a background thread and hands its result or its exception on.
     */
    public void then(Consumer<T> onResult, Consumer<Exception> onError) {
        Thread thread = new Thread(() -> {
            T result;
            try {
                result = callable.call();
            } catch (Exception e) {
                onError.accept(e);
                return;
            }
            onResult.accept(result);
        });
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public T await() throws Exception {
        return callable.call();
    }
}
