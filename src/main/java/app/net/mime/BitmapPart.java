/*
 * Turns an image MIME part into an Android Bitmap. The Content-Type, taken without parameters and
 * compared ignoring case, picks the decoder. JPEG 2000 and WSQ go through their own decoders into
 * ARGB_8888 bitmaps, and any other type goes to BitmapFactory. When decoding fails the bitmap
 * field stays null, and the two library paths log the error instead of throwing.
 */
package app.net.mime;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import image.bitmap.Bitmap2;
import image.bitmap.Jpeg2000Decoder;
import wavelet.WsqDecoder;
import wavelet.WsqImage;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BitmapPart extends MimePart {

    public static final Logger logger = Logger.getLogger("nl.galtatia");

    public Bitmap bitmap;

    public BitmapPart(Map<String, List<String>> headers, InputStream in) {
        super(headers);

        String type = getContentType(headers, false);

        if ("image/jp2".equalsIgnoreCase(type) || "image/jpeg2000".equalsIgnoreCase(type)) {
            try {
                Bitmap2 bmp = Jpeg2000Decoder.decode(in);
                // Passing the width as the stride means the pixel array is read as tightly packed
                // rows of width pixels each.
                bitmap = Bitmap.createBitmap(bmp.pixels, 0, bmp.width, bmp.width, bmp.height,
                        Bitmap.Config.ARGB_8888);
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Caught during J2K decode", t);
            }
        } else if ("image/x-wsq".equalsIgnoreCase(type)) {
            try {
                WsqImage image = WsqDecoder.decode(in);
                // Masking with 0xFF keeps only the low eight bits of each value, so a grey value
                // of 0x80 becomes 0xFF808080.
                int[] pix = new int[image.pixels.length];
                for (int i = 0; i < image.pixels.length; i++) {
                    // Expand the grey value into an opaque ARGB pixel
                    pix[i] = 0xFF<<24 | (image.pixels[i] & 0xFF) << 16 | (image.pixels[i] & 0xFF) << 8
                                | (image.pixels[i] & 0xFF);
                }
                bitmap = Bitmap.createBitmap(pix, 0, image.width, image.width, image.height,
                        Bitmap.Config.ARGB_8888);
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Caught during WSQ decode", t);
            }
        } else {
            // Through parsePart this branch gets the JPEG and PNG types, and BitmapFactory returns
            // null for data it cannot decode.
            bitmap = BitmapFactory.decodeStream(in);
        }
    }

}
