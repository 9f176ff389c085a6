package app.allavo.session;

import i.a.connector.http.HttpRequest;
import i.a.connector.session.ServiceConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.model.Image;

/**
 * An image of a session read back from the server: size and type are known, the bytes are
 * fetched from its URL when asked for.
 */
public class UrlImage extends Image {

    public static final Logger LOGGER = Logger.getLogger("nl.galtatia");

    public final ServiceConfig serviceConfig;
    public final URL url;

    public UrlImage(ServiceConfig serviceConfig, int width, int height, String mimeType, URL url) {
        super(width, height, mimeType);
        this.serviceConfig = serviceConfig;
        this.url = url;
    }

    @Override
    public InputStream getImageData() {
        byte[] bytes = getImageDataBytes();
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    @Override
    public byte[] getImageDataBytes() {
        return fetch(serviceConfig, url, getMimeType());
    }

    /**
     * GETs the bytes at url with the service's authorisation; null when that fails.
     */
    public static byte[] fetch(ServiceConfig serviceConfig, URL url, String mimeType) {
        HttpURLConnection connection = null;
        try {
            connection = new HttpRequest(url, serviceConfig, null, mimeType == null ? null : new String[]{mimeType}).connection;
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Unable to fetch image " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
