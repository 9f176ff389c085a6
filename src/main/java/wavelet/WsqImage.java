package wavelet;

/**
 * A decoded WSQ image: one 8-bit grey sample per pixel, row by row.
 */
public class WsqImage {
    public final byte[] pixels;
    public final int width;
    public final int height;
    public final int ppi;

    public WsqImage(byte[] pixels, int width, int height, int ppi) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.ppi = ppi;
    }
}
