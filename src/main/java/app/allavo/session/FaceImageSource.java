/*
 * A FaceImage that holds no image bytes. Each call to either getter below runs a new GET through
 * UrlImage.fetch, using the session's service configuration and the image's MIME type. The result
 * is null whenever that fetch fails.
 */
package app.allavo.session;

import i.a.connector.session.ServiceConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import nl.galtatia.mrtd.model.FaceImage;

/**
 * A face image of a session read back from the server, fetched from its URL when asked for.
 */
public class FaceImageSource extends FaceImage {

    public final ServiceConfig serviceConfig;
    public final URL url;

    public FaceImageSource(ServiceConfig serviceConfig, int width, int height, String mimeType,
                           ImageColorSpace colorSpace, SourceType sourceType, URL url) {
        // No image bytes are given to the superclass, so the overrides below are the only source
        // of them.
        super(width, height, mimeType, colorSpace, sourceType, null, true);
        this.serviceConfig = serviceConfig;
        this.url = url;
    }

    @Override
    public InputStream getImageData() {
        byte[] bytes = getImageDataBytes();
        // A failed fetch gives null rather than an empty stream.
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    @Override
    public byte[] getImageDataBytes() {
        return UrlImage.fetch(serviceConfig, url, getMimeType());
    }
}
