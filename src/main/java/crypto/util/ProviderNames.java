package crypto.util;

import java.math.BigInteger;
import java.security.Provider;
import java.security.Security;

import org.jmrtd.Util;

/**
 * The security provider the model's certificates and keys are read with (BouncyCastle, as jmrtd
 * uses it), handed over as the provider itself and also registered on first use.
 */
public final class ProviderNames {

    public static final Provider PROVIDER_NAME = Util.getBouncyCastleProvider();

    static {
        if (Security.getProvider(PROVIDER_NAME.getName()) == null) {
            Security.addProvider(PROVIDER_NAME);
        }
    }

    private ProviderNames() {
    }

    /**
     * Reads the bytes as a positive big-endian number, so 0x80 gives 128 and not -128.
     */
    public static BigInteger toUnsignedBigInteger(byte[] bytes) {
        return new BigInteger(1, bytes);
    }
}
