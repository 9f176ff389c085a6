/*
 * Holds a bitmap's pixel array together with its dimensions and encoding metadata (bit depth,
 * pixels per inch, bit rate, lossiness), and prints a one-line summary of the metadata but not the
 * pixels.
 */
package image.bitmap;

import java.io.Serializable;

/**
 * Bitmap whose pixels are stored row by row in a one-dimensional array.
 */
public class Bitmap2 implements Serializable {
    /**
     * Row-major order: pixel (x, y) sits at index y * width + x.
     */
    public int[] pixels;
    public int width, height;
    public int ppi; // pixels per inch
    public int bitDepth;
    public double bitRate;
    public boolean lossy;

    public Bitmap2(int[] pixels, int width, int height, int bitDepth, int ppi, boolean lossy, double bitRate) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.ppi = ppi;
        this.bitDepth = bitDepth;
        this.bitRate = bitRate;
        this.lossy = lossy;
    }

    @Override
    public String toString() {
        return "Bitmap [" + width + " x " + height + " x " + bitDepth + ", " +
                "ppi: " + ppi + ", " + "bitRate: " + bitRate + ", " +
                "lossy: " + lossy + "]";
    }
}
