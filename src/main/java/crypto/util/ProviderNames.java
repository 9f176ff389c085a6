package crypto.util;

import java.math.BigInteger;
import java.security.Provider;
import java.security.Security;

import org.jmrtd.Util;

/**
 * The security provider the model's certificates and keys are read with (BouncyCastle, as jmrtd
 * uses it), registered under its name on first use.
 */
public final class ProviderNames {

    public static final String PROVIDER_NAME = "BC";

    static {
        Provider provider = Util.getBouncyCastleProvider();
        if (Security.getProvider(provider.getName()) == null) {
            Security.addProvider(provider);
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
