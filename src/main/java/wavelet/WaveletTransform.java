/*
 * Defines the data holders used for wavelet processing, bundled by Workspace: filter taps, eight
 * models, a float channel buffer, messages, and block and rect arrays. It also has two routines
 * that write layouts into those arrays. reconstructQuad halves a region and halves each half
 * again, giving a 4x4 grid of Block positions and sizes. reconstructStrip records one region in a
 * Rect and its halves in up to four more. Neither routine allocates, so the caller must fill
 * ws.blocks or ws.rects first.
 */
package wavelet;

import java.util.ArrayList;
import java.util.List;

public class WaveletTransform
{
    public static class Tile
    {
        public int[] data;
        public int[] index;
        public int count;
        public int size;
    }

    public static class Point
    {
        public int x, y;
    }


    /**
     * Region with top-left corner x, y and a width and height; reconstructStrip sets only these
     * four fields.
     */
    public static class Rect
    {
        public int x, y;
        public int width, height;
        public int flagX;
        public int flagY;
    }

    public static class Filter
    {
        /**
         * Seven coefficients, symmetric about the centre value at index 3; TAPS_9 is symmetric
         * about index 4.
         */
        public static final float[] TAPS_7 = {
                0.06453888F, -0.040689416F, -0.41809228F, 0.7884856F,
                -0.41809228F, -0.040689416F, 0.06453888F,
        };

        public static final float[] TAPS_9 = {
                0.037828457F, -0.023849465F, -0.1106244F, 0.37740284F, 0.8526987F,
                0.37740284F, -0.1106244F, -0.023849465F, 0.037828457F,
        };

        /**
         * By default lowTaps uses the nine-value set and highTaps the seven-value set.
         */
        public float[] lowTaps = TAPS_9;
        public float[] highTaps = TAPS_7;

        public int phase = 0;
        public int level = 0;
        public int shift = 0;
        public int step = 0;
    }

    public static class Model
    {
        public int[] counts = new int[16];
        public int[] freq = new int[257];
        public byte tag;
    }

    public static class Buffer
    {
        public float[] weights = new float[64];
        public float[] buffer = new float[64];

        public char value;
        public float scale;
    }

    public static class Workspace
    {
        public Filter filter = new Filter();
        /**
         * The constructor fills all eight slots, each with tag 0.
         */
        public Model[] models = new Model[8];
        /**
         * rects and blocks stay null after construction; assign arrays with non-null entries
         * before calling reconstructStrip or reconstructQuad, or their field writes throw.
         */
        public Rect[] rects;
        public Block[] blocks;
        public List<String> messages = new ArrayList<>();
        public Buffer channel = new Buffer();

        public Workspace()
        {
            for (int i = 0; i < 8; i++)
            {
                models[i] = new Model();
                models[i].tag = 0;
            }
        }
    }

    /**
     * One cell of the reconstructQuad grid: x and y are its top-left corner, and the layout adds
     * lowHalf to x (horizontal extent) and highHalf to y (vertical extent).
     */
    public static class Block
    {
        public int x, y;
        public int lowHalf;
        public int highHalf;
    }

    /**
     * Reassignable single value, so a method given a Holder can replace the value and the caller
     * sees the change.
     */
    public static class Holder<T>
    {
        public T value;

        public Holder(T value)
        {
            this.value = value;
        }
    }


