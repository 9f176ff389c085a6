package nets.passportreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import app.core.EncryptedPrefs;
import app.core.sdk.versions.Sdk100;
import app.core.sdk.versions.Sdk111;

import nets.passportreader.types.NtdrResponse;
import nets.passportreader.types.NtdrUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.keystore.AndroidKeyStoreProvider;

/**
 * NtdrSDK.load by version; results kept in encrypted preferences are read back; NtdrResponse's key rules.
 */
@RunWith(RobolectricTestRunner.class)
public class NtdrUtilsTest {

    @Before
    public void keyStore() {
        AndroidKeyStoreProvider.install();
    }

    @Test
    public void resultFromMemoryIsReadBackFromEncryptedPrefs() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing stored under the key, the result is a response whose type is "fail".
        assertEquals("fail", NtdrUtils.getResultFromMemory("LAST_RESULT", context).get("response-type"));

        EncryptedPrefs prefs = new EncryptedPrefs(context);
        // The stored JSON has spaces on both sides; the read-back below shows they do not stop
        // parsing.
        prefs.editor.putString("LAST_RESULT", " {\"response-type\":\"pass\",\"response-code\":\"SUCCESS\",\"response-data\":\"42\"} ").commit();

        NtdrResponse response = NtdrUtils.getResultFromMemory("LAST_RESULT", context);
        assertEquals("pass", response.get("response-type"));
        // Keys match regardless of case, so "RESPONSE-CODE" finds response-code.
        assertEquals("SUCCESS", response.get("RESPONSE-CODE"));
        assertEquals("42", response.get("response-data"));
        // The plain preferences file named ntdr_dBase must not hold the stored text in readable
        // form.
        assertFalse(context.getSharedPreferences("ntdr_dBase", Context.MODE_PRIVATE).getAll().toString().contains("SUCCESS"));
    }

    @Test
    public void loadTakesKnownVersionsOnly() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(NtdrSDK.load("MERCHANT", "111", context) instanceof Sdk111);
        assertTrue(NtdrSDK.load("MERCHANT", "100", context) instanceof Sdk100);
        // A non-numeric string, an unknown number and null are all refused, each with the same
        // message.
        for (String version : new String[] { "MERCHANT_KEY_PLACEHOLDER", "112", null }) {
            try {
                NtdrSDK.load("MERCHANT", version, context);
                fail(version);
            } catch (IllegalArgumentException expected) {
                assertEquals("Invalid sdk version!", expected.getMessage());
            }
        }
    }

    @Test
    public void responseKeysAreLowerCasedAndMissingValuesEmpty() {
        // A null first argument leaves response-type empty rather than null.
        NtdrResponse response = new NtdrResponse(null, "CODE");
        response.set(" Tid ", "t1");
        // Keys are trimmed and lower-cased. A null value, a missing key and a null key all read as
        // "".
        response.set("x", null);
        assertEquals("t1", response.get("TID"));
        assertEquals("", response.get("response-type"));
        assertEquals("", response.get("x"));
        assertEquals("", response.get(null));
    }
}
