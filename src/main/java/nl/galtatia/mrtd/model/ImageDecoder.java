package nl.galtatia.mrtd.model;

import nl.galtatia.mrtd.util.Completable;

/**
 * Decodes an {@link Image}'s data into an image object of the platform, registered through
 * {@link Image#addDecoder(ImageDecoder)}.
 *
 * @param <T> the decoded image type
 */
public interface ImageDecoder<T> {

    Class<T> getReturnType();

    Completable<T> decodeImage(Image image);
}
