package nl.galtatia.mrtd.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.util2.Cancelable;
import app.util2.ErrorCallback;
import app.util2.ResultCallback;

/**
 * Interface for completable jobs.
 *
 * @param <T> The result type of this job.
 */
public interface Completable<T> extends Cancelable {
    /**
     * Run the operation in the background and pass its result to the callback.
     *
     * @param resultCallback Callback to forward result to.
     * @param errorCallback  Callback to forward an error to.
     */
    @WorkerThread
    void execute(@NonNull final ResultCallback<T> resultCallback, @Nullable final ErrorCallback errorCallback);
}
