/*
 * Checks SessionConfig.fromJson across the versioned config forms and the older key/value list. It
 * also checks AaChallenges.parseChallenges and the refresh rule of AaChallenge. Each test builds
 * JSON text inline and asserts on the parsed fields. Input that is not valid must either throw or,
 * for challenges, give null rather than a partial result.
 */
package app.allavo.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import nl.galtatia.mrtd.model.DGsEnum;
import nl.galtatia.mrtd.model.SessionType;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SessionConfigTest {

    static SessionConfig parse(String json) throws JSONException {
        return SessionConfig.fromJson(new JSONObject(json));
    }

    @Test
    public void eachConfigVersionReadsItsFieldsAndOldFormFallsBack() throws Exception {
        // A version 4 config with every field set: the filter names map to DGsEnum values and the
        // commit flags are read from the viz and ocr objects.
        SessionConfig v4 = parse("{\"version\":4,\"config\":{\"application_session_type\":\"LIGHT\","
                + "\"dgs_filter_enabled\":true,\"icao_dgs_filter\":[\"DG1\",\"DG2\"],\"viz\":{\"commit\":false},"
                + "\"ocr\":{\"commit\":true},\"analytics_posting_enabled\":true}}");
        assertEquals(SessionType.LIGHT, v4.sessionType);
        assertTrue(v4.dgFilter.contains(DGsEnum.DG1) && v4.dgFilter.contains(DGsEnum.DG2));
        assertFalse(v4.vizCommit);
        assertTrue(v4.ocrCommit && v4.analyticsPostingEnabled);

        // version 2 needs no commit flags and keeps the defaults; an unknown type is STANDARD
        SessionConfig v2 = parse("{\"version\":2,\"config\":{\"application_session_type\":\"OTHER\"}}");
        assertEquals(SessionType.STANDARD, v2.sessionType);
        assertNull(v2.dgFilter);
        assertTrue(v2.vizCommit && v2.ocrCommit);
        assertFalse(v2.analyticsPostingEnabled);

        // a version missing what it requires is refused
        for (String json : new String[]{
                "{\"version\":3,\"config\":{\"viz\":{\"commit\":true}}}",
                "{\"version\":4,\"config\":{\"viz\":{\"commit\":true},\"ocr\":{\"commit\":true}}}"}) {
            // The refusal must be IllegalArgumentException; any other exception fails the test.
            try {
                parse(json);
                fail("accepted " + json);
            } catch (IllegalArgumentException expected) {
            }
        }

        // no version: the old key / value list, the later key winning
        SessionConfig old = parse("{\"value\":[{\"key\":\"application_session_type\",\"value\":\"STANDARD\"},"
                + "{\"key\":\"application_session_kind\",\"value\":\"LIGHT\"}]}");
        assertEquals(SessionType.LIGHT, old.sessionType);
        // A version with neither a config object nor a value list throws JSONException, not
        // IllegalArgumentException.
        try {
            parse("{\"version\":1}");
            fail("accepted a config with neither form");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void challengesAreReadOrRefusedWhole() throws Exception {
        // Two minutes after the device's current time, so with no offset the challenge is not yet
        // inside its last minute.
        long expiry = System.currentTimeMillis() + 120000;
        AaChallenges challenges = AaChallenges.parseChallenges(new JSONObject("{\"value\":[{\"sessionId\":\"s1\","
                + "\"challenge\":\"AQIDBAUGBwg=\",\"expiryTime\":" + expiry + ",\"jwtToken\":\"t\"}]}"), 0);
        AaChallenge challenge = challenges.challenges.get(0);
        assertEquals("s1", challenge.sessionId);
        // The base64 challenge text is expected to give 8 bytes.
        assertEquals(8, challenge.challenge.length);
        assertEquals("t", challenge.jwtToken);
        // usable until a minute before expiry, on the server's clock (here 61 s ahead of the device)
        assertFalse(challenge.needsRefresh());
        // With an offset of -61000, the expiry lies 120000 - 61000 = 59000 ms away, less than a
        // minute, so a refresh is needed.
        assertTrue(new AaChallenge("s2", new byte[8], expiry, "t", -61000).needsRefresh());

        // An entry without a challenge, expiry and token, or a body without a value array, gives
        // null for the whole set.
        assertNull(AaChallenges.parseChallenges(new JSONObject("{\"value\":[{\"sessionId\":\"s1\"}]}"), 0));
        assertNull(AaChallenges.parseChallenges(new JSONObject("{}"), 0));
    }
}
