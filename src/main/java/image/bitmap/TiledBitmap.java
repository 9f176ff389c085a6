/*
 * Builds one bitmap from a grid of tiles by copying every tile's pixels into a single row-major
 * array, then passing that array and metadata derived from the tiles to the superclass. The static
 * helpers run before the subclass fields are set, so each one takes the grid and counts as
 * arguments. The tile grid is kept alongside the stitched pixels.
 */
package image.bitmap;

/**
 * Bitmap stitched together from a grid of tiles, indexed as tiles[col][row].
 */
public class TiledBitmap extends Bitmap2 {
    public int rowCount, colCount;
    public Bitmap2[][] tiles;

    public TiledBitmap(int width, int height,
                       int colCount, int rowCount, Bitmap2[][] tiles) {
        super(stitch(width, height, colCount, rowCount, tiles), width, height,
                bitDepthOf(colCount, rowCount, tiles),
                ppiOf(colCount, rowCount, tiles),
                lossyOf(colCount, rowCount, tiles),
                bitRateOf(colCount, rowCount, tiles));
        this.rowCount = rowCount;
        this.colCount = colCount;
        this.tiles = tiles;
    }

    /**
     * Tiles in a row are placed side by side starting at destX 0, and each tile row y lands at
     * destX + (y + destY) * width. For width 4 with two 2x2 tiles in one row, row 1 of the second
     * tile starts at 2 + (1 + 0) * 4 = 6.
     */
    private static int[] stitch(int width, int height, int colCount, int rowCount, Bitmap2[][] tiles) {
        int[] bm = new int[width * height];

        // Copy each tile's pixels into the combined bitmap
        int destX, destY;
        int rowHeight, srcWidth, srcHeight;
        destY = 0;
        for (int o = 0; o < rowCount; o++) { // row
            rowHeight = 0;
            destX = 0;
            for (int p = 0; p < colCount; p++) { // col
                srcWidth = tiles[p][o].width;
                srcHeight = tiles[p][o].height;

                // Write the pixels
                int[] src = tiles[p][o].pixels;
                if(srcWidth > destY + width) {
                    throw new IllegalArgumentException("srcWidth = " + srcWidth
                            + ", destX = " + destX
                            + ", destY = " + destY
                            + ", destWidth = " + width);
                }
                for(int y = 0; y < srcHeight; ++y) {
                    System.arraycopy(src, y * srcWidth,
                            bm,destX + (y + destY) * width,
                            srcWidth);
                }

                // Track greatest tile height in this row
                // (which determines row height below)
                if (tiles[p][o].height > rowHeight)
                    rowHeight = tiles[p][o].height;
                // Advance to the next column
                destX += tiles[p][o].width;
            }
            // The next row of tiles starts below the tallest tile of this row; pixels that a
            // shorter tile leaves uncovered keep their zero value.
            destY += rowHeight;
        }

        return bm;
    }

    /**
     * Bit depth, ppi and bit rate all come from the bottom-right tile; with no tiles they fall
     * back to 3, -1 and -1.
     */
    private static int bitDepthOf(int colCount, int rowCount, Bitmap2[][] tiles) {
        return colCount > 0 && rowCount > 0?
                tiles[colCount-1][rowCount-1].bitDepth :
                3;
    }

    private static int ppiOf(int colCount, int rowCount, Bitmap2[][] tiles) {
        return colCount > 0 && rowCount > 0?
                tiles[colCount-1][rowCount-1].ppi :
                -1;
    }

    private static double bitRateOf(int colCount, int rowCount, Bitmap2[][] tiles) {
        return colCount > 0 && rowCount > 0?
                tiles[colCount-1][rowCount-1].bitRate :
                -1;
    }

    /**
     * True if any tile is lossy, and false for an empty grid.
     */
    private static boolean lossyOf(int colCount, int rowCount, Bitmap2[][] tiles) {
        boolean lossy = false;
        for (int o = 0; o < rowCount; o++) // row
            for (int p = 0; p < colCount; p++) // col
                lossy |= tiles[p][o].lossy;
        return lossy;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TiledBitmap [");
        builder.append("rowCount: ").append(rowCount).
                append(", colCount: ").append(colCount).
                append(", tiles: ").
                append(tiles.length).
                append("]");
        return builder.toString();
    }
}
