/*
 * Turns images read from a chip into Android Bitmaps through the ImageDecoder hook. decodeImage
 * wraps decode in a Completable that does all its work inside execute, on the calling thread, and
 * hands the bitmap or any exception to the callbacks. decode picks the decoder by MIME type: JPEG
 * 2000 and WSQ go to the in-tree decoders, and everything else goes to BitmapFactory.
 */
package app.nfc.reader.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import app.util2.ErrorCallback;
import app.util2.ResultCallback;
import image.bitmap.Bitmap2;
import image.bitmap.Jpeg2000Decoder;
import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.model.ImageDecoder;
import nl.galtatia.mrtd.util.Completable;
import wavelet.WsqDecoder;
import wavelet.WsqImage;

/**
 * Decodes the images read from a chip (face, signature) into bitmaps: JPEG 2000 and WSQ with the
 * in-tree decoders, other types (JPEG) with BitmapFactory.
 */
public class ChipImageDecoder implements ImageDecoder<Bitmap> {

    @Override
    public Class<Bitmap> getReturnType() {
        return Bitmap.class;
    }

    @Override
    public Completable<Bitmap> decodeImage(final Image image) {
        return new Completable<Bitmap>() {
            @Override
            public void execute(ResultCallback<Bitmap> resultCallback, ErrorCallback errorCallback) {
                try {
                    // Nothing is decoded until execute is called; the result arrives before
                    // execute returns.
                    resultCallback.onResult(decode(image.getMimeType(), image.getImageData()));
                } catch (Exception e) {
                    // With a null error callback the failure is dropped, and the result callback
                    // is simply never called.
                    if (errorCallback != null) {
                        errorCallback.onError(e);
                    }
                }
            }

            @Override
            public void cancel() {
                // Decoding runs within execute on the caller's worker thread.
            }
        };
    }

    static Bitmap decode(String mimeType, InputStream in) throws IOException {
        // The MIME type checks ignore case; a null type falls through to BitmapFactory.
        if ("image/jp2".equalsIgnoreCase(mimeType) || "image/jpeg2000".equalsIgnoreCase(mimeType)) {
            Bitmap2 bmp = Jpeg2000Decoder.decode(in);
            // The stride equals the width, so the pixel array is read as contiguous rows.
            return Bitmap.createBitmap(bmp.pixels, 0, bmp.width, bmp.width, bmp.height, Bitmap.Config.ARGB_8888);
        }
        if ("image/x-wsq".equalsIgnoreCase(mimeType)) {
            WsqImage wsq = WsqDecoder.decode(in);
            int[] pixels = new int[wsq.pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                // Masking treats each byte as unsigned 0 to 255; for example, grey 0x80 becomes
                // the opaque pixel 0xFF808080.
                int grey = wsq.pixels[i] & 0xFF;
                pixels[i] = 0xFF << 24 | grey << 16 | grey << 8 | grey;
            }
            return Bitmap.createBitmap(pixels, 0, wsq.width, wsq.width, wsq.height, Bitmap.Config.ARGB_8888);
        }
        // BitmapFactory returns null rather than throwing on undecodable data, hence the explicit
        // check.
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) {
            throw new IOException("Cannot decode image of type " + mimeType);
        }
        return bitmap;
    }
}
