package nl.galtatia.mrtd.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.util.Completable;

/**
 * Simple class to represent an image.
 * It can be used in two ways. It can simply be seen a the containing
 * the bytes of an image in some format that is already decodable by third-party
 * software, in this case when calling getImageData() the bytes that are
 * used to construct the image are returned.
 * It can also be seen as an in-memory capsule that will return an image of whatever
 * kind one wishes to be returned by calling getImage(Class<T> image_type) that
 * will return a completable to obtain the image. It is the task of the
 * implementer to ensure that there exists a decoder that can decode images of
 * that type.
 */
public class Image implements Serializable {

    /**
     * Encoding of the image data
     */

    public enum ImageDataType {
        TYPE_JPEG,
        TYPE_JPEG2000,
        TYPE_WSQ,
        TYPE_PNG
    }



    /**
     * Detected color space of image
     */
    public enum ImageColorSpace {
        UNSPECIFIED,
        RGB24,
        YUV422,
        GRAY8,
        OTHER
    }

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.mrtd.model");

    /**
     * Shared by every Image in the process and keyed by decoder return type, so there is at most
     * one decoder per type. HashMap gives no synchronization for concurrent registration.
     */
    public static final Map<Class<?>, ImageDecoder<?>> decoders = new HashMap<>();

    public static final void addDecoder(final ImageDecoder<?> decoder) {
        // Keys on the decoder's own return type. The unchecked cast in getImage depends on this.
        // Registering a second decoder for the same type replaces the first, and a null decoder
        // throws NullPointerException.
        decoders.put(decoder.getReturnType(), decoder);
    }

    /**
     * Helper method to read the bytes of a stream into a byte array
     * This method will swallow IOExceptions.
     *
     * @return byte array with data
     */
    private static byte[] toByteArray(InputStream source) {
        // A null stream and an empty stream both give null. Constructors therefore treat missing
        // and empty image data the same way.
        if (source == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            final int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            // Reads in 1024-byte chunks until end of stream. A 2500-byte stream takes reads of
            // 1024, 1024 and 452 bytes. The source stream is left open.
            while ((read = source.read(buffer, 0, BUFFER_SIZE)) != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byteArrayOutputStream.flush();

            byte[] readBytes = byteArrayOutputStream.toByteArray();
            if (readBytes.length == 0) {
                return null;
            }
            return readBytes;
        } catch (IOException e) {
            // On a read failure, any bytes already read are discarded and null is returned. The
            // Image is still built, but without data or checksum.
            LOGGER.log(Level.WARNING, "Unexpected IO exception", e);
        } finally {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException e) {
                LOGGER.log(Level.FINE, "Ignored", e);
            }
        }
        return null;
    }

    /**
     * Helper method to get the mime type for a particular type
     *
     * @param imageType The image type, e.g. {@code ImageDataType.TYPE_PNG} for which the corresponding mime type is needed
     * @return the corresponding MIME type
     */
    public static String toMimeType(final ImageDataType imageType) {
        // A null imageType throws NullPointerException from the switch. The throw below is reached
        // only for an enum constant that has no case here.
        switch (imageType) {
            case TYPE_PNG:
                return "image/png";
            case TYPE_JPEG:
                return "image/jpeg";
            case TYPE_JPEG2000:
                return "image/jp2";
            case TYPE_WSQ:
                return "image/x-wsq";
        }
        throw new IllegalArgumentException("Unknown image type");
    }

    /**
     * Public and mutable, yet it takes part in equals and hashCode.
     */
    public String mimeType;

    private int height;

    private int width;

    private byte[] imageData;
    private boolean isRenderable;

    private byte[] sha256Sum;

    public Image(final int width, final int height, final ImageDataType imageType, final byte[] imageData) {
        this(width, height, toMimeType(imageType), imageData, true);
    }

    public Image(final int width, final int height, final ImageDataType imageType, final InputStream imageStream) {
        this(width, height, toMimeType(imageType), imageStream);
    }

    public Image(int width, int height, ImageDataType imageType, InputStream imageStream, boolean isRenderable) {
        this(width, height, toMimeType(imageType), imageStream, isRenderable);
    }

    public Image(final int width, final int height, final String mimeType) {
        this(width, height, mimeType, null);
    }

    public Image(final int width, final int height, final String mimeType, final InputStream imageStream) {
        this(width, height, mimeType, toByteArray(imageStream), true);
    }

