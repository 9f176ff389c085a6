/*
 * Opens an encrypted SharedPreferences file protected by a Keystore master key and offers
 * null-safe reads. If setup fails, prefs and editor stay null and every read reports the key as
 * absent.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class EncryptedPrefs {
    /**
     * Null when the master key or the encrypted file could not be created; contains and getString
     * check for this.
     */
    public SharedPreferences prefs = null;
    public SharedPreferences.Editor editor;

    public EncryptedPrefs(Context context) {
        KeyGenParameterSpec keyGenParameterSpec = MasterKeys.AES256_GCM_SPEC;
        try {
            String mainKeyAlias = MasterKeys.getOrCreate(keyGenParameterSpec);

            // Keys are encrypted with deterministic AES256-SIV so lookups by name still work,
            // while values use AES256-GCM.
            prefs = EncryptedSharedPreferences.create("ntdr_dBase",
                    mainKeyAlias,
                    context.getApplicationContext(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }

        editor = prefs != null ? prefs.edit() : null;
    }

    public String getString(String key) {
        // Returns the stored value with surrounding whitespace trimmed, or null when the key is
        // absent or prefs failed to open.
        return contains(key) ? prefs.getString(key, null).trim() : null;
    }

    public boolean contains(String key) {
        return prefs != null && prefs.contains(key);
    }
}
