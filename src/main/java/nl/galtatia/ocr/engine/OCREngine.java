package nl.galtatia.ocr.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.Type;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.TextureView;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.ocr.grid.script.GridScript;
import app.ocr.grid.VotingTextGrid;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Detects and OCRs MRZ text on camera preview frames and reports whether an MRZ has been seen.
 * <p>
 * You may:
 * <ul><li>render to an overlay.</li>
 * <li>pass frames from the camera.</li>
 * <li>find out whether the OCR engine has seen an MRZ.</li>
 * <li>get the bounding box and a bitmap of the last found MRZ.</li></ul>
 */
@SuppressWarnings("unused")
@Keep
public final class OCREngine extends RenderScript.RSErrorHandler {
    /**
     * How hard the OCR engine must try to make sense out of the recognized text: the number of
     * accumulated frames needed before a result is returned.
     */
    @Keep
    public enum Diligence {
        LOW(3),
        MEDIUM(5),
        HIGH(7);

        /**
         * The discrete value for this enum entry.
         */
        private final int value;

        /**
         * @param v the discrete value
         */
        Diligence(int v) {
            value = v;
        }

        /**
         * @return the discrete value
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Handler for non fatal RenderScript errors.
     */
    @Keep
    public interface RSErrorHandler {
        /**
         * Handles an RSError.
         * @param e the exception
         */
        void onError(RSRuntimeException e);
    }

    /**
     * TAG for LogCat.
     */
    private static final String TAG = OCREngine.class.getCanonicalName();
    /**
     * Number of bits in a byte.
     */
    private static final int BITS_PER_BYTE = 8;
    /**
     * The 'radius' of a binarization block.
     */
    private static final int BINARIZE_BLOCK_RADIUS = 24;
    /**
     * The quality parameter of the JPEG compression of a frame.
     */
    private static final int JPEG_COMPRESSION_QUALITY = 80;
    /**
     * Maximum number of boxes the script can report.
     */
    private static final int MAX_BOXES = 7000;
    /**
     * Amount of space around the last found MRZ that is searched in the next frame.
     */
    private static final int OCR_AREA_MARGIN = 100; //px

    /**
     * Size of a TD1 MRZ.
     */
    private static final int TD1_LINES = 3;
    /**
     * Size of a TD1 MRZ.
     */
    private static final int TD1_CHARACTERS = 30;
    /**
     * Size of a TD2 MRZ.
     */
    private static final int TD2_LINES = 2;
    /**
     * Size of a TD2 MRZ.
     */
    private static final int TD2_CHARACTERS = 36;
    /**
     * Size of a TD3 MRZ.
     */
    private static final int TD3_LINES = 2;
    /**
     * Size of a TD3 MRZ.
     */
    private static final int TD3_CHARACTERS = 44;

    /**
     * Size of an ISO 18013 MRZ.
     */
    private static final int ISO_18013_LINES = 1;
    /**
     * Size of an ISO 18013 MRZ.
     */
    private static final int ISO_18013_CHARACTERS = 30;

    /**
     * Minimum number of neighbour boxes a box must have before attempting to create a cluster.
     */
    private static final int MIN_NEIGHBOURS = 2;
    /**
     * Scale applied to the median character distance to get the cluster distance.
     */
    private static final float CLUSTER_DISTANCE_SCALE = 1.6f;
    /**
     * Minimum average box size for a result.
     */
    private static final int MIN_AVG_BOX_SIZE = 0; //px
    /**
     * Number of angles used by the script.
     */
    private static final int SWEEP = 90;
    /**
     * The width is divided by this factor to get the line slack.
     */
    private static final float LINE_SLACK_FACTOR = 45.0f;

    /**
     * Bounds of the last found MRZ.
     */
    private int mrzBoxX0;
    private int mrzBoxX1;
    private int mrzBoxY0;
    private int mrzBoxY1;

    /**
     * The {@link RenderScript} instance used by this engine.
     */
    private RenderScript renderScript;
    /**
     * The {@link GridScript} instance used by this engine.
     */
    private GridScript ocr;
    /**
     * Handler for non-fatal RS errors.
     * @see #setRSErrorHandler(RSErrorHandler)
     */
    private RSErrorHandler rsErrorHandler;
    /**
     * The input frame buffer.
     */
    private Allocation input;
    /**
     * Buffer used to copy frames with an odd width into {@link #input}.
     */
    private Allocation oddWidthFix;
    /**
     * Row indices of the input image.
     */
    private Allocation rows;
    /**
     * Column indices of the input image.
     */
    private Allocation columns;
    private Allocation sat;
    private Allocation sqrsat;
    private Allocation cclRLC;
    private Allocation cclER;
    private Allocation cclERA;
    private Allocation cclEQ;
    private Allocation cclNER;
    private Allocation cclEA;

    /**
     * Java copy of {@link #boxes}.
     */
    private int[] boxesArr;
    /**
     * Bounding boxes found by the script.
     */
    private Allocation boxes;

    /**
     * Java copy of {@link #markedBoxes}.
     */
    private byte[] markedBoxesArr;
    /**
     * Marks of the boxes found by the script.
     */
    private Allocation markedBoxes;

    /**
     * Java copy of {@link #recognizedChars}.
     */
    private byte[] recognizedCharsArr;
    /**
     * Characters recognized for each box.
     */
    private Allocation recognizedChars;

    /**
     * Java copy of {@link #recognizedCharsConf}.
     */
    private float[] recognizedCharsConfArr;
    /**
     * Confidence of the characters recognized for each box.
     */
    private Allocation recognizedCharsConf;

    private Allocation pSpace;

    private Allocation pAngles;

    /**
     * The overlay image, sent to the overlay {@link TextureView}.
     */
    private Allocation overlay;
    /**
     * Holds 1 if rendering to the overlay should be possible.
     */
    private Allocation canRenderOverlay;
    /**
     * Reference to the {@link Surface} instance for the overlay {@link TextureView}.
     */
    private Surface surface;
    /**
     * Whether the surface of the {@link #overlay} {@link Allocation} has been set.
     */
    private boolean overlaySurfaceSet;

    /**
     * Input image width.
     */
    private int inW;
    /**
     * Input image height.
     */
    private int inH;
    /**
     * Output image width, made even.
     */
    private int width;
    /**
     * Output image height.
     */
    private int height;
    /**
     * Sum of camera and OCR rotation.
     */
    private int rotation;
    /**
     * Camera rotation, used by {@link #frameToBitmap(byte[], int)}.
     */
    private int cameraRotation;
    /**
     * OCR rotation.
     */
    private int ocrRotation;
    /**
     * Output image buffer.
     */
    private Allocation outBuffer;

    private Script.LaunchOptions inputHeightLimit;
    private Script.LaunchOptions inputWidthLimit;
    private Script.LaunchOptions inputSizeLimitOptions;
    private Script.LaunchOptions sizeLimitOptions;
    private Script.LaunchOptions hasOverlaySize;

    /**
     * Voting grid accumulating the recognized text over frames.
     */
    private VotingTextGrid accumulator;
    /**
     * The number of characters per line of the accumulated text.
     * @see #setExpectedSize(int, int)
     */
    private int expectedColumns;
    /**
     * The number of lines of the accumulated text.
     * @see #setExpectedSize(int, int)
     */
    private int expectedRows;
    /**
     * The {@link Diligence} the engine is running on.
     */
    private Diligence diligence;
    /**
     * A list of allowed MRZ sizes (lines, chars per line).
     * @see #setAllowedSizes(List)
     */
    private List<Pair<Integer, Integer>> allowedSizes;

    /**
     * Maximum vertical distance between characters on the same line.
     */
    private float lineSlack;
    /**
     * Set true when characters were found in the last frame.
     */
    private boolean hasSeenMRZ;
    /**
     * Reused buffer for computing the MRZ box on screen.
     */
    private RectF translatedMRZBox = new RectF();
    /**
     * Reused matrix for translating the {@link #translatedMRZBox} to the screen.
     */
    private Matrix matrix = new Matrix();
    /**
     * The average MRZ box width.
     */
    private int avgBoxSize;

