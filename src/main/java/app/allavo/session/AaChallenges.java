/*
 * Turns the JSON reply of getChallenges into AaChallenge objects, in array order. All of them get
 * the same server time offset, and each stamps its own fetch time when constructed. A reply that
 * cannot be fully parsed gives null, never a partial list.
 */
package app.allavo.session;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply of getChallenges: {"value": [{"sessionId", "challenge" (Base64), "expiryTime" (ms),
 * "jwtToken"}, ...]}.
 */
public class AaChallenges {

    public static final Logger LOGGER = Logger.getLogger("nl.galtatia");

    public final List<AaChallenge> challenges = new ArrayList<>();

    /**
     * Returns null when the reply is not of that form.
     */
    public static AaChallenges parseChallenges(JSONObject json, long serverTimeOffset) {
        // A missing key, a value of the wrong type or text that is not valid Base64 (Base64.decode
        // throws IllegalArgumentException) abandons the whole reply.
        try {
            AaChallenges result = new AaChallenges();
            JSONArray value = json.getJSONArray("value");
            // An empty array gives an object with an empty list, not null.
            for (int i = 0; i < value.length(); i++) {
                JSONObject challenge = value.getJSONObject(i);
                result.challenges.add(new AaChallenge(
                        challenge.getString("sessionId"),
                        Base64.decode(challenge.getString("challenge"), Base64.DEFAULT),
                        challenge.getLong("expiryTime"),
                        JsonModelParser.optNullableString(challenge, "jwtToken"),
                        serverTimeOffset));
            }
            return result;
        } catch (JSONException | IllegalArgumentException e) {
            LOGGER.log(Level.SEVERE, "Unable to parse challenges", e);
            return null;
        }
    }
}
