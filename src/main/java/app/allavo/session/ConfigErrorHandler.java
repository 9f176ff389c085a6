/*
 * Handles a failed configuration download for MrtdSessionFactory by writing the outcome into the
 * factory's config field and then signalling the factory as ready or as failed.
 */
package app.allavo.session;

import java.net.HttpURLConnection;
import android.util.Log;

import i.a.connector.http.HttpException;
import app.util2.ErrorCallback;

public class ConfigErrorHandler implements ErrorCallback {
    public final MrtdSessionFactory session;

    public ConfigErrorHandler(MrtdSessionFactory session) {
        this.session = session;
    }

    @Override
    public void onError(Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            // Only an HTTP 404 is treated as no remote configuration: the factory gets a default
            // SessionConfig and is reported ready. Every other error clears config and is reported
            // as a factory error.
            if (httpException.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                Log.d("MRTDSessionFactory", "retrieveConfig onError: " + throwable.getMessage(), throwable);
                this.session.config = new SessionConfig();
                this.session.notifyFactoryReady();
                return;
            }
        }
        Log.e("MRTDSessionFactory", "retrieveConfig onError: " + throwable.getMessage(), throwable);
        this.session.config = null;
        this.session.notifyFactoryError(throwable);
    }
}