    /**
     * Creates and destroys the script once.
     * @param ctx The application or Activity context.
     */
    public static void init(Context ctx) {
        // Both the script and the context are destroyed before returning, so this call leaves
        // nothing allocated.
        RenderScript rs = RenderScript.create(ctx, RenderScript.ContextType.NORMAL);
        if (rs != null) {
            GridScript gs = new GridScript(rs);
            gs.destroy();
        }
        if (rs != null) {
            rs.destroy();
        }
    }

    /**
     * Construct an OCREngine instance for a particular resolution and rotation.
     * @param ctx The application or Activity context.
     * @param pWidth The width of the camera preview frame.
     * @param pHeight The height of the camera preview frame.
     * @param pRotation The camera rotation angle.
     */
    public OCREngine(final Context ctx, final int pWidth, final int pHeight,
            final int pRotation) {
        super();
        init(ctx, pWidth, pHeight, pRotation, 0, getDefaultAllowedSizes(), Diligence.MEDIUM);
    }

    /**
     * Construct an OCREngine instance for a particular resolution and rotation.
     * @param ctx The application or Activity context.
     * @param pWidth The width of the camera preview frame.
     * @param pHeight The height of the camera preview frame.
     * @param pRotation The camera rotation angle.
     * @param diligence How hard the OCR engine has to try to recognize an MRZ.
     */
    public OCREngine(final Context ctx, final int pWidth, final int pHeight,
                     final int pRotation, final Diligence diligence) {
        super();
        init(ctx, pWidth, pHeight, pRotation, 0, getDefaultAllowedSizes(), diligence);
    }

    /**
     * Construct an OCREngine instance for a particular resolution, rotation and list of
     * accepted sizes with Diligence.MEDIUM.
     * @param ctx The application or Activity context.
     * @param pWidth The width of the camera preview frame.
     * @param pHeight The height of the camera preview frame.
     * @param pRotation The camera rotation angle.
     * @param allowedMrzSizes the list of allowed MRZ sizes (lines, chars per line) to scan for.
     */
    public OCREngine(final Context ctx, final int pWidth, final int pHeight,
                     final int pRotation, final List<Pair<Integer, Integer>> allowedMrzSizes) {
        init(ctx, pWidth, pHeight, pRotation, 0, allowedMrzSizes, Diligence.MEDIUM);
    }

    /**
     * Construct an OCREngine instance for a particular resolution, rotation and list of
     * accepted sizes.
     * @param ctx The application or Activity context.
     * @param pWidth The width of the camera preview frame.
     * @param pHeight The height of the camera preview frame.
     * @param pRotation The camera rotation angle.
     * @param allowedMrzSizes the list of allowed MRZ sizes (lines, chars per line) to scan for.
     * @param diligence How hard the OCR engine has to try to recognize an MRZ.
     */
    public OCREngine(final Context ctx, final int pWidth, final int pHeight,
            final int pRotation, final List<Pair<Integer, Integer>> allowedMrzSizes,
            final Diligence diligence) {
        init(ctx, pWidth, pHeight, pRotation, 0, allowedMrzSizes, diligence);
    }

    /**
     * Construct an OCREngine instance for a particular resolution, rotation and list of
     * accepted sizes.
     * @param ctx The application or Activity context.
     * @param pWidth The width of the camera preview frame.
     * @param pHeight The height of the camera preview frame.
     * @param pRotation The camera rotation angle.
     * @param pOcrRotation The angle the image will be rotated prior to MRZ detection and OCR'ing.
     * @param allowedMrzSizes the list of allowed MRZ sizes (lines, chars per line) to scan for.
     * @param diligence How hard the OCR engine has to try to recognize an MRZ.
     */
    public OCREngine(final Context ctx, final int pWidth, final int pHeight, final int pRotation,
                     final int pOcrRotation, final List<Pair<Integer, Integer>> allowedMrzSizes,
                     final Diligence diligence) {
        init(ctx, pWidth, pHeight, pRotation, pOcrRotation, allowedMrzSizes, diligence);
    }

    /**
     * This is the common initialization code shared by all constructors.
     * @param ctx The application or Activity context.
     * @param pWidth The width of the camera preview frame.
     * @param pHeight The height of the camera preview frame.
     * @param pRotation The camera rotation angle.
     * @param pOcrRotation The angle the image will be rotated prior to MRZ detection and OCR'ing.
     * @param allowedMrzSizes the list of allowed MRZ sizes (lines, chars per line) to scan for.
     * @param diligence How hard the OCR engine has to try to recognize an MRZ.
     */
    private void init(final Context ctx, final int pWidth, final int pHeight, final int pRotation,
            final int pOcrRotation, final List<Pair<Integer, Integer>> allowedMrzSizes,
            final Diligence diligence) {
        if (isExpired()) {
            showExpiredDialog(ctx);
        }
        setAllowedSizes(allowedMrzSizes);
        setDiligence(diligence);
        renderScript = RenderScript.create(ctx, RenderScript.ContextType.NORMAL);
        renderScript.setErrorHandler(this);
        int w = pWidth;
        int h = pHeight;
        // An odd width is padded by one column. For example, a 1281x720 frame gets a 1281x720
        // staging buffer and a width of 1282. The even width is what all later buffers use.
        if ((w & 1) == 1) { //Odd image width: frames are copied through a separate buffer
            final Type t = new Type.Builder(renderScript,
                    Element.U8(renderScript)).setX(w).setY(h).create();
            oddWidthFix = Allocation.createTyped(renderScript, t, Allocation.USAGE_SCRIPT);
            w++;
        }
        width = w;
        height = h;
        // The slack scales with frame width. For example, 1280 / 45 is about 28.4 px. It is taken
        // before the OCR-rotation swap below, so it uses the even camera-frame width.
        lineSlack = width / LINE_SLACK_FACTOR;
        int tw = w;
        int th = h;
        // The input buffer takes the frame dimensions rotated by the camera rotation. The output
        // dimensions below follow only the OCR rotation.
        if (pRotation % 180 == 90) { //Source image is either 90 or 270 degrees rotated
            final int tmp = tw;
            tw = th;
            th = tmp;
        }
        /* Swap 90 and 270 degrees of OCR rotation. */
        final int tOcrRotation = pOcrRotation == 90 ? 270 : pOcrRotation == 270 ? 90 : pOcrRotation;
        if (tOcrRotation % 180 == 90) { //Output image is either 90 or 270 degrees rotated
            final int tmp = width;
            width = height;
            height = tmp;
        }
        configureScript(pRotation, tOcrRotation, width, height, tw, th);
    }

    /**
     * Calls {@link RSErrorHandler#onError(RSRuntimeException)} when a non fatal error has occurred.
     */
    @Override
    public void run() {
        // The error code and message are wrapped in an exception. Without a handler the error is
        // dropped.
        if (rsErrorHandler != null) {
            rsErrorHandler.onError(new RSRuntimeException("Non fatal error: " + mErrorNum
                    + ", details: " + mErrorMessage));
        }
    }

    /**
     * Set the handler for non-fatal RS errors.
     * @param handler the handler or null
     */
    public void setRSErrorHandler(final RSErrorHandler handler) {
        rsErrorHandler = handler;
    }

    /**
     * @return {@link Diligence} value the engine is running on.
     */
    public Diligence getDiligence() {
        return diligence;
    }

    /**
     * Sets how hard the engine is running.
     * @param newDiligence The new {@link Diligence} setting.
     */
    public void setDiligence(final Diligence newDiligence) {
        diligence = newDiligence;
    }

    /**
     * Used to show the license expired dialog with the {@link Context}.
     * @param ctx context used for show the dialog.
     */
    private static void showExpiredDialog(final Context ctx) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            // The dialog is built on the main looper, whatever thread the constructor runs on.
            @Override
            public void run() {
                final SpannableString message = new SpannableString(
                        "Your ReadID license has expired. Please contact support@vendor.example "
                                + "to extend your license.");
                Linkify.addLinks(message, Linkify.EMAIL_ADDRESSES);
                final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("ReadID");
                builder.setMessage(message);
                builder.setPositiveButton("OK", null);
                final AlertDialog dialog = builder.show();
                final TextView mst = dialog.findViewById(android.R.id.message);
                // Linkify only adds spans. The movement method is what makes the link react to
                // taps.
                mst.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }

