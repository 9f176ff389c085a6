package app.core;

import a.r.a.a_2;
import a.r.a.b_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class EncryptedPrefs {
    public SharedPreferences prefs = null;
    public SharedPreferences.Editor editor;

    /**
     * If creation throws GeneralSecurityException or IOException, the trace is printed and prefs
     * keeps its initial null.
     */
    public EncryptedPrefs(Context context) {
        KeyGenParameterSpec keyGenParameterSpec = b_2.a;
        try {
            String mainKeyAlias = b_2.a(keyGenParameterSpec);

            prefs = a_2.a("ntdr_dBase",
                    mainKeyAlias,
                    context.getApplicationContext(),
                    a_2.b_2.AES256_SIV,
                    a_2.c_2.AES256_GCM);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }

        editor = prefs.edit();
    }

    public String getString(String key) {
        // Returns the stored value with surrounding whitespace trimmed. Returns null when the key
        // is absent or prefs is null.
        return contains(key) ? prefs.getString(key, null).trim() : null;
    }

    public boolean contains(String key) {
        return prefs != null && prefs.contains(key);
    }
}