    // Splits the region into 16 blocks starting at base: four quadrants, each split again into four.
    public static void reconstructQuad(Workspace ws, int base,
                                       int width, int height,
                                       int xStart, int yStart,
                                       int yOdd, int xOdd
    )
    {
        // Needs ws.blocks entries base to base+15, and every field of each is overwritten. Example
        // with width 7, height 5, xOdd and yOdd 0, start 0,0: halves are 4 and 3 across and 3 and
        // 2 down; blocks 0 to 3 are 2 wide with heights 2,2,1,1; blocks 4 and 5 are 1 and 2 wide
        // at x 4 and 5; blocks 8 to 11 start at y 3 and are 1 high.
        int widthOdd = width % 2;
        int heightOdd = height % 2;

        int lowHalfW;
        int highHalfW;
        if (widthOdd == 0)
        {
            lowHalfW = width / 2;
            highHalfW = lowHalfW;
        }
        else
        {
            // For an odd width, a nonzero xOdd gives the extra column to the high half and zero
            // gives it to the low half; width 7 splits 3 and 4 with xOdd set, 4 and 3 without.
            if (xOdd != 0) {
                highHalfW = (width + 1) / 2;
                lowHalfW = highHalfW - 1;
            } else {
                lowHalfW = (width + 1) / 2;
                highHalfW = lowHalfW - 1;
            }
        }

        int lowHalfH;
        int highHalfH;
        if (heightOdd == 0)
        {
            lowHalfH = height / 2;
            highHalfH = lowHalfH;
        }
        else
        {
            // yOdd works the same way for rows.
            if (yOdd != 0) {
                highHalfH = (height + 1) / 2;
                lowHalfH = highHalfH - 1;
            } else {
                lowHalfH = (height + 1) / 2;
                highHalfH = lowHalfH - 1;
            }
        }

        // Each half is split again, so its own parity decides that second split.
        int lowHalfWOdd = lowHalfW % 2;
        int lowHalfHOdd = lowHalfH % 2;

        // 0..3
        ws.blocks[base].x = xStart;
        // Blocks 0 to 3 tile the top-left quadrant as a 2x2 grid in reading order: 0 top-left, 1
        // top-right, 2 bottom-left, 3 bottom-right.
        ws.blocks[base + 2].x = xStart;
        ws.blocks[base].y = yStart;
        ws.blocks[base + 1].y = yStart;

        if (lowHalfWOdd == 0)
        {
            ws.blocks[base].lowHalf = lowHalfW / 2;
            ws.blocks[base + 1].lowHalf = ws.blocks[base].lowHalf;
            ws.blocks[base + 2].lowHalf = ws.blocks[base].lowHalf;
            ws.blocks[base + 3].lowHalf = ws.blocks[base].lowHalf;
        }
        else
        {
            // An odd quadrant width gives the extra column to the left blocks 0 and 2; lowHalfW 5
            // gives 3 and 2.
            ws.blocks[base].lowHalf = (lowHalfW + 1) / 2;
            ws.blocks[base + 1].lowHalf = ws.blocks[base].lowHalf - 1;
            ws.blocks[base + 2].lowHalf = ws.blocks[base].lowHalf;
            ws.blocks[base + 3].lowHalf = ws.blocks[base + 1].lowHalf;
        }

        // The right column starts where the left one ends, so this must follow the width split.
        ws.blocks[base + 1].x = ws.blocks[base].lowHalf + xStart;
        ws.blocks[base + 3].x = ws.blocks[base + 1].x;


        if( lowHalfHOdd == 0)
        {
            ws.blocks[base].highHalf = lowHalfH / 2;
            ws.blocks[base + 1].highHalf = ws.blocks[base].highHalf;
            ws.blocks[base + 2].highHalf = ws.blocks[base].highHalf;
            ws.blocks[base + 3].highHalf = ws.blocks[base].highHalf;
        } else {
            // An odd quadrant height gives the extra row to the top blocks 0 and 1.
            ws.blocks[base].highHalf = (lowHalfH + 1) / 2;
            ws.blocks[base + 1].highHalf = ws.blocks[base].highHalf;
            ws.blocks[base + 2].highHalf = ws.blocks[base].highHalf - 1;
            ws.blocks[base + 3].highHalf = ws.blocks[base + 2].highHalf;
        }

        ws.blocks[base + 2].y = ws.blocks[base].highHalf + yStart;
        ws.blocks[base + 3].y = ws.blocks[base + 2].y;

        // 4..7
        int highHalfWOdd = highHalfW % 2;

        // Blocks 4 to 7 tile the top-right quadrant, lowHalfW columns in; their rows and heights
        // are copied from blocks 0 to 3 because both quadrants span the same lowHalfH rows.
        ws.blocks[base + 4].x = lowHalfW + xStart;
        ws.blocks[base + 6].x = ws.blocks[base + 4].x;
        ws.blocks[base + 4].y = yStart;
        ws.blocks[base + 5].y = yStart;

        ws.blocks[base + 6].y = ws.blocks[base + 2].y;
        ws.blocks[base + 7].y = ws.blocks[base + 2].y;

        ws.blocks[base + 4].highHalf = ws.blocks[base].highHalf;
        ws.blocks[base + 5].highHalf = ws.blocks[base].highHalf;
        ws.blocks[base + 6].highHalf = ws.blocks[base + 2].highHalf;
        ws.blocks[base + 7].highHalf = ws.blocks[base + 2].highHalf;

        if (highHalfWOdd == 0)
        {
            ws.blocks[base + 4].lowHalf = highHalfW / 2;
            ws.blocks[base + 5].lowHalf = ws.blocks[base + 4].lowHalf;
            ws.blocks[base + 6].lowHalf = ws.blocks[base + 4].lowHalf;
            ws.blocks[base + 7].lowHalf = ws.blocks[base + 4].lowHalf;
        }
        else
        {
            // Unlike the left quadrant, an odd highHalfW puts the extra column on the right:
            // highHalfW 3 makes block 4 one wide and block 5 two wide.
            ws.blocks[base + 5].lowHalf = (highHalfW + 1) / 2;
            ws.blocks[base + 4].lowHalf = ws.blocks[base + 5].lowHalf - 1;
            ws.blocks[base + 6].lowHalf = ws.blocks[base + 4].lowHalf;
            ws.blocks[base + 7].lowHalf = ws.blocks[base + 5].lowHalf;
        }

        ws.blocks[base + 5].x = ws.blocks[base + 4].x + ws.blocks[base + 4].lowHalf;
        ws.blocks[base + 7].x = ws.blocks[base + 5].x;

        // 8..11
        int highHalfHOdd = highHalfH % 2;

        // Blocks 8 to 11 tile the bottom-left quadrant, reusing the column positions and widths of
        // blocks 0 and 1.
        ws.blocks[base + 8].x = xStart;
        ws.blocks[base + 9].x = ws.blocks[base + 1].x;
        ws.blocks[base + 10].x = xStart;
        ws.blocks[base + 11].x = ws.blocks[base + 1].x;

        ws.blocks[base + 8].y = yStart + lowHalfH;
        ws.blocks[base + 9].y = ws.blocks[base + 8].y;
        ws.blocks[base + 8].lowHalf = ws.blocks[base].lowHalf;
        ws.blocks[base + 9].lowHalf = ws.blocks[base + 1].lowHalf;
        ws.blocks[base + 10].lowHalf = ws.blocks[base].lowHalf;
        ws.blocks[base + 11].lowHalf = ws.blocks[base + 1].lowHalf;

        if (highHalfHOdd == 0)
        {
            ws.blocks[base + 8].highHalf = highHalfH / 2;
            ws.blocks[base + 9].highHalf = ws.blocks[base + 8].highHalf;
            ws.blocks[base + 10].highHalf = ws.blocks[base + 8].highHalf;
            ws.blocks[base + 11].highHalf = ws.blocks[base + 8].highHalf;
        }
        else
        {
            // An odd highHalfH puts the extra row in the bottom pair, blocks 10 and 11, the
            // reverse of the top-left rule.
            ws.blocks[base + 10].highHalf = (highHalfH + 1) / 2;
            ws.blocks[base + 11].highHalf = ws.blocks[base + 10].highHalf;
            ws.blocks[base + 8].highHalf = ws.blocks[base + 10].highHalf - 1;
            ws.blocks[base + 9].highHalf = ws.blocks[base + 8].highHalf;
        }

        ws.blocks[base + 10].y = ws.blocks[base + 8].y + ws.blocks[base + 8].highHalf;
        ws.blocks[base + 11].y = ws.blocks[base + 10].y;

        // 12..15
        ws.blocks[base + 12].x = ws.blocks[base + 4].x;
        ws.blocks[base + 13].x = ws.blocks[base + 5].x;
        ws.blocks[base + 14].x = ws.blocks[base + 4].x;
        ws.blocks[base + 15].x = ws.blocks[base + 5].x;

        // Blocks 12 to 15 take columns from blocks 4 and 5 and rows from blocks 8 and 10, so they
        // need no arithmetic of their own.
        ws.blocks[base + 12].y = ws.blocks[base + 8].y;
        ws.blocks[base + 13].y = ws.blocks[base + 8].y;
        ws.blocks[base + 14].y = ws.blocks[base + 10].y;
        ws.blocks[base + 15].y = ws.blocks[base + 10].y;

        ws.blocks[base + 12].lowHalf = ws.blocks[base + 4].lowHalf;
        ws.blocks[base + 13].lowHalf = ws.blocks[base + 5].lowHalf;
        ws.blocks[base + 14].lowHalf = ws.blocks[base + 4].lowHalf;
        ws.blocks[base + 15].lowHalf = ws.blocks[base + 5].lowHalf;

        ws.blocks[base + 12].highHalf = ws.blocks[base + 8].highHalf;
        ws.blocks[base + 13].highHalf = ws.blocks[base + 8].highHalf;
        ws.blocks[base + 14].highHalf = ws.blocks[base + 10].highHalf;
        ws.blocks[base + 15].highHalf = ws.blocks[base + 10].highHalf;
    }