    /**
     * @return whether the license has expired.
     */
    private static boolean isExpired() {
        return false;
    }

    /**
     * Get default allowed sizes.
     * @return A list with default allowed sizes.
     */
    public static List<Pair<Integer, Integer>> getDefaultAllowedSizes() {
        final List<Pair<Integer,Integer>> defaultAllowedSizes = new LinkedList<Pair<Integer,Integer>>();
        defaultAllowedSizes.add(Pair.create(ISO_18013_LINES, ISO_18013_CHARACTERS));
        defaultAllowedSizes.add(Pair.create(TD1_LINES, TD1_CHARACTERS));
        defaultAllowedSizes.add(Pair.create(TD2_LINES, TD2_CHARACTERS));
        defaultAllowedSizes.add(Pair.create(TD3_LINES, TD3_CHARACTERS));

        return defaultAllowedSizes;
    }

    /**
     * Get the allowed sizes of the OCREngine.
     * @return A list of pairs representing the line/column sizes the OCREngine allows.
     */
    public List<Pair<Integer, Integer>> getAllowedSizes() {
        return allowedSizes;
    }

    /**
     * @return the version name.
     */
    public static String getCoreVersionName() {
        return "4.76.3";
    }

    /**
     * @return the version name.
     */
    public static String getVersionName() {
        return "4.76.3";
    }

    /**
     * Set the allowed MRZ sizes in (lines, chars per line) the OCREngine can find.
     * @param newAllowedSizes list of allowed MRZ sizes
     */
    public void setAllowedSizes(final List<Pair<Integer, Integer>> newAllowedSizes) {
        // An empty list is rejected because cluster size limits and per-line minimums all come
        // from this list.
        if (newAllowedSizes == null || newAllowedSizes.isEmpty()) {
            throw new IllegalArgumentException("Allowed sizes may not be null or empty!");
        }
        for (final Pair<Integer, Integer> allowedSize : newAllowedSizes) {
            if (allowedSize.first == 0 || allowedSize.second == 0) {
                throw new IllegalArgumentException("An allowed MRZ size must have at least 1 line "
                        + "and a length of at least 1 character!");
            }
        }
        // The list is stored as given. Later edits to it change the accepted sizes but do not
        // update the per-line minimum sent to the script.
        allowedSizes = newAllowedSizes;
        setMinBoxesPerLine();
    }

    /**
     * Set the expected line count and characters per line for the MRZ and create a new
     * accumulator of that size.
     * @param newLines new line count
     * @param newColumns new characters per line count
     */
    private void setExpectedSize(final int newLines, final int newColumns) {
        if (newLines <= 0 || newColumns <= 0) {
            throw new IllegalArgumentException("Cannot use negative numbers or zero for expected "
                    + "MRZ size");
        }
        expectedRows = newLines;
        expectedColumns = newColumns;
        accumulator = new VotingTextGrid(expectedRows, expectedColumns);
    }

    /**
     * Allocate the memory for the OCR engine RS.
     * @param pRotation The camera rotation angle.
     * @param tOcrRotation The OCR rotation angle.
     * @param w The output width.
     * @param h The output height.
     * @param tw The input width.
     * @param th The input height.
     */
    private void configureScript(final int pRotation, final int tOcrRotation, final int w,
            final int h, final int tw, final int th) {
        inW = tw;
        inH = th;
        cameraRotation = pRotation;
        // limitOCRArea only maps 90, 180 and 270. Any other sum, including a negative remainder,
        // is treated as 0.
        rotation = (pRotation + tOcrRotation) % 360;
        ocrRotation = tOcrRotation;
        final int[] rows = new int[inH];
        for (int i = 0; i < rows.length; ++i) {
            rows[i] = i;
        }
        final int[] columns = new int[inW];
        for (int i = 0; i < columns.length; ++i) {
            columns[i] = i;
        }
        final int[] erA = new int[w * h * 2];
        final int[] eq = new int[w * h];
        //Allocate space for the input image.
        final Type.Builder t8 = new Type.Builder(renderScript,
                Element.U8(renderScript)).setX(inW).setY(inH);
        input = Allocation.createTyped(renderScript, t8.create(), Allocation.USAGE_SCRIPT);
        //Create the index buffers for lookup of row and column index.
        final Type.Builder tellerCols = new Type.Builder(renderScript,
                Element.I32(renderScript)).setX(inW);
        this.columns = Allocation.createTyped(renderScript, tellerCols.create());
        final Type.Builder tellerRows = new Type.Builder(renderScript,
                Element.I32(renderScript)).setX(inH);
        this.rows = Allocation.createTyped(renderScript, tellerRows.create());
        this.rows.copyFrom(rows);
        this.columns.copyFrom(columns);
        final Type.Builder tsat = new Type.Builder(renderScript,
                Element.U32(renderScript)).setX(inW).setY(inH);
        sat = Allocation.createTyped(renderScript, tsat.create(), Allocation.USAGE_SCRIPT);
        final Type.Builder tsqrsat = new Type.Builder(renderScript,
                Element.F32(renderScript)).setX(inW).setY(inH);
        sqrsat = Allocation.createTyped(renderScript, tsqrsat.create(), Allocation.USAGE_SCRIPT);
        final Type.Builder tbufout = new Type.Builder(renderScript,
                Element.U8(renderScript)).setX(w).setY(h);
        outBuffer = Allocation.createTyped(renderScript, tbufout.create());
        final Type.Builder tcclERA = new Type.Builder(renderScript,
                Element.U32(renderScript)).setX(w * 2 * h);
        cclERA = Allocation.createTyped(renderScript, tcclERA.create());
        // erA holds only zeros and is at least as large as each buffer filled from it. The same
        // array therefore zero-fills several buffers.
        cclERA.copyFrom(erA);
        final Type.Builder tcclEQ = new Type.Builder(renderScript,
                Element.U32(renderScript)).setX(w * h);
        cclEQ = Allocation.createTyped(renderScript, tcclEQ.create());
        cclEQ.copyFrom(eq);
        final Type.Builder tcclER = new Type.Builder(renderScript,
                Element.U32(renderScript)).setX(w).setY(h);
        cclER = Allocation.createTyped(renderScript, tcclER.create());
        cclER.copyFrom(erA);
        final Type.Builder tcclRLC = new Type.Builder(renderScript,
                Element.U32(renderScript)).setX(w).setY(h);
        cclRLC = Allocation.createTyped(renderScript, tcclRLC.create());
        cclRLC.copyFrom(erA);
        final Type.Builder tcclNER = new Type.Builder(renderScript,
                Element.U32(renderScript)).setX(h);
        cclNER = Allocation.createTyped(renderScript, tcclNER.create());
        cclNER.copyFrom(erA);
        final Type.Builder tcclEA = new Type.Builder(renderScript,
                Element.U32(renderScript)).setX(w).setY(h);
        cclEA = Allocation.createTyped(renderScript, tcclEA.create());
        cclEA.copyFrom(erA);
        final Type.Builder tPA = new Type.Builder(renderScript, Element.U32(renderScript))
                .setX(SWEEP);
        pAngles = Allocation.createTyped(renderScript, tPA.create());
        pAngles.copyFrom(erA);
        final Type.Builder tBoxes = new Type.Builder(renderScript, Element.I32_4(renderScript))
                .setX(MAX_BOXES);
        boxes = Allocation.createTyped(renderScript, tBoxes.create());
        boxesArr = new int[MAX_BOXES * 4];
        final Type.Builder tMarkedBoxes = new Type.Builder(renderScript, Element.U8(renderScript))
                .setX(MAX_BOXES);
        markedBoxes = Allocation.createTyped(renderScript, tMarkedBoxes.create());
        markedBoxesArr = new byte[MAX_BOXES];
        final Type.Builder tRecognized = new Type.Builder(renderScript, Element.U8(renderScript))
                .setX(MAX_BOXES);
        recognizedChars = Allocation.createTyped(renderScript, tRecognized.create());
        recognizedCharsArr = new byte[MAX_BOXES];
        final Type.Builder tRecognizedConf = new Type.Builder(renderScript,
                Element.F32(renderScript)).setX(MAX_BOXES);
        recognizedCharsConf = Allocation.createTyped(renderScript, tRecognizedConf.create());
        recognizedCharsConfArr = new float[MAX_BOXES];
        final Type.Builder tPSpaces = new Type.Builder(renderScript, Element.U32_2(renderScript))
                .setX(SWEEP).setY(h >> 4);
        pSpace = Allocation.createTyped(renderScript, tPSpaces.create());
        final Type.Builder tbufover;
        // The overlay has the output dimensions swapped back when the OCR rotation is 90 or 270.
        // For example, a 720x1280 output gives a 1280x720 overlay.
        if (ocrRotation % 180 == 90) {
            tbufover = new Type.Builder(renderScript, Element.RGBA_8888(renderScript))
                    .setX(h).setY(w);
        } else {
            tbufover = new Type.Builder(renderScript, Element.RGBA_8888(renderScript))
                    .setX(w).setY(h);
        }
        overlay = Allocation.createTyped(renderScript, tbufover.create(),
                Allocation.USAGE_SCRIPT | Allocation.USAGE_IO_OUTPUT);
        final Type.Builder canRender = new Type.Builder(renderScript, Element.U32(renderScript))
                .setX(1);
        canRenderOverlay = Allocation.createTyped(renderScript, canRender.create());
        // The flag starts at 0, so canDrawOverlayFix reports false until the script writes 1.
        canRenderOverlay.copyFrom(new int[] { 0 });
        hasOverlaySize = new Script.LaunchOptions();
        hasOverlaySize.setX(0, 1);
        hasOverlaySize.setY(0, 1);
        ocr = new GridScript(renderScript);
        synchronized (ocr) {
            ocr.setVar(0, w);
        }
        synchronized (ocr) {
            ocr.setVar(2, h);
        }
        synchronized (ocr) {
            ocr.setVar(44, sat);
        }
        synchronized (ocr) {
            ocr.setVar(45, sqrsat);
        }
        ocr.setInput(input);
        ocr.setOutBuffer(outBuffer);
        ocr.setBlockRadiusX(BINARIZE_BLOCK_RADIUS);
        ocr.setBlockRadiusY(BINARIZE_BLOCK_RADIUS);
        ocr.setLabelMap(cclER);
        ocr.setRowLabels(cclRLC);
        ocr.setLabelCounts(cclNER);
        if (cclERA == null) {
            ocr.bindAllocation(null, 25);
        } else {
            ocr.bindAllocation(cclERA, 25);
        }
        if (cclEQ == null) {
            ocr.bindAllocation(null, 26);
        } else {
            ocr.bindAllocation(cclEQ, 26);
        }
        ocr.setEdgeAreas(cclEA);
        ocr.setBoxes(boxes);
        ocr.setMarkedBoxes(markedBoxes);
        ocr.setRecognizedChars(recognizedChars);
        ocr.setRecognizedCharsConf(recognizedCharsConf);
        ocr.setSpaces(pSpace);
        ocr.setInputWidth(inW);
        ocr.setInputHeight(inH);
        ocr.setRotation(rotation);
        ocr.setOcrRotation(ocrRotation);
        ocr.setOverlay(overlay);
        ocr.setOverlayFlag(canRenderOverlay);
        ocr.setMaxBoxes(MAX_BOXES);
        // The earlier call from setAllowedSizes ran before ocr existed and did nothing, so it must
        // be repeated now that the script is set up.
        setMinBoxesPerLine();
        inputSizeLimitOptions = new Script.LaunchOptions();
        sizeLimitOptions = new Script.LaunchOptions();
        inputWidthLimit = new Script.LaunchOptions();
        inputHeightLimit = new Script.LaunchOptions();
        //Start with the full image as OCR area
        limitOCRArea(1, 1, width - 1, height - 1);
    }

