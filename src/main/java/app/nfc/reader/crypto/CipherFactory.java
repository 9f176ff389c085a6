package app.nfc.reader.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import app.nfc.reader.cipherkeys.KeyProvider;

/**
 * The cipher of the encrypted metadata database; see KeyProvider.
 */
public final class CipherFactory {

    private CipherFactory() {
    }

    public static Cipher getCipher(int mode, String version, int keyVersion) throws GeneralSecurityException {
        return KeyProvider.deriveKey(mode, version, keyVersion);
    }
}
