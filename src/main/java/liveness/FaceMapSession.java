/*
 * Runs one face scan and records its outcome in the fields inherited from FaceScanResultData.
 * Creating the object launches the scan session at once, so the Context passed in must be an
 * Activity. When the session hands over a face map, processFaceMap posts it as JSON to the
 * endpoint together with the token and device key. It blocks until the answer arrives, then
 * records message, responseJson and success. onSessionEnd runs afterwards and fills in a cancel or
 * status result only when no answer was recorded.
 */
package liveness;

import android.app.Activity;
import android.content.Context;

import com.jalvolia.sdk.FaceMapProcessor;
import com.jalvolia.sdk.JalvoLiaIDScanStatus;
import com.jalvolia.sdk.JalvoLiaSessionActivity;
import com.jalvolia.sdk.JalvoLiaSessionActivityImpl;
import com.jalvolia.sdk.JalvoLiaSessionResult;
import com.jalvolia.sdk.JalvoLiaSessionStatus;

import app.core.HttpClientHolder;
import app.reader.face.liveness.session.processing.flow.core.FaceScanResultData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One face scan: starts the face session for request 1002; the face map it makes is posted to the
 * session's facemap endpoint with the facemap token and device key, and the service's answer
 * fills success, message and responseJson. A session the user leaves ends as fail / CANCELED.
 */
public class FaceMapSession extends FaceScanResultData implements FaceMapProcessor {
    public static final int REQUEST_CODE = 1002;

    public final String token;
    public final String endpoint;
    public final String deviceKey;

    public FaceMapSession(Context context, String token, String endpoint, String deviceKey) {
        this.token = token;
        this.endpoint = endpoint;
        this.deviceKey = deviceKey;
        // The launch happens during construction, after the three fields are assigned, because the
        // processor callbacks read them.
        JalvoLiaSessionActivity.createAndLaunchSession((Activity) context, this, REQUEST_CODE);
    }

    @Override
    public void processFaceMap(JalvoLiaSessionResult result, final JalvoLiaSessionActivityImpl session) {
        try {
            JSONObject json = new JSONObject();
            json.put("sessionId", result.sessionId);
            json.put("token", token);
            json.put("deviceKey", deviceKey);
            json.put("faceMap", result.faceMap);
            // The JSON text is encoded once, so contentLength and writeTo report and send the same
            // bytes.
            final byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);

            // Written in pieces so that the session's progress bar follows the upload.
            RequestBody requestBody = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse("application/json; charset=utf-8");
                }

                @Override
                public long contentLength() {
                    return body.length;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    // Each pass writes at most 8192 bytes and reports the share sent so far. A
                    // 20000-byte body goes out as 8192, 8192 and 3616 bytes, reported as about
                    // 0.41, 0.82 and 1.0. An empty body reports no progress.
                    for (int done = 0; done < body.length; ) {
                        int n = Math.min(8192, body.length - done);
                        sink.write(body, done, n);
                        done += n;
                        session.uploadProgress((float) done / body.length);
                    }
                }
            };
            Request request = new Request.Builder().url(endpoint).header("Content-Type", "application/json").post(requestBody).build();
            // execute() blocks this thread until the answer arrives, and try-with-resources closes
            // the response.
            try (Response response = HttpClientHolder.getClient().newCall(request).execute()) {
                // The raw body becomes the message. On a non-2xx status it is replaced by the
                // status code, e.g. HTTP 500, and responseJson stays unset.
                message = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    responseJson = new JSONObject(message);
                    // Success needs a response-type of pass in any letter case. A missing key
                    // yields an empty string, so it fails.
                    success = "pass".equalsIgnoreCase(responseJson.optString("response-type"));
                } else {
                    message = "HTTP " + response.code();
                }
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            // Covers send failures, a body that is not JSON, and an endpoint the request builder
            // rejects. A null exception message becomes the text null.
            message = String.valueOf(e.getMessage());
        }
        session.resultMessage = success ? "Face scan complete" : "Face scan not accepted";
    }

    @Override
    public void onSessionEnd(JalvoLiaSessionStatus status, JalvoLiaIDScanStatus idScanStatus) {
        // An answer already recorded by processFaceMap is never overwritten here.
        if (responseJson != null) {
            return;
        }
        if (status == JalvoLiaSessionStatus.USER_CANCELLED
                || status == JalvoLiaSessionStatus.USER_CANCELLED_VIA_CLICKABLE_READY_SCREEN_SUBTEXT
                || idScanStatus == JalvoLiaIDScanStatus.USER_CANCELED) {
            try {
                // Records a user cancel as a failed result with code CANCELED. Because
                // responseJson is then set, any later call returns early.
                responseJson = new JSONObject().put("response-type", "fail").put("response-code", "CANCELED");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else if (message.isEmpty()) {
            // A message already set is kept; only an empty one is replaced by the status name.
            message = status.name();
        }
    }
}
