/*
 * Polls a set of folders once a second on a low-priority daemon thread and passes each plain file
 * found to a callback, with its lower-cased extension and the folder entry it came from. The
 * thread field is also the stop signal: run loops only while it still names the running thread, so
 * start first stops any earlier poller and stop clears the field and then joins. Folders are kept
 * in a copy-on-write list, so add, remove and setPaths can be called from other threads while a
 * pass walks its own snapshot. Listing and permission failures go to the callback's onFaild and do
 * not end the loop.
 */
package zaldetra.services;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zaldetra.utils.Archivo;

public class WatchFiles implements Runnable, Comparator<WatchFiles.OnPath> {

    /**
     * Volatile so the poller sees stop() clearing it; a null or different thread ends the loop at
     * its next check.
     */
    private volatile Thread thread;
    /**
     * May be null, in which case onFaild and watchFile do nothing.
     */
    private Callback callback;
    private final List<OnPath> paths = new CopyOnWriteArrayList<>();

    public void start(Callback callback) {
        // The old pass is waited for before the callback is replaced, so that pass never calls the
        // new callback.
        stop();
        this.callback = callback;
        thread = new Thread(this);
        thread.setPriority(Thread.MIN_PRIORITY);
        // A daemon poller does not keep the JVM alive once other threads finish.
        thread.setDaemon(true);
        thread.start();
    }

    public void start() {
        start(null);
    }

    public void stop() {
        Thread t = thread;
        if (t != null) {
            // The poller ends after the pass under way, which is waited for, so no file is left
            // half handled. A callback that stops its own poller does not wait for itself.
            thread = null;
            if (t != Thread.currentThread()) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override
    @SuppressWarnings("empty-statement")
    public int compare(OnPath a, OnPath b) {
        // Uses the entries' own natural order; because OnPath is used raw here, each compareTo
        // must accept any other registered OnPath.
        return a.compareTo(b);
    }

    @Override
    public void run() {
        while (thread == Thread.currentThread()) {
            // Sorting runs on every pass, so folders added since the last pass are also visited in
            // order. Each pass visits the folders as they stood when it began.
            Collections.sort(paths, this);
            for (OnPath onPath : paths) {
                File path = onPath.path();
                if (path == null) {
                    continue;
                }
                if (path.exists() == false) {
                    continue;
                }

                // A folder that is readable or writable is listed; listFiles returns null when the
                // path is not a directory or cannot be read, so a registered plain file reports
                // access denied on every pass.
                if (path.canRead() || path.canWrite()) {
                    //listamos los archivos de la carpeta
                    File[] list = path.listFiles();
                    if (list == null) {
                        onFaild(new SecurityException("Access denied by the system"));
                        continue;
                    }
                    for (File f : list) {
                        try {
                            if (f.isFile()) {
                                // Lower-casing lets the callback treat "PDF" and "pdf" the same.
                                String fileExt = Archivo.ext(f).toLowerCase();
                                watchFile(f, fileExt, onPath);
                            }
                        } catch (Exception e) {
                            // Catching per file lets one failing file be reported without skipping
                            // the rest of the folder.
                            onFaild(e);
                        }
                    }
                } else {
                    //no tiene permisos
                    onFaild(new SecurityException("Access denied by the system"));
                }
            }
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
                // An interrupt during the pause ends the poller even though the thread field is
                // still set.
                break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public ArrayList<OnPath> paths() {
        // copia de la lista
        return new ArrayList(paths);
    }

    public void add(OnPath path) {
        paths.add(path);
    }

    public void addAll(List<OnPath> paths) {
        for (OnPath path : paths) {
            add(path);
        }
    }

    public void remove(OnPath path) {
        paths.remove(path);
    }

    /**
     * Between clear and addAll the list is briefly empty; a pass already running keeps the
     * snapshot it started with.
     */
    public <V extends OnPath> void setPaths(List<V> list) {
        this.paths.clear();
        this.paths.addAll(list);
    }

    public void onFaild(Exception e) {
        if (callback != null) {
            callback.onFaild(e);
        }
    }

    public void watchFile(File file, String fileExt, OnPath onPath) throws Exception {
        if (callback != null) {
            callback.watchFile(file, fileExt, onPath);
        }
    }

    public static interface Callback {

        public void onFaild(Exception e);

        public void watchFile(File file, String fileExt, OnPath onPath) throws Exception;
    }

    /**
     * Default callback that prints failures and ignores files, so a subclass can override only the
     * method it needs.
     */
    public static class CallbackAdp implements Callback {

        @Override
        public void onFaild(Exception e) {
            e.printStackTrace();
        }

        @Override
        public void watchFile(File file, String fileExt, OnPath onPath) throws Exception {

        }
    }

    /**
     * path() may return null, and such entries are skipped on each pass.
     */
    public static interface OnPath<T> extends Comparable<T> {

        public File path();

        public T model();

    }
}
