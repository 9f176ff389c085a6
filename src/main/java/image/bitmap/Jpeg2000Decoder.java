/*
 * JJ2000 runs as a pipeline of stages, and decode sets up every stage from the codestream header
 * before pulling pixels from the last one. Samples are read one tile and one component at a time.
 * Each sample is shifted back to unsigned, clipped and scaled to 8 bits, then packed into one int
 * per pixel at the component's position in that pixel. After that, every pixel is made opaque, and
 * the image comes back together with its summed bit depth, a lossy flag and the input's bits per
 * pixel.
 */
package image.bitmap;

import java.io.IOException;
import java.io.InputStream;

import jj2000.j2k.codestream.HeaderInfo;
import jj2000.j2k.codestream.reader.BitstreamReaderAgent;
import jj2000.j2k.codestream.reader.HeaderDecoder;
import jj2000.j2k.decoder.Decoder;
import jj2000.j2k.decoder.DecoderSpecs;
import jj2000.j2k.fileformat.reader.FileFormatReader;
import jj2000.j2k.image.BlkImgDataSrc;
import jj2000.j2k.image.Coord;
import jj2000.j2k.image.DataBlkInt;
import jj2000.j2k.image.ImgDataConverter;
import jj2000.j2k.image.invcomptransf.InvCompTransf;
import jj2000.j2k.io.RandomAccessIO;
import jj2000.j2k.util.ISRandomAccessIO;
import jj2000.j2k.util.ParameterList;
import jj2000.j2k.wavelet.synthesis.InverseWT;

/**
 * Decodes a JPEG 2000 image (a JP2 file or a bare codestream) with JJ2000 into ARGB pixels. Grey
 * images give grey pixels; colour images take their first three components as red, green and blue.
 */
public final class Jpeg2000Decoder {

    /**
     * Holds only a static method, so no instances are made.
     */
    private Jpeg2000Decoder() {
    }

    public static Bitmap2 decode(InputStream in) throws IOException {
        ParameterList defaults = new ParameterList();
        // Each row of JJ2000's parameter table holds the option name at [0] and its default at
        // [3]. Only rows that have a default are copied, and the empty list passed to the decoder
        // falls back to them.
        for (String[] parameter : Decoder.getAllParameters()) {
            if (parameter[3] != null) {
                defaults.put(parameter[0], parameter[3]);
            }
        }
        ParameterList parameters = new ParameterList(defaults);

        RandomAccessIO input = new ISRandomAccessIO(in);
        FileFormatReader fileFormat = new FileFormatReader(input);
        fileFormat.readFileFormat();
        // A JP2 file wraps the codestream in boxes, so the header decoder has to start at the
        // first codestream's position. A bare codestream is left where the reader put it.
        if (fileFormat.JP2FFUsed) {
            input.seek(fileFormat.getFirstCodeStreamPos());
        }

        HeaderInfo headerInfo = new HeaderInfo();
        HeaderDecoder header = new HeaderDecoder(input, parameters, headerInfo);
        DecoderSpecs specs = header.getDecoderSpecs();
        int componentCount = header.getNumComps();
        int[] depth = new int[componentCount];
        int bitDepth = 0;
        boolean lossy = false;
        for (int c = 0; c < componentCount; c++) {
            depth[c] = header.getOriginalBitDepth(c);
            // This sums over all components, so three 8-bit components give 24.
            bitDepth += depth[c];
            // Only tile 0 is checked: one irreversible component in it marks the whole image as
            // lossy.
            lossy |= !specs.qts.isReversible(0, c);
        }
        BitstreamReaderAgent reader = BitstreamReaderAgent.createInstance(input, header, parameters, specs, false, headerInfo);
        // Stage order: bitstream, entropy decoding, ROI descaling, dequantization, inverse
        // wavelet, integer conversion, then inverse component transform.
        InverseWT wavelet = InverseWT.createInstance(header.createDequantizer(
                header.createROIDeScaler(header.createEntropyDecoder(reader, parameters), parameters, specs),
                depth, specs), specs);
        wavelet.setImgResLevel(reader.getImgRes());
        BlkImgDataSrc image = new InvCompTransf(new ImgDataConverter(wavelet, 0), specs, depth, parameters);

        int width = image.getImgWidth();
        int height = image.getImgHeight();
        int[] pixels = new int[width * height];
        // Two components count as grey and four as colour, so any components beyond the first
        // three are ignored.
        int colourCount = componentCount >= 3 ? 3 : 1;
        Coord tiles = image.getNumTiles(null);
        DataBlkInt block = new DataBlkInt();
        for (int ty = 0; ty < tiles.y; ty++) {
            for (int tx = 0; tx < tiles.x; tx++) {
                image.setTile(tx, ty);
                for (int c = 0; c < colourCount; c++) {
                    block.ulx = 0;
                    block.uly = 0;
                    block.w = image.getTileCompWidth(image.getTileIdx(), c);
                    block.h = image.getTileCompHeight(image.getTileIdx(), c);
                    // Reassigned because the source may return a different block object than the
                    // one passed in.
                    block = (DataBlkInt) image.getInternCompData(block, c);
                    int fixedPoint = image.getFixedPoint(c);
                    // Offsets of the current tile's component from the image origin, used to place
                    // the block within the full pixel array.
                    int x0 = image.getCompULX(c) - image.getImgULX();
                    int y0 = image.getCompULY(c) - image.getImgULY();
                    int max = (1 << depth[c]) - 1;
                    for (int j = 0; j < block.h; j++) {
                        for (int i = 0; i < block.w; i++) {
                            // undo the DC level shift, clip, and scale to 8 bits
                            int value = (block.data[block.offset + j * block.scanw + i] >> fixedPoint) + (1 << (depth[c] - 1));
                            value = Math.max(0, Math.min(max, value));
                            // Shallow samples are spread over the 8-bit range: a 5-bit 31 becomes
                            // 248, and a 1-bit 1 becomes 128.
                            value = depth[c] > 8 ? value >> (depth[c] - 8) : value << (8 - depth[c]);
                            int index = (y0 + j) * width + x0 + i;
                            if (colourCount == 1) {
                                pixels[index] = value << 16 | value << 8 | value;
                            } else {
                                // Component 0 shifts to red (16), 1 to green (8) and 2 to blue
                                // (0). OR-ing works because new int arrays start at zero.
                                pixels[index] |= value << (16 - 8 * c);
                            }
                        }
                    }
                }
            }
        }
        // Alpha is set only once every tile and component is in place, so the OR packing above
        // never sees it.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] |= 0xFF000000;
        }
        // The multiplication is done in double to avoid int overflow. For example, 6000 bytes over
        // 100×120 pixels gives 48000 / 12000 = 4.0. The length covers the whole input, JP2 boxes
        // included.
        double bitRate = input.length() * 8.0 / ((double) width * height);
        return new Bitmap2(pixels, width, height, bitDepth, 0, lossy, bitRate);
    }
}