    public Image(int width, int height, String mimeType, InputStream imageStream, boolean isRenderable) {
        this(width, height, mimeType, toByteArray(imageStream), isRenderable);
    }

    public Image(int width, int height, String mimeType, byte[] imageData, boolean isRenderable) {
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        // Null and zero-length data are both stored as null, and no checksum is computed. Stored
        // data is therefore never zero-length.
        if (imageData == null || imageData.length == 0) {
            this.imageData = null;
        } else {
            // Copies the caller's array so later changes to it cannot alter the image or put it
            // out of step with the checksum.
            this.imageData = new byte[imageData.length];
            System.arraycopy(imageData, 0, this.imageData, 0, imageData.length);
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                // The checksum is taken over the same bytes that were just stored. If SHA-256 is
                // unavailable, sha256Sum stays null.
                this.sha256Sum = md.digest(imageData);
            } catch (NoSuchAlgorithmException e) {
                LOGGER.log(Level.SEVERE, "Cannot get SHA-256 algorithm", e);
            }
        }
        this.isRenderable = isRenderable;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Image image = (Image) o;

        if (height != image.height)
            return false;
        if (mimeType == null) {
            if (image.mimeType != null) {
                return false;
            }
        } else if (!mimeType.equals(image.mimeType)) {
            return false;
        }
        // Image bytes are compared only through their SHA-256 checksums. Two images without a
        // checksum compare equal when size and MIME type match.
        if (!Arrays.equals(sha256Sum, image.sha256Sum)) {
            return false;
        }

        return width == image.width;

    }

    /**
     * @return The height of the image in pixels,
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * Obtains the image in the type specified by the given class parameter.
     * Returns null if no decoder is installed for the given type or if no
     * image data is present. An IllegalStateException is thrown if the image
     * is not renderable.
     *
     * @param returnType Desired image class
     * @return a completable that will contain the image.
     */
    public <T> Completable<T> getImage(final Class<T> returnType) {
        // A non-renderable image throws before the decoder and data checks. A missing decoder or
        // missing data returns null instead.
        if (!isRenderable) {
            throw new IllegalStateException("Image should not be rendered");
        }

        if (!decoders.containsKey(returnType)) {
            return null;
        }

        @SuppressWarnings("unchecked") // decoders are keyed by their own return type in addDecoder
                ImageDecoder<T> decoder = (ImageDecoder<T>) decoders.get(returnType);
        if (imageData == null || imageData.length == 0) {
            return null;
        }
        return decoder.decodeImage(this);

    }

    /**
     * @return The encoded image data, or {@code null} if no image data is present
     */
    public InputStream getImageData() {
        if (imageData == null || imageData.length == 0) {
            return null;
        }
        return new ByteArrayInputStream(imageData);
    }

    /**
     * @return The encoded image data, or {@code null} if no image data is present
     */
    public byte[] getImageDataBytes() {
        // The constructor never stores a zero-length array, so a null check is enough here.
        // Callers get a copy and cannot change the stored bytes.
        if (imageData == null) {
            return null;
        }
        return Arrays.copyOf(imageData, imageData.length);
    }

    /**
     * @return the mime type of the image
     */
    public String getMimeType() {
        return this.mimeType;
    }

    /**
     * SHA-256 checksum of this image
     *
     * @return a copy of the checksum, or {@code null} if none is present
     */
    public byte[] getSha256Sum() {
        if (sha256Sum == null) {
            return null;
        }
        // Returns a copy so callers cannot change the checksum used by equals and hashCode.
        return Arrays.copyOf(sha256Sum, sha256Sum.length);
    }

    /**
     * @return The width of the image in pixels.
     */
    public int getWidth() {
        return this.width;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + height;
        result = prime * result + (mimeType == null ? 0 : mimeType.hashCode());
        result = prime * result + Arrays.hashCode(sha256Sum);
        result = prime * result + width;
        return result;
    }

    public boolean isRenderable() {
        return isRenderable;
    }

    /**
     * Sets the checksum only when none exists and the argument is non-null. A computed checksum is
     * never overwritten. Setting one changes this image's equals and hashCode results.
     */
    public void putSHA256Hash(final byte[] sha256) {
        if (sha256Sum == null && sha256 != null) {
            sha256Sum = Arrays.copyOf(sha256, sha256.length);
        }
    }

    @Override
    public String toString() {
        // Only the dimensions are shown. MIME type, data and checksum are left out.
        return new StringBuilder()
                .append("Image [width=").append(width)
                .append(", height=").append(height)
                .append("]").toString();
    }
}
