package i.a.connector.bytes;

/**
 * An object that is able to return a blob of bytes.
 */
public interface BytesProvider {

    /**
     * Returns the bytes.
     */
    byte[] getBytes();
}
