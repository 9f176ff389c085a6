package app.nfc.client.remote.dto;

import i.a.connector.session.CaParameters;

import java.math.BigInteger;

/**
 * Blinded EAC-CA parameters as the server gives them: key id, protocol OID, the X.509-encoded
 * ephemeral public key and the challenge.
 */
public class CaParametersResponse implements CaParameters {

    public final BigInteger keyId;
    public final String oid;
    public final byte[] ephemeralPublicKey;
    public final byte[] challenge;

    public CaParametersResponse(BigInteger keyId, String oid, byte[] ephemeralPublicKey, byte[] challenge) {
        this.keyId = keyId;
        this.oid = oid;
        this.ephemeralPublicKey = ephemeralPublicKey;
        this.challenge = challenge;
    }
}