    /**
     * Find the best text cluster according to distance constraints.
     * @param boxes the set of characters to filter
     * @param distance the maximum distance between neighbours
     * @return the best cluster, sorted in lines, or null
     */
    private List<PositionedCharacter> findBestCluster(final Set<PositionedCharacter> boxes,
            final float distance) {
        final Set<SortedSet<PositionedCharacter>> clusters =
                new HashSet<SortedSet<PositionedCharacter>>();
        // The visited and member flags live on the characters themselves. A set can only be
        // clustered once, because a second call would find every character already visited.
        for (final PositionedCharacter currentBox : boxes) {
            if (!currentBox.visited) {
                currentBox.visited = true;
                final List<PositionedCharacter> neighbours = regionQuery(currentBox, boxes,
                        distance);
                if (neighbours.size() >= MIN_NEIGHBOURS) {
                    final SortedSet<PositionedCharacter> cluster =
                            new TreeSet<PositionedCharacter>();
                    clusters.add(cluster);
                    cluster.add(currentBox);
                    currentBox.member = true;
                    buildClusters(boxes, distance, neighbours, cluster);
                }
            }
        }
        return retrieveBestCluster(clusters);
    }

    /**
     * Perform the actual building of the clusters.
     * @param boxes the set of characters to filter
     * @param distance the maximum distance not to exceed for neighbour
     * @param neighbours list of encountered neighbours
     * @param cluster the cluster being built
     */
    private void buildClusters(final Set<PositionedCharacter> boxes, final float distance,
            final List<PositionedCharacter> neighbours,
            final SortedSet<PositionedCharacter> cluster) {
        // A median gap of zero gives a distance of zero, and the exception then propagates out of
        // processFrame.
        if (distance <= 0) {
            throw new IllegalArgumentException("distance cannot be zero or less");
        }
        /* Grow the neighbours by iterating and growing with the
         * additionally encountered relevant neighbours. */
        for (int i = 0; i < neighbours.size(); ++i) {
            final PositionedCharacter point = neighbours.get(i);
            if (!point.visited) {
                point.visited = true;
                final List<PositionedCharacter> newNeighbours = regionQuery(point, boxes,
                        distance);
                if (newNeighbours.size() >= MIN_NEIGHBOURS) {
                    neighbours.addAll(newNeighbours);
                }
            }
            if (!point.member) {
                cluster.add(point);
                point.member = true;
            }
        }
    }

    /**
     * Retrieve the first cluster within the allowed sizes from a set of clusters.
     * @param clusters the cluster set to examine
     * @return the best cluster
     */
    private List<PositionedCharacter> retrieveBestCluster(
            final Set<SortedSet<PositionedCharacter>> clusters) {
        // If the list is empty, minSize stays at Integer.MAX_VALUE and no cluster can qualify.
        // setAllowedSizes rejects empty lists.
        int minSize = Integer.MAX_VALUE;
        int maxSize = 0;
        for (final Pair<Integer, Integer> allowedSize : allowedSizes) {
            final int allowedSizeInChars = allowedSize.first * allowedSize.second;
            minSize = Math.min(minSize, allowedSizeInChars);
            maxSize = Math.max(maxSize, allowedSizeInChars);
        }
        List<PositionedCharacter> bestCluster = null;
        for (final SortedSet<PositionedCharacter> cluster : clusters) {
            final int clSize = cluster.size();
            // The first cluster in HashSet iteration order wins, and that order is unspecified. A
            // cluster qualifies when its count lies between the smallest and largest lines *
            // characters product. With the default sizes that range is 30 to 90. If sortCharacters
            // returns null, bestCluster stays null and the next qualifying cluster is tried.
            if (clSize >= minSize && clSize <= maxSize && bestCluster == null) {
                bestCluster = sortCharacters(cluster);
            }
        }
        return bestCluster;
    }

    /**
     * Find the neighbour {@link PositionedCharacter}s of a particular {@link PositionedCharacter}
     * within a distance.
     * @param currentChar center
     * @param allChars encountered characters
     * @param maxDistance maximum distance, vertical distance is scaled down
     * @return a list of neighbours
     */
    private List<PositionedCharacter> regionQuery(final PositionedCharacter currentChar,
            final Set<PositionedCharacter> allChars, final float maxDistance) {
        final double x = currentChar.x;
        final double y = currentChar.y;
        final List<PositionedCharacter> neighbours = new ArrayList<PositionedCharacter>();
        for (final PositionedCharacter surrounding : allChars) {
            // Vertical offsets are divided by 2.4, so characters on adjacent lines count as closer
            // than they are. With a radius of 32, a character 60 px straight below is a neighbour
            // (60 / 2.4 = 25), but one 40 px to the side is not.
            if (Math.hypot((float) surrounding.x - x, ((float) surrounding.y - y) / 2.4f)
                    < maxDistance) {
                neighbours.add(surrounding);
            }
        }
        // currentChar is also in allChars, so it can appear twice in the result. The visited and
        // member flags keep it from being queried or added to a cluster a second time.
        neighbours.add(currentChar);
        return neighbours;
    }

