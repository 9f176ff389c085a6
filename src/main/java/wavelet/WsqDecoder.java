package wavelet;

import java.io.InputStream;

import org.jnbis.api.Jnbis;
import org.jnbis.api.model.Bitmap;

/**
 * Decodes WSQ (wavelet scalar quantization) grey images, as used for fingerprints, with JNBIS.
 */
public final class WsqDecoder {

    private WsqDecoder() {
    }

    public static WsqImage decode(InputStream in) {
        Bitmap bitmap = Jnbis.wsq().decode(in).asBitmap();
        return new WsqImage(bitmap.getPixels(), bitmap.getWidth(), bitmap.getHeight(), bitmap.getPpi());
    }
}
