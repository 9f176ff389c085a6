package app.nfc.reader.cipherkeys;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * The cipher of the encrypted metadata assets (metadata.enc, ddata.csv), keyed from the library
 * version. The key derivation is hidden and not part of this source, so no cipher can be made:
 * every caller falls back to its defaults.
 */
public final class KeyProvider {

    private KeyProvider() {
    }

    public static Cipher deriveKey(int mode, String version, int keyVersion)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        throw new InvalidKeyException("The metadata key (" + version + ", " + keyVersion + ") is not available");
    }
}
