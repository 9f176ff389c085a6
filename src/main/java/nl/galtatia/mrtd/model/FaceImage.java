package nl.galtatia.mrtd.model;

import java.io.InputStream;

/**
 * A face image with its color space and source type, as stored in the document.
 */
public class FaceImage extends Image {

    private static final long serialVersionUID = 1L;

    /**
     * Source type of the image (ISO 19794-5); the order is that of the codes, so an ordinal is a
     * code.
     */
    public enum SourceType {
        UNSPECIFIED,
        STATIC_PHOTO_UNKNOWN_SOURCE,
        STATIC_PHOTO_DIGITAL_CAM,
        STATIC_PHOTO_SCANNER,
        VIDEO_FRAME_UNKNOWN_SOURCE,
        VIDEO_FRAME_ANALOG_CAM,
        VIDEO_FRAME_DIGITAL_CAM,
        UNKNOWN
    }

    private final ImageColorSpace colorSpace;

    private final SourceType sourceType;

    public FaceImage(int width, int height, ImageDataType imageType, ImageColorSpace colorSpace,
                     SourceType sourceType, InputStream imageStream, boolean isRenderable) {
        super(width, height, imageType, imageStream, isRenderable);
        this.colorSpace = colorSpace;
        this.sourceType = sourceType;
    }

    public FaceImage(int width, int height, String mimeType, ImageColorSpace colorSpace,
                     SourceType sourceType, InputStream imageStream, boolean isRenderable) {
        super(width, height, mimeType, imageStream, isRenderable);
        this.colorSpace = colorSpace;
        this.sourceType = sourceType;
    }

    public ImageColorSpace getColorSpace() {
        return colorSpace;
    }

    public SourceType getSourceType() {
        return sourceType;
    }
}
