package app.passport.transport;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util2.ErrorCallback;
import app.util2.ResultCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import nl.galtatia.mrtd.util.Completable;

/**
 * A FutureTask whose outcome goes to the callbacks handed to execute: the result to the
 * ResultCallback, the cause of a failure to the ErrorCallback. Callbacks set after the task
 * finished are called at once; each task reports once.
 */
public class CallbackFutureTask<T> extends java.util.concurrent.FutureTask<T> implements Completable<T> {

    public ResultCallback<T> resultCallback;
    public ErrorCallback errorCallback;
    public boolean reported;

    public CallbackFutureTask(Callable<T> callable) {
        super(callable);
    }

    @Override
    public void execute(@NonNull ResultCallback<T> resultCallback, @Nullable ErrorCallback errorCallback) {
        synchronized (this) {
            this.resultCallback = resultCallback;
            this.errorCallback = errorCallback;
        }
        if (isDone()) {
            report();
        }
    }

    @Override
    public void cancel() {
        cancel(true);
    }

    @Override
    protected void done() {
        report();
    }

    public final void report() {
        ResultCallback<T> onResult;
        ErrorCallback onError;
        synchronized (this) {
            if (reported || resultCallback == null) {
                return;
            }
            reported = true;
            onResult = resultCallback;
            onError = errorCallback;
        }
        T result;
        try {
            result = get();
        } catch (ExecutionException e) {
            if (onError != null) {
                onError.onError(e.getCause());
            }
            return;
        } catch (Exception e) {
            // cancelled or interrupted
            if (onError != null) {
                onError.onError(e);
            }
            return;
        }
        onResult.onResult(result);
    }
}
