/*
 * Builds a remote reading session through two chained HTTP calls to the configured service.
 * newSession wraps the context, listener and error callback in weak references and calls
 * requestConfig, which fetches and parses the session configuration. Only when that succeeds does
 * it call requestChallenge, which fetches one challenge, derives the device-to-server clock offset
 * from a response header and creates a RemoteSession. Each outcome the code handles is posted to
 * the main-thread handler through CompletionNotifier or ErrorNotifier, so callbacks are skipped if
 * their targets were collected. Callers must therefore keep their own strong references to the
 * listener and callback until one of them fires.
 */
package nl.galtatia.iddoc.connector.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Keep;

import textutil.LogText;

import i.a.connector.http.HttpRequest;
import app.net.mime.JsonPart;
import app.net.mime.MimePart;
import app.allavo.session.AaChallenge;
import app.allavo.session.AaChallenges;
import app.allavo.session.RemoteSession;
import app.allavo.session.SessionConfig;
import i.a.connector.session.ReadIdListener;
import i.a.connector.session.ServiceConfig;
import app.util2.ErrorCallback;
import app.util2.ResultCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import nl.galtatia.mrtd.model.ReadIDSession;

import org.json.JSONException;

/**
 * Creates {@link ReadIDSession}s.
 */
@Keep
public class MRTDSessionManager {
    private static final String TAG = "MRTDSessionManager";
    private static final String GET_CHALLENGES_REST_PATH = "getChallenges(number=1)";
    private static final String GET_CONFIG_REST_PATH = "getConfig()";
    private final ServiceConfig connectorConfiguration;
    /**
     * Bound to the main looper, so every posted notifier runs on the UI thread in posting order,
     * whatever thread the HTTP callbacks arrive on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Create a new MRTDSessionManager.
     *
     * @param connectorConfiguration the configuration used for the HTTP requests
     */
    public MRTDSessionManager(ServiceConfig connectorConfiguration) {
        this.connectorConfiguration = connectorConfiguration;
    }

    /**
     * Uses java.net.URL relative resolution against the configured base: a base path of /svc/
     * gives /svc/getConfig(), while /svc without the trailing slash gives /getConfig(), replacing
     * the last segment. If resolution throws, the error is only logged and the request goes to the
     * unmodified base URL.
     */
    private HttpRequest createHttpRequest(String path) throws IOException {
        URL url = this.connectorConfiguration.getUrl();
        try {
            url = new URL(url, path);
        } catch (MalformedURLException e) {
            Log.e(TAG, "We should not be able to reach this point with a bad base URL", e);
        }
        return new HttpRequest(url, this.connectorConfiguration, null, null);
    }

    /**
     * Posting instead of calling directly moves delivery to the main thread, and the weak
     * reference is only resolved when the posted task runs.
     */
    private void notifyCompletionHandler(final WeakReference<ReadIdListener> wireadIdListener, final ReadIDSession session) {
        handler.post(new CompletionNotifier(wireadIdListener, session));
    }

    private void notifyErrorHandler(final WeakReference<ErrorCallback> weCB, final Throwable error) {
        handler.post(new ErrorNotifier(weCB, error));
    }

    /**
     * Returns device clock minus server clock in milliseconds, or 0 when the X-Galtatia-Date
     * header is missing, empty or unparsable. For example, if the device reads 5000 ms later than
     * the server's timestamp, the result is 5000. The header carries whole seconds in UTC, so
     * sub-second time and transit delay also end up in the offset.
     */
    private long getServerTimeOffset(Map<String, List<String>> headers) {
        // A parse failure also leaves zero, so callers cannot tell a missing header from a device
        // clock that matches the server exactly.
        long result = 0L;
        // The lookup uses this exact key spelling; a map holding the header under different
        // capitalization is treated as missing.
        if (headers.containsKey("X-Galtatia-Date")) {
            List<String> dateStrings = headers.get("X-Galtatia-Date");
            if (dateStrings != null && !dateStrings.isEmpty()) {
                // Only the first value is used when the header repeats.
                String serverDateStr = dateStrings.get(0);
                if (serverDateStr != null) {
                    Calendar cal = Calendar.getInstance();
                    // The pattern has no zone field, so the UTC zone set next is what fixes the
                    // parsed instant; left at a device default one hour ahead of UTC, the offset
                    // would shift by an hour. parse(String) also ignores any text after the
                    // seconds field.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    long serverSec;
                    try {
                        Date serverDate = df.parse(serverDateStr);
                        Objects.requireNonNull(serverDate);
                        cal.setTime(serverDate);
                        // Despite the variable name, this is the device clock, sampled after
                        // parsing.
                        serverSec = System.currentTimeMillis();
                        result = serverSec - cal.getTimeInMillis();
                    } catch (ParseException e) {
                        Log.w(TAG, "Could not parse X-Galtatia-Date: " + serverDateStr);
                    }
                } else {
                    Log.w(TAG, "Response header X-Galtatia-Date is null!");
                }
            } else {
                Log.w(TAG, "Response header X-Galtatia-Date is null or empty!");
            }
        } else {
            Log.w(TAG, "Response header does not contain X-Galtatia-Date!");
        }

        return result;
    }

