package app.core.sdk.versions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import app.core.EncryptedPrefs;
import app.core.HttpClientHolder;
import app.idp.model.SessionResponse;
import app.ui.dialog.DialogUtils;

import eu.quamera.passportreader.R;
import eu.quamera.passportreader.utils.ResponseCode;

import java.io.IOException;
import java.util.Map;

import nets.passportreader.NtdrAPI;
import nets.passportreader.types.AcquisitionObject;
import nets.passportreader.types.NtdrResponse;
import nets.passportreader.types.NtdrResponseKeys;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 1.1.1. A session with the verification service: join with the activation code keeps the
 * service's session record (SESSION_RECORD, in encrypted preferences), whose endpoints and tid the
 * later calls use. Every call answers with the service's response-type, response-code and
 * response-data; with no network or no readable answer it is a fail.
 */
public class Sdk111 implements NtdrAPI {

    public static final String SESSION_RECORD = "SESSION_RECORD";

    public Context context;
    public String sdkKey;

    @Override
    public void context(Context ctx) {
        context = ctx;
    }

    @Override
    public NtdrResponse init(String sdkKey) {
        this.sdkKey = sdkKey;
        return new NtdrResponse("pass", ResponseCode.SUCCESS.name());
    }

    /**
     * The service's join address is a setting: the ntdr.join.url system property, else the
     * ntdr_join_url string.
     */
    public String joinUrl() {
        return System.getProperty("ntdr.join.url", context.getString(R.string.ntdr_join_url));
    }

    @Override
    public NtdrResponse join(String with, Map<String, String> payload) {
        JSONObject body = new JSONObject(payload);
        JSONObject reply;
        try {
            body.put("ntdr-init-code", with);
            body.put("merchant-key", sdkKey);
            body.put("device-info", DialogUtils.buildDeviceInfo(context));
            reply = call(joinUrl(), body);
        } catch (JSONException e) {
            reply = failure(ResponseCode.UNKNOWN_ERROR);
        }

        NtdrResponse response = toResponse(reply);
        if (response.get(NtdrResponseKeys.RESPONSE_TYPE).equals("pass")) {
            EncryptedPrefs prefs = new EncryptedPrefs(context);
            if (prefs.editor != null) {
                prefs.editor.putString(SESSION_RECORD, reply.toString()).commit();
            }
        }
        return response;
    }

    @Override
    public NtdrResponse update(String key, String activation) {
        SessionResponse session = session();
        if (session == null) {
            return new NtdrResponse("fail", ResponseCode.STATUS_INVALID_SESSION.name());
        }
        return toResponse(call(session.idpConfig.updateEndpoint, sessionBody(session, "operation", key, "target-state", activation)));
    }

    @Override
    public NtdrResponse status() {
        SessionResponse session = session();
        if (session == null) {
            return new NtdrResponse("fail", ResponseCode.STATUS_INVALID_SESSION.name());
        }
        return toResponse(call(session.idpConfig.statusEndpoint, sessionBody(session)));
    }

