package i.a.connector.bytes;

import i.a.connector.session.CaParameters;

/**
 * Encodes blobs of bytes.
 */
public interface BytesEncoder {

    /**
     * Returns the parameters for the given bytes.
     */
    CaParameters encode(byte[] challenge);

    /**
     * Writes the given bytes.
     */
    void write(byte[] stream);
}