    /**
     * Sort the character center points into lines.
     * @param charCenterPoints the points to sort
     * @return sorted points or null if they don't form allowed lines
     */
    private List<PositionedCharacter> sortCharacters(
            final Set<PositionedCharacter> charCenterPoints) {
        if (charCenterPoints == null || charCenterPoints.isEmpty()) {
            return null;
        }
        final List<PositionedCharacter> bestCluster = new ArrayList<PositionedCharacter>();
        int maxLines = 0;
        for(final Pair<Integer, Integer> s : allowedSizes) {
            maxLines = Math.max(maxLines, s.first);
        }
        final List<PositionedCharacter> chars = new ArrayList<PositionedCharacter>(charCenterPoints);
        // The characters are sorted by x so that each line fills left to right. A character joins
        // the first line whose most recently added character lies within lineSlack vertically, so
        // a slanted line is followed step by step.
        Collections.sort(chars, new Comparator<PositionedCharacter>() {
            @Override
            public int compare(final PositionedCharacter first, final PositionedCharacter second) {
                return first.x - second.x;
            }
        });
        final List<List<PositionedCharacter>> lines = new ArrayList<List<PositionedCharacter>>();
        for (final PositionedCharacter p : chars) {
            boolean match = false;
            for (final List<PositionedCharacter> line : lines) {
                if (Math.abs(p.y - line.get(line.size() - 1).y) < lineSlack) {
                    line.add(p);
                    match = true;
                    break;
                }
            }
            if (!match) {
                // The characters are x-sorted, so a character that starts a new line past the
                // largest allowed line count rejects the whole cluster at once.
                if (lines.size() >= maxLines) {
                    return null; //We have more lines than the biggest MRZ allows.
                }
                final List<PositionedCharacter> newLine = new ArrayList<PositionedCharacter>();
                newLine.add(p);
                boolean inserted = false;
                /* Keep the lines ordered by y. */
                for (int j = 0; j < lines.size(); ++j) {
                    // The new line goes before the first line whose first character is at or below
                    // it. This keeps lines in top-to-bottom order in the returned list.
                    if (p.y <= lines.get(j).get(0).y) {
                        lines.add(j, newLine);
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    lines.add(newLine);
                }
            }
        }
        // Each line needs the smallest allowed width for its line count, minus 4. With two lines
        // and the defaults, TD2 (36) and TD3 (44) give 36 - 4 = 32 characters per line. If no
        // allowed size has this line count, minContent becomes Integer.MAX_VALUE - 4 and every
        // line fails.
        int minContent = Integer.MAX_VALUE;
        for (final Pair<Integer, Integer> s : allowedSizes) {
            if (s.first == lines.size()) {
                minContent = Math.min(minContent, s.second);
            }
        }
        /* Allow up to 4 missing characters per line. */
        minContent -= 4;
        for (final List<PositionedCharacter> line : lines) {
            if (line.size() < minContent) {
                return null;
            }
            bestCluster.addAll(line);
        }
        return bestCluster;
    }

    /**
     * Set the minimum of OCR'ed chars per line.
     */
    private void setMinBoxesPerLine() {
        if (ocr != null) {
            int columns = Integer.MAX_VALUE;
            for (final Pair<Integer, Integer> s : allowedSizes) {
                columns = Math.min(columns, s.second);
            }
            synchronized (ocr) {
                // The minimum is 90% of the narrowest allowed line, rounded. For example, the
                // defaults give 30 * 0.9 = 27.
                ocr.setVar(53, Math.round(columns * .9f));
            }
        }
    }

    /**
     * Convert an NV21 frame to a bitmap.
     * @param data byte[] to convert
     * @param rotation angle to apply to the resulting bitmap instance
     * @return the bitmap as constructed from the data.
     */
    private Bitmap frameToBitmap(final byte[] data, final int rotation) {
        final YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);
        final ByteArrayOutputStream jpegOut = new ByteArrayOutputStream();
        // The whole frame is JPEG-encoded at quality 80 and decoded, then rotated only when a
        // rotation is given.
        yuv.compressToJpeg(new android.graphics.Rect(0, 0, width, height),
                JPEG_COMPRESSION_QUALITY, jpegOut);
        final byte[] image = jpegOut.toByteArray();
        final Bitmap bmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (rotation != 0) { //Rotate the jpeg into final position.
            final Matrix m = new Matrix();
            m.postRotate(rotation);
            return Bitmap.createBitmap(bmap, 0, 0, bmap.getWidth(), bmap.getHeight(), m, false);
        }
        return bmap;
    }

    /**
     * Construct the binary bitmap for a bounding box.
     * @param fbx0 box x0
     * @param fby0 box y0
     * @param fbx1 box x1
     * @param fby1 box y1
     * @return reference to a newly allocated bitmap.
     */
    private Bitmap getBinaryBitmap(final int fbx0, final int fby0, final int fbx1, final int fby1) {
        // The box is clamped to the output image, so a box touching the right or bottom edge loses
        // its last column or row.
        final int x0 = Math.max(fbx0, 0);
        final int x1 = Math.min(fbx1, width - 1);
        final int y0 = Math.max(fby0, 0);
        final int y1 = Math.min(fby1, height - 1);
        final Type.Builder tbufmrz = new Type.Builder(renderScript,
                Element.RGBA_8888(renderScript)).setX(x1 - x0).setY(y1 - y0);
        final Allocation tmpBuf = Allocation.createTyped(renderScript, tbufmrz.create(),
                Allocation.USAGE_SCRIPT);
        synchronized (ocr) {
            ocr.setVar(47, tmpBuf);
        }
        ocr.renderArea(x0, y0, x1, y1);
        // The bitmap is exactly x1 - x0 by y1 - y0. For example, a box 10..109 is passed as
        // 10..110 and gives 100 px.
        final Bitmap bitmap = Bitmap.createBitmap(x1 - x0, y1 - y0, Bitmap.Config.ARGB_8888);
        tmpBuf.copyTo(bitmap);
        // The temporary buffer is destroyed on every call, so each bitmap gets a fresh allocation.
        tmpBuf.destroy();
        return bitmap;
    }

