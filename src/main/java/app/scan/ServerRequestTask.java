/*
 * Sends the scanned document JSON to the session's biodata endpoint, turns the reply into an
 * NtdrResponse and posts a ResultDisplayTask to the UI thread to show it. The OkHttp call blocks,
 * so the task must run off the main thread. Without network the result is a fail with
 * NETWORK_ERROR; a non-2xx reply or an I/O or JSON error gives UNKNOWN_ERROR; a successful reply
 * maps a response-type of pass, fail or data, and turns any other type into a plain fail.
 */
package app.scan;

import android.content.Context;

import eu.quamera.netspassportreaderlib.views.DocumentScanActivity;
import eu.quamera.passportreader.utils.ResponseCode;

import app.core.AppHolder;
import app.core.HttpClientHolder;
import app.idp.model.SessionResponse;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.LoadingDialog;

import java.io.IOException;
import java.util.Locale;

import nets.passportreader.types.NtdrResponse;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the scanned document data to the session's server and hands the response to the UI thread.
 */
final public class ServerRequestTask implements Runnable     {

    public final DocumentScanActivity activity;
    public final String requestJson;
    public final SessionResponse session;
    public final LoadingDialog callback;

    public ServerRequestTask(DocumentScanActivity acticity_, String ntdrJson, SessionResponse session_, LoadingDialog cb) {
        activity = acticity_;
        requestJson = ntdrJson;
        session = session_;
        callback = cb;
    }

    @Override
    public final void run() {
        NtdrResponse maybeResponse;

        // Creates the shared AppHolder on first use.
        if (AppHolder.instance == null) {
            AppHolder.instance = new AppHolder();
        }
        Context context = activity.activityContext;
        // The session must carry a biodata config; its endpoint is the URL for the POST.
        String url = session.biodataConfig.biodataEndpoint;

        // JSON POST request to the session's biodata endpoint
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);
        Request.Builder builder = new Request.Builder();
        builder.header("Content-Type", "application/json");
        builder.url(url);
        builder.method("POST", body);
        Request request = builder.build();

        // The request is built first, but without network it is never sent.
        if (!DialogUtils.isNetworkAvailable(context)) {
            maybeResponse = new NtdrResponse("fail", ResponseCode.NETWORK_ERROR.name());
        } else {
            try {
                Response httpResponse = HttpClientHolder.getClient().newCall(request).execute();
                if (httpResponse.isSuccessful() && httpResponse.body() != null) {
                    String json = httpResponse.body().string();
                    JSONObject object = new JSONObject(json);
                    // Lowercased with Locale.ROOT so that PASS matches pass and locale-specific
                    // rules such as the Turkish dotless i cannot change the key.
                    String type = object.getString("response-type").toLowerCase(Locale.ROOT);
                    switch (type) {
                        case "pass":
                            maybeResponse = new NtdrResponse(type);
                            break;
                        case "fail":
                            maybeResponse = new NtdrResponse(type, object.getString("response-code"));
                            break;
                        case "data":
                            maybeResponse = new NtdrResponse(type);
                            // The whole raw JSON reply is kept under response-data.
                            maybeResponse.set("response-data", json);
                            break;
                        default:
                            // An unknown type becomes a fail that carries no response-code.
                            maybeResponse = new NtdrResponse("fail");
                            break;
                    }
                } else {
                    // The body is not read on this path, so closing the response releases its
                    // connection.
                    httpResponse.close();
                    maybeResponse = new NtdrResponse("fail", ResponseCode.UNKNOWN_ERROR.name());
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                maybeResponse = new NtdrResponse("fail", ResponseCode.UNKNOWN_ERROR.name());
            }
        }
        final NtdrResponse response = maybeResponse;

        // ResultDisplayTask dismisses the loading dialog and shows the outcome on the main thread.
        activity.runOnUiThread(new ResultDisplayTask(activity, callback, response));
    }

}