    /**
     * Hands the session back to the host. It is called on the main thread, so the request goes
     * out on its own thread and the answer is not awaited.
     */
    @Override
    public NtdrResponse resume() {
        final SessionResponse session = session();
        if (session == null) {
            return new NtdrResponse("fail", ResponseCode.STATUS_INVALID_SESSION.name());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                call(session.idpConfig.resumeEndpoint, sessionBody(session));
            }
        }).start();
        return new NtdrResponse("pass", ResponseCode.SUCCESS.name());
    }

    /**
     * Starts the screen that acquires the object; its result comes back to the launching
     * activity under the request code. Other objects have no screen of their own. The screens are
     * named, not linked, as they belong to the views library beside this SDK.
     */
    @Override
    public void acquire(AcquisitionObject type, Map<String, String> params) {
        String screen = null;
        int requestCode = 0;
        if (type == AcquisitionObject.ACTIVATION_CODE) {
            screen = "eu.quamera.netspassportreaderlib.views.QRCodeScanActivity";
            requestCode = 101;
        } else if (type == AcquisitionObject.NFC_SCAN) {
            screen = "eu.quamera.netspassportreaderlib.views.DocumentScanActivity";
            requestCode = 301;
        } else if (type == AcquisitionObject.FACEMAP_SCAN) {
            screen = "eu.quamera.netspassportreaderlib.views.FaceScanActivity";
            requestCode = 401;
        }
        if (screen != null) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(new Intent().setClassName(activity, screen), requestCode);
        }
    }

    /**
     * A face map goes to the facemap endpoint, any other image to the biodata endpoint.
     */
    @Override
    public NtdrResponse upload(AcquisitionObject type, String image) {
        SessionResponse session = session();
        if (session == null) {
            return new NtdrResponse("fail", ResponseCode.STATUS_INVALID_SESSION.name());
        }
        String url = type == AcquisitionObject.FACEMAP_SCAN ? session.facemapConfig.facemapEndpoint : session.biodataConfig.biodataEndpoint;
        return toResponse(call(url, sessionBody(session, "acquisition", type.name(), "image", image)));
    }

    @Override
    public NtdrResponse commit() {
        return update("commit", "wait-for-verify");
    }

    /**
     * The stored session record, or null when there is none.
     */
    public SessionResponse session() {
        EncryptedPrefs prefs = new EncryptedPrefs(context);
        if (!prefs.contains(SESSION_RECORD)) {
            return null;
        }
        SessionResponse session = new Gson().fromJson(prefs.getString(SESSION_RECORD), SessionResponse.class);
        return session == null || session.idpConfig == null ? null : session;
    }

    /**
     * The session's tid followed by the given name / value pairs.
     */
    public static JSONObject sessionBody(SessionResponse session, String... pairs) {
        JSONObject body = new JSONObject();
        try {
            body.put(NtdrResponseKeys.TRANSACTION_ID, session.tid);
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                body.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Posts the JSON body and gives the service's JSON answer; a missing network, a failed
     * request or an unreadable answer give a fail with NETWORK_ERROR or UNKNOWN_ERROR.
     */
    public JSONObject call(String url, JSONObject body) {
        if (!DialogUtils.isNetworkAvailable(context)) {
            return failure(ResponseCode.NETWORK_ERROR);
        }
        try {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            Request request = new Request.Builder()
                    .header("Content-Type", "application/json")
                    .url(url)
                    .method("POST", requestBody)
                    .build();
            try (Response httpResponse = HttpClientHolder.getClient().newCall(request).execute()) {
                if (httpResponse.isSuccessful() && httpResponse.body() != null) {
                    return new JSONObject(httpResponse.body().string());
                }
            }
        } catch (JSONException | IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return failure(ResponseCode.UNKNOWN_ERROR);
    }

    public static JSONObject failure(ResponseCode code) {
        JSONObject reply = new JSONObject();
        try {
            reply.put(NtdrResponseKeys.RESPONSE_TYPE, "fail");
            reply.put(NtdrResponseKeys.RESPONSE_CODE, code.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reply;
    }

    /**
     * response-type is lower-cased; a reply without one is a fail.
     */
    public static NtdrResponse toResponse(JSONObject reply) {
        NtdrResponse response = new NtdrResponse(reply.optString(NtdrResponseKeys.RESPONSE_TYPE, "fail").toLowerCase(),
                reply.optString(NtdrResponseKeys.RESPONSE_CODE, null));
        response.set(NtdrResponseKeys.RESPONSE_DATA, reply.optString(NtdrResponseKeys.RESPONSE_DATA, null));
        response.set(NtdrResponseKeys.TRANSACTION_ID, reply.optString(NtdrResponseKeys.TRANSACTION_ID, null));
        return response;
    }
}