    /**
     * Limit the OCR area, given in output coordinates, and translate it to input coordinates.
     */
    private void limitOCRArea(final int pMinX, final int pMinY, final int pMaxX, final int pMaxY) {
        // Output coordinates are clamped to 1 through width - 1 (or height - 1). Clamping can
        // leave min above max, which the check below turns into the full image.
        final int minX = Math.min(width - 1, Math.max(1, pMinX));
        final int maxX = Math.max(1, Math.min(width - 1, pMaxX));
        final int minY = Math.min(height - 1, Math.max(1, pMinY));
        final int maxY = Math.max(1, Math.min(height - 1, pMaxY));
        final int tMinX;
        final int tMaxX;
        final int tMinY;
        final int tMaxY;
        if (minX > maxX || minY > maxY) {
            tMinX = 1;
            tMinY = 1;
            tMaxX = width - 1;
            tMaxY = height - 1;
            Log.e(TAG, "Invalid ocr area, the minX or minY is bigger than the maxX or maxY. "
                    + "The area is set to full screen.");
        } else {
            tMinX = minX;
            tMinY = minY;
            tMaxX = maxX;
            tMaxY = maxY;
        }
        //Compensate the new region onto source input dimensions
        final int minIX;
        final int maxIX;
        final int minIY;
        final int maxIY;
        // Output coordinates are mapped back to input coordinates by the summed rotation. For
        // example, at 90 degrees with inH = 1080, an output area x 100..700, y 200..500 becomes
        // input x 200..500, y 380..980.
        switch (rotation) {
            case 180: {
                minIX = inW - tMaxX;
                maxIX = inW - tMinX;
                minIY = inH - tMaxY;
                maxIY = inH - tMinY;
                break;
            }
            case 270: {
                minIX = inW - tMaxY;
                maxIX = inW - tMinY;
                minIY = tMinX;
                maxIY = tMaxX;
                break;
            }
            case 90: {
                minIX = tMinY;
                maxIX = tMaxY;
                minIY = inH - tMaxX;
                maxIY = inH - tMinX;
                break;
            }
            default: {
                minIX = tMinX;
                maxIX = tMaxX;
                minIY = tMinY;
                maxIY = tMaxY;
            }
        }
        // The mapped area is clamped again to the input size, with the same fallback to the full
        // input if it inverts.
        final int minIXf = Math.min(inW - 1, Math.max(1, minIX));
        final int maxIXf = Math.max(1, Math.min(inW - 1, maxIX));
        final int minIYf = Math.min(inH - 1, Math.max(1, minIY));
        final int maxIYf = Math.max(1, Math.min(inH - 1, maxIY));
        final int tMinIX;
        final int tMaxIX;
        final int tMinIY;
        final int tMaxIY;
        if (minIXf > maxIXf || minIYf > maxIYf) {
            tMinIX = 1;
            tMinIY = 1;
            tMaxIX = inW - 1;
            tMaxIY = inH - 1;
            Log.e(TAG, "Invalid ocr area, the inputMinX or inputMinY is bigger than the inputMaxX "
                    + "or inputMaxY. The area is set to full screen.");
        } else {
            tMinIX = minIXf;
            tMaxIX = maxIXf;
            tMinIY = minIYf;
            tMaxIY = maxIYf;
        }
        inputSizeLimitOptions.setX(tMinIX, tMaxIX);
        inputSizeLimitOptions.setY(tMinIY, tMaxIY);
        sizeLimitOptions.setX(tMinX, tMaxX);
        sizeLimitOptions.setY(tMinY, tMaxY);
        inputWidthLimit.setX(tMinIX, tMaxIX);
        inputHeightLimit.setX(tMinIY, tMaxIY);
        synchronized (ocr) {
            ocr.setVar(10, tMinIX);
        }
        synchronized (ocr) {
            ocr.setVar(11, tMaxIX);
        }
        synchronized (ocr) {
            ocr.setVar(12, tMinIY);
        }
        synchronized (ocr) {
            ocr.setVar(13, tMaxIY);
        }
        ocr.setMinX(tMinX);
        ocr.setMaxX(tMaxX);
        ocr.setMinY(tMinY);
        ocr.setMaxY(tMaxY);
    }

    /**
     * Sets the next OCR area to the previous MRZ box plus a margin, or to the full image
     * if there was no box.
     * @param pMinX box x0
     * @param pMinY box y0
     * @param pMaxX box x1
     * @param pMaxY box y1
     */
    private void setNextOCRArea(final int pMinX, final int pMinY, final int pMaxX, final int pMaxY) {
        // An all-zero box means no MRZ was found in the last frame. Otherwise the box grows by 100
        // px on every side. For example, (200,300)-(600,400) becomes (100,200)-(700,500) before
        // clamping.
        if (pMinX != 0 || pMinY != 0 || pMaxX != 0 || pMaxY != 0) {
            limitOCRArea(pMinX - OCR_AREA_MARGIN, pMinY - OCR_AREA_MARGIN,
                    pMaxX + OCR_AREA_MARGIN, pMaxY + OCR_AREA_MARGIN);
        } else {
            limitOCRArea(1, 1, width - 1, height - 1);
        }
    }

    /**
     * @return whether characters were found in the last processed frame.
     */
    public boolean hasSeenMRZ() {
        return hasSeenMRZ;
    }

