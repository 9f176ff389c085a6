/*
 * Holds the per-session settings read from the server's configuration JSON. The defaults are
 * STANDARD type, no data-group filter, both commit flags on and analytics posting off. fromJson
 * picks between the versioned layout, handled by fromJsonVersion, and an older list of key/value
 * entries.
 */
package app.allavo.session;

import java.io.Serializable;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.model.DGsEnum;
import nl.galtatia.mrtd.model.SessionType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionConfig implements Serializable {
    public static final Logger logger = Logger.getLogger("nl.galtatia.iddoc.connector.model");

    public SessionType sessionType = SessionType.STANDARD;
    /**
     * null means no filter was configured. It is set only when dgs_filter_enabled is true.
     */
    public Set<DGsEnum> dgFilter = null;
    public boolean ocrCommit = true;
    public boolean vizCommit = true;
    public boolean analyticsPostingEnabled = false;

    /**
     * A missing version or config, or a version below 2, falls back to the old layout. Because
     * fromJsonVersion runs inside the try, a JSONException it throws also triggers the fallback,
     * while its IllegalArgumentException propagates.
     */
    public static SessionConfig fromJson(JSONObject obj) throws JSONException {
        SessionConfig sessionConfig = new SessionConfig();
        try {
            int version = obj.getInt("version");
            JSONObject config = obj.getJSONObject("config");
            if (version >= 2) {
                return fromJsonVersion(config, version);
            }
            logger.fine("Falling back to old style config");
        } catch (JSONException e) {
            logger.log(Level.FINE, "Falling back to old style config");
        }
        // The old layout requires a value array of objects that each have a key. Only the two
        // session-type keys are used, and a later entry overrides an earlier one.
        JSONArray resultArray = obj.getJSONArray("value");
        for (int i = 0; i < resultArray.length(); i++) {
            JSONObject resultObject = resultArray.getJSONObject(i);
            String key = resultObject.getString("key");
            switch (key) {
                case "application_session_type":
                case "application_session_kind":
                    try {
                        // An unknown type name falls back to STANDARD instead of failing.
                        sessionConfig.sessionType = SessionType.valueOf(resultObject.getString("value"));
                    } catch (IllegalArgumentException | NullPointerException e) {
                        sessionConfig.sessionType = SessionType.STANDARD;
                    }
                    break;
            }
        }
        return sessionConfig;
    }

    public static SessionConfig fromJsonVersion(JSONObject obj, int version) throws JSONException {
        SessionConfig sessionConfig = new SessionConfig();
        // An absent or unrecognised type name leaves the type as STANDARD.
        try {
            sessionConfig.sessionType = SessionType.valueOf(JsonModelParser.optNullableString(obj, "application_session_type"));
        } catch (IllegalArgumentException | NullPointerException e) {
            sessionConfig.sessionType = SessionType.STANDARD;
        }
        if (obj.optBoolean("dgs_filter_enabled")) {
            sessionConfig.dgFilter = JsonHelper.parseDgFilter(obj, "icao_dgs_filter");
        }
        // From version 3, viz.commit and ocr.commit are mandatory, and from version 4
        // analytics_posting_enabled is mandatory too; a missing one throws
        // IllegalArgumentException. Version 3 therefore reads both commit flags and keeps
        // analytics posting false.
        if (version >= 3) {
            try {
                sessionConfig.vizCommit = obj.getJSONObject("viz").getBoolean("commit");
                sessionConfig.ocrCommit = obj.getJSONObject("ocr").getBoolean("commit");
            } catch (JSONException e) {
                throw new IllegalArgumentException("Missing mandatory data in the config JSON for this version", e);
            }
        }
        if (version >= 4) {
            try {
                sessionConfig.analyticsPostingEnabled = obj.getBoolean("analytics_posting_enabled");
            } catch (JSONException e) {
                throw new IllegalArgumentException("Missing mandatory data in the config JSON for this version", e);
            }
        }
        return sessionConfig;
    }
}
