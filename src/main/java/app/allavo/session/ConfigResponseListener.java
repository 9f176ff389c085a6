/*
 * Handles the config response for a factory's background run. A JSON body becomes the factory's
 * SessionConfig and triggers its ready check. A non-JSON body or a parse failure is reported as a
 * factory error instead.
 */
package app.allavo.session;

import android.util.Log;

import org.json.JSONException;

import app.net.mime.JsonPart;
import app.net.mime.MimePart;
import app.util2.ResultCallback;

public class ConfigResponseListener implements ResultCallback {
    public final MrtdSessionFactory factory;

    public ConfigResponseListener(MrtdSessionFactory factory) {
        this.factory = factory;
    }

    @Override
    public void onResult(Object obj) {
        MimePart part = (MimePart) obj;
        Log.d("MRTDSessionFactory", "retrieveConfig onSuccess");
        if (part instanceof JsonPart) {
            try {
                this.factory.config = SessionConfig.fromJson(((JsonPart) part).json);
                // Ready is only announced once challenges are also held, so this may post nothing
                // yet.
                this.factory.notifyFactoryReady();
            } catch (JSONException | IllegalArgumentException e) {
                this.factory.notifyFactoryError(e);
            }
        } else {
            this.factory.notifyFactoryError(new IllegalArgumentException("Config response is not a JSON response!"));
        }
    }
}