    /**
     * Process an NV21 frame.
     * @param frame the frame data
     * @return an OCR'ed result once enough frames have been accumulated, otherwise null
     */
    public OCRResult processFrame(final byte[] frame) {
        if(isExpired()) {
            return null;
        }
        if (oddWidthFix == null) {
            // An NV21 frame has 12 bits per pixel. For example, 1280x720 needs 1280 * 720 * 12 / 8
            // = 1382400 bytes. A frame with the wrong length returns null and leaves all state
            // untouched. The odd-width path has no such check.
            if (frame.length != ImageFormat.getBitsPerPixel(ImageFormat.NV21) * width * height / BITS_PER_BYTE) {
                return null;
            }
            input.copyFrom(frame);
        } else {
            oddWidthFix.copyFrom(frame);
            // Only width - 1 columns are copied, which is the original odd width. The padding
            // column is never written here.
            input.copy2DRangeFrom(0, 0, width - 1, height, oddWidthFix, 0, 0);
        }
        // The area comes from the previous frame's box. The box is then cleared, so a frame that
        // finds no cluster leads to a full-image search next time.
        setNextOCRArea(mrzBoxX0, mrzBoxY0, mrzBoxX1, mrzBoxY1);
        mrzBoxX0 = 0;
        mrzBoxX1 = 0;
        mrzBoxY0 = 0;
        mrzBoxY1 = 0;
        // The script stages are launched in this order. Their results are read back only after
        // finishFrame.
        ocr.projectRows(rows, inputHeightLimit);
        ocr.projectColumns(columns, inputWidthLimit);
        ocr.thresholdBinarize();
        ocr.binarize(input, inputSizeLimitOptions);
        ocr.labelComponents();
        ocr.countLabels(cclNER);
        ocr.mergeLabels();
        ocr.filterBoxes(cclEA, sizeLimitOptions);
        ocr.computeBoxes();
        ocr.markBoxes();
        ocr.computeAngles(pAngles);
        ocr.recognizeCharacters();
        ocr.scoreCharacters();
        ocr.finishFrame();
        /* Copy results back from the script. */
        boxes.copyTo(boxesArr);
        markedBoxes.copyTo(markedBoxesArr);
        recognizedChars.copyTo(recognizedCharsArr);
        recognizedCharsConf.copyTo(recognizedCharsConfArr);
        /* Collect the characters of the marked boxes. */
        final Set<PositionedCharacter> charCenterPoints = new TreeSet<PositionedCharacter>();
        final int baseLine = boxesArr[1];
        // Slot 0 of the box buffer is not a character box: its second value is read as the
        // baseline, and the box for mark i is read from slot i + 1. Stopping at length - 2 keeps
        // every read inside the copy. The highest index read is (6997 + 1) * 4 + 3 = 27995, below
        // the 28000 ints of boxesArr.
        for (int i = 0; i < markedBoxesArr.length - 2; ++i) {
            if (markedBoxesArr[i] >= 1) {
                final int basis = (i + 1) * 4;
                charCenterPoints.add(new PositionedCharacter(
                        recognizedCharsArr[i],
                        boxesArr[basis],
                        boxesArr[basis + 1],
                        boxesArr[basis + 2],
                        boxesArr[basis + 3],
                        baseLine,
                        recognizedCharsConfArr[i],
                        i,
                        lineSlack));
            }
        }
        /* Mark whether we've seen an MRZ. */
        hasSeenMRZ = !charCenterPoints.isEmpty() ? true : false;
        OCRResult result = null;
        if (!charCenterPoints.isEmpty()) {
            /* Calculate the median distance of neighbouring points within the same line. */
            final List<Integer> candidateWidths = new ArrayList<Integer>(charCenterPoints.size());
            PositionedCharacter lastPoint = null;
            for (final PositionedCharacter point : charCenterPoints) {
                // The gaps are taken between characters that follow each other in set order and
                // lie on the same line.
                if (lastPoint != null && point.sameLineAs(lastPoint)) {
                    candidateWidths.add(point.x - lastPoint.x);
                }
                lastPoint = point;
            }
            Collections.sort(candidateWidths);
            // This is half the gap count, rounded. For example, 9 gaps give index 5, and 10 gaps
            // give 5.5, which truncates to 5. Fewer than 7 gaps give an index of 3 or less, so no
            // cluster is searched even though hasSeenMRZ is already true. An even index is
            // averaged with the entry after it, and with at least 7 gaps that entry always exists.
            final int medianIdx = (int)(0.5f + candidateWidths.size() / 2.0f);
            if (medianIdx > 3) {
                float averageCharWidth = candidateWidths.get(medianIdx);
                if (medianIdx % 2 == 0) {
                    averageCharWidth = (averageCharWidth
                            + candidateWidths.get(medianIdx + 1)) / 2.0f;
                }
                final List<PositionedCharacter> bestCluster =
                        findBestCluster(charCenterPoints, CLUSTER_DISTANCE_SCALE * averageCharWidth);
                if (bestCluster == null) {
                    avgBoxSize = 0;
                } else {
                    int minStartX = width;
                    for (final PositionedCharacter point : bestCluster) {
                        minStartX = Math.min(minStartX, point.x);
                    }
                    final StringBuilder recognized = new StringBuilder();
                    int totalWidth = 0;
                    // The start is one median width to the left of the leftmost character. This
                    // makes a line starting at the leftmost x count as position one with no
                    // padding.
                    final int firstCharX = (int)(minStartX - averageCharWidth);
                    int lastCharX = firstCharX;
                    mrzBoxX0 = width;
                    mrzBoxX1 = 0;
                    mrzBoxY0 = height;
                    mrzBoxY1 = 0;
                    PositionedCharacter lastLinePoint = null;
                    for (int idx = 0; idx < bestCluster.size(); ++idx) {
                        final PositionedCharacter point = bestCluster.get(idx);
                        mrzBoxX0 = Math.min(mrzBoxX0, point.getX0());
                        mrzBoxX1 = Math.max(mrzBoxX1, point.getX1());
                        mrzBoxY0 = Math.min(mrzBoxY0, point.getY0());
                        mrzBoxY1 = Math.max(mrzBoxY1, point.getY1());
                        // Mark 2 flags cluster members. The array is written back to the script
                        // once the loop ends.
                        markedBoxesArr[point.boxId] = 2;
                        totalWidth += point.w;
                        // A line change adds a separator and restarts the padding from firstCharX.
                        if (!(lastLinePoint == null || point.sameLineAs(lastLinePoint))) {
                            recognized.append(System.lineSeparator());
                            lastCharX = firstCharX;
                        }
                        if (lastCharX != 0) { //Add empty chars if needed.
                            // The gap is measured in median widths and rounded, and emptyChars - 1
                            // underscores are added. For example, with a width of 20, going from x
                            // 100 to 162 gives round(3.1) = 3, so 2 underscores.
                            final int emptyChars =
                                    (int) (0.5f + (point.x - lastCharX) / averageCharWidth);
                            if (emptyChars > 0) {
                                for (int i = 0; i < emptyChars - 1; ++i) {
                                    recognized.append('_');
                                    /* Interpolate a box between the previous and the current
                                     * point if they are on the same line. */
                                    final PositionedCharacter interpolatedBox;
                                    if (lastLinePoint != null && point.sameLineAs(lastLinePoint)) {
                                        // Each interpolated box takes an equal share of the
                                        // remaining gap and then becomes lastLinePoint. For
                                        // example, two missing characters between x1 = 120 and x0
                                        // = 180 give 120..150 (stride 2) and then 150..180 (stride
                                        // 1).
                                        final int xStride = (emptyChars - 1 - i);
                                        final int x0 = lastLinePoint.getX1();
                                        final int x1 = lastLinePoint.getX1()
                                                + (point.getX0() - lastLinePoint.getX1()) / xStride;
                                        final int y0 = Math.min(lastLinePoint.getY0(),
                                                lastLinePoint.getY0() +
                                                        (point.getY0() - lastLinePoint.getY0())
                                                                / xStride);
                                        final int y1 = Math.max(lastLinePoint.getY1(),
                                                lastLinePoint.getY1() +
                                                        (point.getY1() - lastLinePoint.getY1())
                                                                / xStride);
                                        interpolatedBox = new PositionedCharacter(lastLinePoint.x,
                                                lastLinePoint.y, x0, y0, x1, y1, lineSlack);
                                        lastLinePoint = interpolatedBox;
                                    } else {
                                        interpolatedBox = null;
                                    }
                                    /* Insert the empty position before the current point. */
                                    bestCluster.add(idx, interpolatedBox);
                                    ++idx;
                                }
                            }
                        }
                        recognized.append(point.character);
                        lastCharX = point.x;
                        lastLinePoint = point;
                    }
                    markedBoxes.copyFrom(markedBoxesArr);
                    // The count includes the inserted placeholders, so gaps lower the average. For
                    // example, 60 characters 900 px wide in total plus 4 gaps give round(900 / 64)
                    // = 14.
                    avgBoxSize = (int) (0.5f + totalWidth / (float) bestCluster.size());
                    // MIN_AVG_BOX_SIZE is 0, so this effectively only requires non-empty text.
                    if (avgBoxSize >= MIN_AVG_BOX_SIZE && recognized.length() > 0) {
                        final String[] asStrings = recognized.toString().split("\n");
                        int maxLength = 0;
                        for (final String s : asStrings) {
                            maxLength = Math.max(s.length(), maxLength);
                        }
                        /* Verify whether the text size matches the allowed MRZ sizes. */
                        final Pair<Integer, Integer> entry = Pair.create(asStrings.length,
                                maxLength);
                        if (allowedSizes != null && allowedSizes.contains(entry)) {
                            final String foundMrzText = recognized.toString();
                            // A size change replaces the accumulator, which drops all votes
                            // gathered so far.
                            if (expectedRows != entry.first || expectedColumns != entry.second) {
                                setExpectedSize(entry.first, entry.second);
                            }
                            /* Add the latest version to the voter, restarting the accumulation
                             * when too few characters match the voted ones. */
                            final String[] lines = foundMrzText.split("\n");
                            // Votes are only cast when every line reaches the longest line's
                            // length. Otherwise this frame adds nothing, but the completion check
                            // below still runs.
                            if (lines.length == accumulator.rows) {
                                boolean sameLength = true;
                                for (final String line : lines) {
                                    if (line.length() != accumulator.columns) {
                                        sameLength = false;
                                        break;
                                    }
                                }
                                if (sameLength) {
                                    int maxMatch = 0;
                                    for (int row = 0; row < Math.min(accumulator.rows, lines.length);
                                            ++row) {
                                        final String line = lines[row];
                                        for (int column = 0; column < accumulator.columns; ++column) {
                                            if (line != null && line.length() >= column && column >= 0
                                                    && column < line.length()) {
                                                final char voted =
                                                        accumulator.vote(row, column, false);
                                                final char current = line.charAt(column);
                                                if (voted == current && current != '_'
                                                        && current != '?') {
                                                    maxMatch++;
                                                }
                                            }
                                        }
                                    }
                                    // The threshold is a fixed 20 matching characters, whatever
                                    // the MRZ size. Below it the votes restart from this frame, so
                                    // an accepted frame is always added.
                                    if (maxMatch >= 20) {
                                        accumulator.addFrame(lines);
                                    } else {
                                        Log.d("nl.galtatia.ocr.engine.c",
                                                String.format("Restarting accumulation, maxMatch=%s",
                                                        Integer.valueOf(maxMatch)));
                                        accumulator.frameCount = 0;
                                        accumulator.reset();
                                        accumulator.addFrame(lines);
                                    }
                                }
                            }
                            /* Check if enough frames have been accumulated. */
                            if (diligence != null && accumulator.frameCount
                                    >= diligence.getValue()) {
                                /* Check if we don't have any unvoted characters. */
                                boolean containsUnvotedChars = false;
                                search:
                                for (int row = 0; row < accumulator.rows; ++row) {
                                    for (int column = 0; column < accumulator.columns; ++column) {
                                        final char voted = accumulator.vote(row, column, false);
                                        // A single position voted as '?' or '_' holds back the
                                        // result and keeps accumulating.
                                        if (voted == '?' || voted == '_') {
                                            containsUnvotedChars = true;
                                            break search;
                                        }
                                    }
                                }
                                if (!containsUnvotedChars) {
                                    final String foundMrz = accumulator.toString();
                                    /* Capture a bitmap from the latest frame. */
                                    final Bitmap jpegBitmap = frameToBitmap(frame, cameraRotation);
                                    final String[] text = foundMrz.split(System.lineSeparator());
                                    // The confidences are copied into new arrays so that the
                                    // result keeps its own values after the accumulator is reset.
                                    final float[][] confidence =
                                            new float[accumulator.rows][accumulator.columns];
                                    for (int row = 0; row < accumulator.rows; ++row) {
                                        System.arraycopy(accumulator.confidence[row], 0,
                                                confidence[row], 0, accumulator.confidence[0].length);
                                    }
                                    // getMRZBitmap uses the box computed from this frame.
                                    result = new OCRResult(text, confidence, bestCluster,
                                            getMRZBitmap(), jpegBitmap);
                                    accumulator.reset();
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Tests whether the overlay can be rendered.
     * @return true or false
     */
    private boolean canDrawOverlayFix() {
        // The launch covers a single cell. The script's answer is read back from canRenderOverlay,
        // where 1 means drawing is possible.
        ocr.checkOverlay(overlay, hasOverlaySize);
        int[] test = new int[1];
        test[0] = 0;
        canRenderOverlay.copyTo(test);
        return test[0] == 1;
    }

    /**
     * Render primitives after the overlay surface has been set.
     * @param drawLeftOverlayBorder whether the first primitive must be drawn
     * @param overlayBorderColor the color of the first primitive
     * @param drawMRZOverlay whether the second primitive must be drawn
     * @param overlayMRZColor the color of the second primitive
     * @param drawMiddleLine whether the third primitive must be drawn
     * @param overlayMiddleColor the color of the third primitive
     */
    private void drawWithOverlayOnSurfaceSet(final boolean drawLeftOverlayBorder,
            final int overlayBorderColor, final boolean drawMRZOverlay, final int overlayMRZColor,
            final boolean drawMiddleLine, final int overlayMiddleColor) {
        if (overlaySurfaceSet && canDrawOverlayFix()) {
            ocr.initOverlay(overlay);
            if (drawLeftOverlayBorder) {
                ocr.setOverlayColor(overlayBorderColor);
                ocr.drawTopEdge();
            }
            if (drawMRZOverlay) {
                ocr.setOverlayColor(overlayMRZColor);
                ocr.drawBottomEdge();
            }
            if (drawMiddleLine) {
                ocr.setOverlayColor(overlayMiddleColor);
                ocr.drawSideEdges();
            }
            overlay.ioSend();
        }
    }

    /**
     * Renders the markings to the overlay TextureView.
     * @param optionalTextureView the TextureView the data is rendered to.
     * @param drawLeftOverlayBorder whether to draw the first primitive.
     * @param overlayBorderColor the color of the first primitive.
     * @param drawMRZOverlay whether to draw the second primitive.
     * @param overlayMRZColor the color of the second primitive.
     * @param drawMiddleLine whether to draw the third primitive.
     * @param overlayMiddleColor the color of the third primitive.
     */
    public void drawOverlayOn(final TextureView optionalTextureView,
            final boolean drawLeftOverlayBorder, final int overlayBorderColor,
            final boolean drawMRZOverlay, final int overlayMRZColor,
            final boolean drawMiddleLine, final int overlayMiddleColor) {
        if (overlay == null) {
            throw new IllegalStateException("No overlay buffer, please enable overlay when calling "
                    + "the OCREngine constructor");
        }
        // The surface is bound once. If the SurfaceTexture is not yet available, binding is
        // retried on the next call. The view must not be null.
        if (!overlaySurfaceSet && optionalTextureView.isAvailable()) {
            final SurfaceTexture txt = optionalTextureView.getSurfaceTexture();
            if (txt != null) {
                surface = new Surface(txt);
                overlay.setSurface(surface);
                overlaySurfaceSet = true;
            }
        }
        if (optionalTextureView.isAvailable()) {
            drawWithOverlayOnSurfaceSet(drawLeftOverlayBorder, overlayBorderColor, drawMRZOverlay,
                    overlayMRZColor, drawMiddleLine, overlayMiddleColor);
        }
    }

    /**
     * Clears the overlay TextureView.
     */
    public void clearOverlay() {
        if (overlaySurfaceSet && canDrawOverlayFix()) {
            ocr.initOverlay(overlay);
            overlay.ioSend();
        }
    }

    /**
     * Fills in the last detected MRZ area, rotated back by the OCR rotation.
     * @param res the result rect instance.
     */
    public void getMRZBox(final Rect res) {
        // The box is made right/bottom-exclusive by adding 1. An all-zero box gives a 1x1 rect
        // before rotation.
        translatedMRZBox.set(mrzBoxX0, mrzBoxY0, mrzBoxX1 + 1, mrzBoxY1 + 1);
        final int origW = width;
        final int origH = height;
        final int newW;
        final int newH;
        if (ocrRotation % 180 == 90) {
            newW = origH;
            newH = origW;
        } else {
            newW = origW;
            newH = origH;
        }
        final int centerX = origW / 2;
        final int centerY = origH / 2;
        /* Rotate back around the image center. */
        matrix.setRotate(-ocrRotation, centerX, centerY);
        /* Compensate for the size difference of the rotated image. */
        matrix.postTranslate(newW / 2 - centerX, newH / 2 - centerY);
        matrix.mapRect(translatedMRZBox);
        res.set(
                (int) translatedMRZBox.left,
                (int) translatedMRZBox.top,
                (int) translatedMRZBox.right,
                (int) translatedMRZBox.bottom
        );
    }

    /**
     * Returns a binary bitmap of the last found MRZ area.
     * @return a bitmap instance
     */
    public Bitmap getMRZBitmap() {
        //NB: the points are bounding/inclusive points so we increase with one.
        return getBinaryBitmap(mrzBoxX0, mrzBoxY0, mrzBoxX1 + 1, mrzBoxY1 + 1);
    }

    /**
     * Get the average box size of the last found MRZ.
     * @return the average box width in pixels or 0 if no cluster was found.
     */
    public int getAvgBoxSize() {
        return avgBoxSize;
    }

    /**
     * Releases the resources allocated for the lifetime of the instance.
     */
    public void release() {
        // Pending script work is finished first, so no launch is still using the buffers destroyed
        // below.
        renderScript.finish();
        rsErrorHandler = null;
        if (sat != null) {
            sat.destroy();
            sat = null;
        }
        if (sqrsat != null) {
            sqrsat.destroy();
            sqrsat = null;
        }
        if (outBuffer != null) {
            outBuffer.destroy();
            outBuffer = null;
        }
        if (cclERA != null) {
            cclERA.destroy();
            cclERA = null;
        }
        if (cclEQ != null) {
            cclEQ.destroy();
            cclEQ = null;
        }
        if (cclER != null) {
            cclER.destroy();
            cclER = null;
        }
        if (pSpace != null) {
            pSpace.destroy();
            pSpace = null;
        }
        if (cclRLC != null) {
            cclRLC.destroy();
            cclRLC = null;
        }
        if (input != null) {
            input.destroy();
            input = null;
        }
        if (oddWidthFix != null) {
            oddWidthFix.destroy();
            oddWidthFix = null;
        }
        if (rows != null) {
            rows.destroy();
            rows= null;
        }
        if (columns != null) {
            columns.destroy();
            columns= null;
        }
        if (cclER != null) {
            cclER.destroy();
            cclER= null;
        }
        if (cclEA != null) {
            cclEA.destroy();
            cclEA= null;
        }
        if (cclNER!= null) {
            cclNER.destroy();
            cclNER= null;
        }
        if (boxes != null) {
            boxes.destroy();
            boxes = null;
        }
        if (markedBoxes != null) {
            markedBoxes.destroy();
            markedBoxes = null;
        }
        if (recognizedChars != null) {
            recognizedChars.destroy();
            recognizedChars = null;
        }
        if (recognizedCharsConf != null) {
            recognizedCharsConf.destroy();
            recognizedCharsConf = null;
        }
        if (pAngles != null) {
            pAngles.destroy();
            pAngles = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (overlay != null) {
            overlay.destroy();
            overlay = null;
        }
        if (canRenderOverlay != null) {
            canRenderOverlay.destroy();
            canRenderOverlay = null;
        }
        // The script and then the context are destroyed last, because every buffer above was
        // created from this context.
        if (ocr != null) {
            ocr.destroy();
            ocr = null;
        }
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }
}
