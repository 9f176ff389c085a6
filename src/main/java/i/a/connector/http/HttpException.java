package i.a.connector.http;

import java.io.IOException;

/**
 * Thrown when the server responds with an error code.
 */
public class HttpException extends IOException {

    /**
     * Kept separately so callers can branch on the code without parsing the message.
     */
    final public int statusCode;

    public HttpException(int statusCode, String message) {
        // Message reads e.g. "HTTP 404 : Not Found".
        super("HTTP " + statusCode + " : " + message);
        this.statusCode = statusCode;
    }
}