    /**
     * Second step, reached only from requestConfig after the config parsed successfully.
     */
    private void requestChallenge(final WeakReference<Context> weContext, final WeakReference<ReadIdListener> wireadIdListener, final WeakReference<ErrorCallback> weCB, final SessionConfig sessionConfig) {
        Log.d(TAG, "Requesting challenge...");

        try {
            // The path asks the service for exactly one challenge.
            HttpRequest task = createHttpRequest(GET_CHALLENGES_REST_PATH);
            task.submit().execute(new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    MimePart mimePart = (MimePart) result;
                    Log.d(TAG, "Got challenge response");

                    if (!(mimePart instanceof JsonPart)) {
                        notifyErrorHandler(weCB, new IllegalArgumentException("Challenge response is not a valid JSON response!"));
                        return;
                    }

                    JsonPart response = (JsonPart) mimePart;
                    // The offset is computed first because parseChallenges takes it alongside the
                    // JSON body.
                    long serverTimeOffSet = getServerTimeOffset(response.headers);
                    AaChallenges aaChallenges = AaChallenges.parseChallenges(response.json, serverTimeOffSet);

                    // A null result and an empty list both count as an invalid response and end
                    // the flow with an error; if several challenges arrive, only the first is
                    // used.
                    if (aaChallenges == null || aaChallenges.challenges.isEmpty()) {
                        notifyErrorHandler(weCB, new IllegalArgumentException("Challenge response is not a valid JSON response!"));
                        return;
                    }

                    AaChallenge aachallenge = aaChallenges.challenges.get(0);
                    Log.d(TAG, "Parsed challenge");

                    // The context was held weakly; if it was collected while the request was in
                    // flight, the flow ends with an error instead of building a session.
                    Context context = weContext.get();
                    if (context != null) {
                        // The challenge's JWT is passed separately as the session token, together
                        // with the config fetched in the previous step.
                        RemoteSession remoteSession = new RemoteSession(context, connectorConfiguration, aachallenge, sessionConfig, aachallenge.jwtToken);
                        notifyCompletionHandler(wireadIdListener, remoteSession);
                    } else {
                        IllegalArgumentException argException = new IllegalArgumentException("Context is null!");
                        notifyErrorHandler(weCB, argException);
                    }

                }
            }, new ErrorCallback() {
                @Override
                public void onError(Throwable error) {
                    Log.e(TAG, LogText.builder("getChallenge error: ").append(error.getMessage()).toString(), error);
                    notifyErrorHandler(weCB, error);
                }
            });
        } catch (IOException e) {
            // An IOException here comes from building or submitting the request, before any
            // network callback, and is reported through the same posted error path.
            Log.e(TAG, LogText.builder("getChallenge error: ").append(e.getMessage()).toString(), e);
            notifyErrorHandler(weCB, e);
        }
    }

    /**
     * Requests the SessionConfig and, once it is obtained, a challenge.
     *
     * @param weContext        the application context used for the new session
     * @param wireadIdListener called if the session was successfully created
     * @param weCB             called if obtaining the config or the challenge failed for whatever reason.
     *                         You can display an appropriate error message to the user.
     */
    private void requestConfig(final WeakReference<Context> weContext, final WeakReference<ReadIdListener> wireadIdListener, final WeakReference<ErrorCallback> weCB) {
        Log.d(TAG, "Requesting config...");

        try {
            HttpRequest request = createHttpRequest(GET_CONFIG_REST_PATH);
            request.submit().execute(new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    MimePart mimePart = (MimePart) result;
                    Log.d(TAG, "Got config response");

                    // Any part type other than JsonPart ends the flow here with an error.
                    if (!(mimePart instanceof JsonPart)) {
                        notifyErrorHandler(weCB, new IllegalArgumentException("Config response is not a valid JSON response!"));
                        return;
                    }

                    JsonPart jsonResponse = (JsonPart) mimePart;

                    // Parsing and chaining share one try, so a config that fails to parse never
                    // reaches the challenge step; JSONException and IllegalArgumentException
                    // become error callbacks.
                    try {
                        SessionConfig sessionConfig = SessionConfig.fromJson(jsonResponse.json);
                        Log.d(TAG, "Parsed config");
                        requestChallenge(weContext, wireadIdListener, weCB, sessionConfig);
                    } catch (JSONException | IllegalArgumentException e) {
                        notifyErrorHandler(weCB, e);
                    }
                }

            }, new ErrorCallback() {
                @Override
                public void onError(Throwable error) {
                    Log.e(TAG, LogText.builder("getConfig error: ").append(error.getMessage()).toString(), error);
                    notifyErrorHandler(weCB, error);
                }
            });
        } catch (IOException e) {
            Log.e(TAG, LogText.builder("getConfig error: ").append(e.getMessage()).toString(), e);
            notifyErrorHandler(weCB, e);
        }
    }

    /**
     * Returns immediately and reports later on the main thread through the listener or the error
     * callback. getApplicationContext is called synchronously, so a null context throws here
     * instead of reaching the error callback.
     */
    public void newSession(Context context, ReadIdListener readIdListener, ErrorCallback errorCallback) {

        // The application context is stored rather than the passed one, so the session is not
        // built from a short-lived component; it is still only weakly held.
        WeakReference<Context> weCtx = new WeakReference<>(context.getApplicationContext());
        WeakReference<ReadIdListener> weRIL = new WeakReference<>(readIdListener);
        WeakReference<ErrorCallback> weEC = new WeakReference<>(errorCallback);

        requestConfig(weCtx, weRIL, weEC);
    }
}
