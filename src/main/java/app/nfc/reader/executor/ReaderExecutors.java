package app.nfc.reader.executor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The executors of a chip read, one set per tag timeout: the document-type selection runs at once
 * on the caller's thread (so the read that follows finds its state), the read itself on a
 * background thread, one read at a time.
 */
public final class ReaderExecutors {

    private static final Map<Integer, ReaderExecutors> BY_TIMEOUT = new HashMap<Integer, ReaderExecutors>();

    public final Executor executor;
    public final ExecutorService threadPool;

    private ReaderExecutors(final int timeout) {
        this.executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        };
        this.threadPool = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "nfc-read-" + timeout);
            thread.setDaemon(true);
            return thread;
        });
    }

    public static synchronized ReaderExecutors getExecutors(int timeout) {
        ReaderExecutors executors = BY_TIMEOUT.get(timeout);
        if (executors == null) {
            executors = new ReaderExecutors(timeout);
            BY_TIMEOUT.put(timeout, executors);
        }
        return executors;
    }
}
