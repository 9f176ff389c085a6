/*
 * Builds a JPEG 2000 file with JJ2000's encoder and a WSQ stream by hand. Each goes through
 * BitmapPart with the matching Content-Type header, and the test checks the decoded size and
 * pixels. contentType supplies the header map that BitmapPart takes. writeShorts writes big-endian
 * 16-bit values for the WSQ segments.
 */
package image.bitmap;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.graphics.Bitmap;

import app.net.mime.BitmapPart;
import jj2000.j2k.encoder.Encoder;
import jj2000.j2k.util.ParameterList;

/** JPEG 2000 and WSQ images in a reply part decode to bitmaps (BitmapPart over the decoders). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageDecoderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void jpeg2000PartDecodesToABitmap() throws Exception {
        // a 4 x 2 colour image, encoded losslessly as JP2 by JJ2000's own encoder
        int[] rgb = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF, 0x000000, 0x808080, 0x102030, 0xC8643C};
        File ppm = folder.newFile("image.ppm");
        File jp2 = folder.newFile("image.jp2");
        try (OutputStream out = new FileOutputStream(ppm)) {
            // P6 is binary RGB: 4 wide, 2 high and 255 as the maximum sample, followed by three
            // bytes per pixel in row order.
            out.write("P6\n4 2\n255\n".getBytes("US-ASCII"));
            for (int pixel : rgb) {
                out.write(new byte[]{(byte) (pixel >> 16), (byte) (pixel >> 8), (byte) pixel});
            }
        }
        ParameterList defaults = new ParameterList();
        // Each parameter row has its name at index 0 and its default at index 3. Rows without a
        // default are skipped.
        for (String[] parameter : Encoder.getAllParameters()) {
            if (parameter[3] != null) {
                defaults.put(parameter[0], parameter[3]);
            }
        }
        ParameterList parameters = new ParameterList(defaults);
        parameters.put("i", ppm.getPath());
        parameters.put("o", jp2.getPath());
        parameters.put("lossless", "on");
        parameters.put("file_format", "on");
        Encoder encoder = new Encoder(parameters);
        encoder.run();
        // A non-zero exit code means encoding failed, so the decode below would have no valid file
        // to read.
        assertEquals(0, encoder.getExitCode());

        Bitmap bitmap;
        try (InputStream in = new FileInputStream(jp2)) {
            bitmap = new BitmapPart(contentType("image/jp2"), in).bitmap;
        }
        assertEquals(4, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            // Pixel i sits at column i % 4 and row i / 4. For example, i = 5 is (1, 1) and must
            // read 0xFF808080, because lossless coding keeps each colour and full alpha is added.
            assertEquals(0xFF000000 | rgb[i], bitmap.getPixel(i % 4, i / 4));
        }
    }

    @Test
    public void wsqPartDecodesToAGreyBitmap() {
        // A WSQ stream of 96 x 80 whose quantized subbands are all empty: it decodes to the mean
        // grey level (m_shift) of its frame header, 100.
        ByteArrayOutputStream wsq = new ByteArrayOutputStream();
        // After a bare start marker comes a segment whose length 58 counts its own two bytes, the
        // bytes 7 and 9, and nine 6-byte entries: 2 + 1 + 1 + 54.
        writeShorts(wsq, 0xFFA0, 0xFFA4, 58);
        wsq.write(7);
        wsq.write(9);
        wsq.write(new byte[9 * 6], 0, 9 * 6);
        // Likewise 389 = 2 + 3 + 64 * 6, with all of those bytes zero.
        writeShorts(wsq, 0xFFA5, 389);
        wsq.write(new byte[3 + 64 * 6], 0, 3 + 64 * 6);
        // 20 = 2 + 18, for the table bytes that follow.
        writeShorts(wsq, 0xFFA6, 20);
        byte[] huffman = new byte[18];
        huffman[1] = 1;
        huffman[17] = 1;
        wsq.write(huffman, 0, huffman.length);
        // The length 17 covers everything up to the 0 written before the next marker: 2 + 1 + 1 +
        // 2 + 2 + 1 + 2 + 1 + 2 + 1 + 2. Height 80 comes before width 96, which is why the bitmap
        // is 96 wide and 80 high.
        writeShorts(wsq, 0xFFA2, 17, 0x00FF, 80, 96);
        wsq.write(0);
        writeShorts(wsq, 100);
        wsq.write(0);
        writeShorts(wsq, 1);
        wsq.write(2);
        // After the block marker, its length 3 and its one byte, the stream ends with no coded
        // data, so every subband stays empty.
        writeShorts(wsq, 0, 0xFFA3, 3);
        wsq.write(0);
        writeShorts(wsq, 0xFFA1);

        Bitmap bitmap = new BitmapPart(contentType("image/x-wsq"), new ByteArrayInputStream(wsq.toByteArray())).bitmap;
        assertEquals(96, bitmap.getWidth());
        assertEquals(80, bitmap.getHeight());
        // 100 is 0x64, so the mean grey gives 0xFF646464 at both corners.
        assertEquals(0xFF646464, bitmap.getPixel(0, 0));
        assertEquals(0xFF646464, bitmap.getPixel(95, 79));
    }

    private static Map<String, List<String>> contentType(String type) {
        return Collections.singletonMap("Content-Type", Collections.singletonList(type));
    }

    private static void writeShorts(ByteArrayOutputStream out, int... values) {
        for (int value : values) {
            out.write(value >> 8);
            out.write(value);
        }
    }
}