    // Stores the region at base and splits it into quadrant rects from blockIdx; the fourth only when flag is 0.
    public static void reconstructStrip(Workspace ws, int base,
                                        int blockIdx, int blockStride, int lowTail,
                                        int xStart, int yStart, int flag)
    {
        // Needs ws.rects entries at base and at blockIdx to blockIdx+2, plus blockIdx+3 when flag
        // is 0; otherwise rect blockIdx+3 keeps its earlier values.
        int strideOdd = blockStride % 2;
        int tailOdd = lowTail % 2;

        ws.rects[base].x = xStart;
        ws.rects[base].y = yStart;
        ws.rects[base].width = blockStride;
        ws.rects[base].height = lowTail;

        ws.rects[blockIdx].x = xStart;
        ws.rects[blockIdx + 2].x = xStart;
        ws.rects[blockIdx].y = yStart;
        ws.rects[blockIdx + 1].y = yStart;

        if (strideOdd == 0)
        {
            ws.rects[blockIdx].width = blockStride / 2;
            ws.rects[blockIdx + 1].width = ws.rects[blockIdx].width;
        }
        else
        {
            // For an odd width, base 4 gives the extra column to the right rect and any other base
            // gives it to the left; width 5 splits 2 and 3 at base 4, and 3 and 2 otherwise.
            if (base == 4)
            {
                ws.rects[blockIdx].width = (blockStride - 1) / 2;
                ws.rects[blockIdx + 1].width = ws.rects[blockIdx].width + 1;
            }
            else
            {
                ws.rects[blockIdx].width = (blockStride + 1) / 2;
                ws.rects[blockIdx + 1].width = ws.rects[blockIdx].width - 1;
            }
        }

        // When flag is 0, the fourth rect copies the right column's x and width.
        ws.rects[blockIdx + 1].x = ws.rects[blockIdx].width + xStart;
        if (flag == 0) {
            ws.rects[blockIdx + 3].width = ws.rects[blockIdx + 1].width;
            ws.rects[blockIdx + 3].x = ws.rects[blockIdx + 1].x;
        }

        ws.rects[blockIdx + 2].width = ws.rects[blockIdx].width;

        if( tailOdd == 0 )
        {
            ws.rects[blockIdx].height = lowTail / 2;
            ws.rects[blockIdx + 2].height = ws.rects[blockIdx].height;
        }
        else
        {
            // For an odd height, base 5 makes the bottom rect taller and any other base makes the
            // top one taller; lowTail 3 gives heights 1 and 2 at base 5, and 2 and 1 otherwise.
            if (base == 5)
            {
                ws.rects[blockIdx].height = (lowTail - 1) / 2;
                ws.rects[blockIdx + 2].height = ws.rects[blockIdx].height + 1;
            }
            else
            {
                ws.rects[blockIdx].height = (lowTail + 1) / 2;
                ws.rects[blockIdx + 2].height = ws.rects[blockIdx].height - 1;
            }
        }

        ws.rects[blockIdx + 2].y = ws.rects[blockIdx].height + yStart;
        if (flag == 0) {
            ws.rects[blockIdx + 3].height = ws.rects[blockIdx + 2].height;
            ws.rects[blockIdx + 3].y = ws.rects[blockIdx + 2].y;
        }
        // Set last because the top height is known only after the height split above.
        ws.rects[blockIdx + 1].height = ws.rects[blockIdx].height;
    }

}
