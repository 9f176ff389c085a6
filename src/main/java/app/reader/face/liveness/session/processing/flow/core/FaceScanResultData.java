package app.reader.face.liveness.session.processing.flow.core;

import org.json.JSONObject;

/**
 * The outcome of a face scan: whether the service passed it, a message, and the service's answer
 * (null when none came).
 */
public class FaceScanResultData implements FaceScanResult {
    public boolean success = false;
    public String message = "";
    public JSONObject responseJson = null;
}
