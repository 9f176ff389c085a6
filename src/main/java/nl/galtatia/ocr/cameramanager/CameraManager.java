/*
 * Wraps the legacy android.hardware.Camera API around a preview TextureView. start() records that
 * the camera should run; once the preview SurfaceTexture exists, startCamera opens the chosen
 * camera, picks the preview, picture, focus and frame-rate settings, queues two NV21 callback
 * buffers and starts streaming. Each frame goes to Callback.onPreviewFrame, and the receiver hands
 * the buffer back through returnCallbackBuffer so the camera keeps filling it. setupScaling
 * computes one Matrix for the preview and overlay views and keeps the pieces needed to turn view
 * coordinates back into the camera's -1000..1000 focus and metering space, which tap-to-focus and
 * view-based areas use. Display rotation changes and camera errors stop the camera and, while
 * start() is in effect, reopen it; opening, configuring and releasing the camera happen under
 * cameraLock.
 */
package nl.galtatia.ocr.cameramanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.Keep;

import textutil.LogText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manages a TextureView that streams preview frames and provides a still picture.
 * <p/>
 * When touch-to-focus is enabled, tapping the preview focuses and meters at the tapped area:
 * the area is drawn yellow while focusing, green when focused and red when focusing failed.
 */
@Keep
@SuppressWarnings("deprecation")
public final class CameraManager implements TextureView.SurfaceTextureListener, View.OnTouchListener, Camera.PreviewCallback, DisplayManager.DisplayListener, SensorEventListener, Camera.ErrorCallback, Camera.PictureCallback
    {
    /**
     * The possible values for the camera errors as they will be returned in
     * the callback.
     */
    @Keep
    public enum Error
        {
        /**
         * Reported through reportError to Callback.onError: CANNOT_START_PREVIEW when attaching
         * the texture or starting the preview throws, NO_CAMERA_PERMISSION when the CAMERA
         * permission is not granted, CAMERA_ALREADY_IN_USE when Camera.open throws or a
         * display-change restart throws, and EXCEPTION_IN_ONPREVIEWFRAME when delivering a frame
         * or re-queueing its buffer throws.
         */
        CANNOT_START_PREVIEW, EXCEPTION_IN_ONPREVIEWFRAME, NO_CAMERA_PERMISSION, EXCEPTION_IN_RETURNBUFFER, CAMERA_ALREADY_IN_USE
        }


    /**
     * Defines how the scaling methods should treat the camera preview.
     */
    @Keep
    public enum ScaleMode
        {
        /**
         * Keeps the aspect ratio and fits the whole preview inside the container.
         */
        ASPECT_FIT,

        /**
         * Keeps the aspect ratio and fills the whole container, cropping the oversized preview area.
         */
        ASPECT_FILL,

        /**
         * Does not scale the preview; images may appear stretched.
         */
        STRETCH,
        }


    private static final String TAG = CameraManager.class.getCanonicalName();

    /**
     * Preview-size ceilings used by getBestPreviewSize; the two limits are equal, so a size
     * qualifies only when both its sides are at most 1280, whichever orientation is being matched.
     */
    private static final int MAX_HORIZONTAL_RESOLUTION = 1280;
    /**
     * Picture-size ceilings used by getBestPictureSize, which accepts widths up to and including
     * 2000 but heights only strictly below 2000; larger sizes are passed over unless nothing
     * qualifies.
     */
    private static final int MAX_HORIZONTAL_PICTURE_RESOLUTION = 2000;
    private static final int MAX_VERTICAL_RESOLUTION = 1280;
    private static final int MAX_VERTICAL_PICTURE_RESOLUTION = 2000;
    /**
     * Turns ImageFormat.getBitsPerPixel into bytes when sizing the preview callback buffers.
     */
    private static final int BITS_PER_BYTE = 8;
    /**
     * Added before an (int) cast so that positive values round to the nearest whole number, e.g.
     * 12.6 + 0.5 = 13.1 truncates to 13 and 12.4 + 0.5 = 12.9 truncates to 12.
     */
    private static final float FLOAT_TO_INT_ROUNDING = 0.5f;
    /**
     * Side of the tap-to-focus rectangle in dp; onTouch converts it to pixels with the display
     * density, e.g. 25 dp at density 3 gives 75 px.
     */
    private static final int TOUCHED_AREA_SIZE = 25;
    /**
     * Camera.Area coordinates run from -1000 to 1000 on each axis and area weights top out at
     * 1000, so this value serves both as the coordinate bound and as the weight given to every
     * area.
     */
    private static final int MAX_WEIGHT = 1000;
    /**
     * Together with the half size, maps a preview pixel x to area coordinates as x / previewWidth
     * * 2000 - 1000, so 0 becomes -1000, the middle 0 and the full width 1000.
     */
    private static final int FOCUS_METERING_AREA_SIZE = 2 * MAX_WEIGHT;
    private static final int FOCUS_METERING_AREA_HALF_SIZE = MAX_WEIGHT;
    /**
     * Fraction trimmed from each edge of a view before it becomes a focus or metering area in
     * setupFocusAndMeteringAreas.
     */
    private static final float FOCUS_METERING_AREA_PADDING = 0.075f;
    private final Activity activity;
    private final Callback callback;
    /**
     * Only the second constructor sets this; when set, it receives the same transform as
     * overlayView in setupScaling.
     */
    private TextureView extraOverlayView;
    private final TextureView overlayView;
    private final TextureView textureView;
    /**
     * Its SurfaceTexture is wrapped in cameraSurface for drawing tap rectangles, and its size
     * mapped through the overlay matrix gives realPreviewRect; null turns tap-to-focus off in
     * onTouch.
     */
    private final TextureView touchToFocusView;
    /**
     * Monitor that serializes opening, configuring and releasing the camera and its parameter
     * changes across UI, display and camera callbacks; it is re-entered freely, e.g. onError holds
     * it while calling stopCamera and startCamera.
     */
    private final Object cameraLock = new Object();
    private Camera camera;
    /**
     * Surface over the touchToFocusView texture, created in onSurfaceTextureAvailable and released
     * in onSurfaceTextureDestroyed; drawTouchedFocusArea and clearCameraOverlay draw on it only
     * while it is non-null and valid.
     */
    private Surface cameraSurface;
    /**
     * Preview frame size with width and height swapped when the display rotation is 90 or 270,
     * e.g. a 1280x720 preview at rotation 90 is stored as 720x1280; both stay 0 until a camera is
     * configured.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    /**
     * Picture size chosen by getBestPictureSize; unlike the preview size it is kept in the
     * camera's own orientation.
     */
    private int pictureWidth = 0;
    private int pictureHeight = 0;
    private ScaleMode scaleMode;
    /**
     * Set by start() and cleared by stop(); decides whether a newly available texture, a display
     * rotation change or a camera error should reopen the camera.
     */
    private boolean startCamera = false;
    /**
     * True from the end of a startCamera call until stopCamera; guards frame delivery, buffer
     * re-queueing, touches and parameter changes.
     */
    private boolean active;
    private boolean usingFrontCamera;
    /**
     * Rotation the frame consumer expects; getBestPreviewSize and setOCRRotation only look at
     * whether it is a quarter turn (90 or 270) or not.
     */
    private int ocrRotation;
    private boolean touchToFocusEnabled;
    /**
     * Last torch request from setTorchOn; startCamera reapplies it to each newly opened camera and
     * isTorchOn reports it while no camera is active.
     */
    private boolean torchWasOn = false;
    /**
     * Degrees from getRotation for the current camera and display; it sets the camera's display
     * orientation, travels with every frame and picture, and rotates focus areas into the camera's
     * coordinate space.
     */
    private int rotation;
    /**
     * One-shot receiver for takePicture; the posted delivery in onPictureTaken clears it after
     * each picture.
     */
    private PictureCallback pictureCallback;
    /**
     * Written by getBestFocusMode each time it runs, so it reflects the last chosen mode, not the
     * auto mode that onTouch sets temporarily.
     */
    private String focusMode;
    /**
     * Latest light-sensor value in lux from onSensorChanged; stays 0 without a light sensor or
     * before the first reading.
     */
    private float brightness;
    private List<String> supportedFocusModes;
    private List<Camera.Size> supportedPictureSizes;
    private List<Camera.Size> supportedPreviewSizes;
    private final DisplayManager displayManager;
    private final Handler handler;
    private final SensorManager sensorManager;
    /**
     * Scratch rectangles reused by the focus-area methods under cameraLock, so their contents
     * carry no meaning between calls.
     */
    private final Rect tmpRect = new Rect();
    private final RectF tmpRectFloat = new RectF();
    /**
     * Bounds of touchToFocusView mapped through the overlay matrix in setupScaling, i.e. where the
     * preview actually appears on screen; onTouch ignores taps outside it.
     */
    private final RectF realPreviewRect = new RectF();
    /**
     * Pixel offsets that undo the centering translation applied in setupScaling, so
     * setupFocusAndMeteringAreas can move a rectangle from view coordinates back onto the scaled
     * preview.
     */
    private int reverseTranslateX;
    private int reverseTranslateY;
    /**
     * Uniform scale from on-screen preview pixels to preview frame pixels, rebuilt by each
     * setupScaling call; STRETCH leaves it at 1.
     */
    private final Matrix reverseScalingMatrix = new Matrix();
    /**
     * True while a tap-chosen focus area is in effect; both setupFocusAndMeteringArea methods do
     * nothing while it is set, and resetFocusMode clears it.
     */
    private boolean isAutoFocusMode = false;
    /**
     * True from a tap's autoFocus request until its callback or failure; meanwhile frames are
     * re-queued without being delivered and further taps are ignored.
     */
    private boolean isFocusing = false;


    /**
     * Ends a tap-to-focus session: puts back the focus mode getBestFocusMode prefers and clears
     * isAutoFocusMode so view-based areas can be set again. It runs 5 s after a successful focus
     * and at once after a failed one.
     */
    private final Runnable resetFocusMode = new Runnable()
    {
        @SuppressWarnings({ "SuspiciousNameCombination", "SuspiciousMethodCalls" })
        @Override
        public void run()
        {
            // With the camera stopped there is nothing to restore; the next startCamera clears
            // both focus flags itself.
            if (!active)
            {
                return;
            }
            synchronized (cameraLock)
            {
                try
                {
                    // Fresh parameters are read because onTouch switched the focus mode to auto in
                    // between.
                    Camera.Parameters params = camera.getParameters();
                    List<String> focusModes = params.getSupportedFocusModes();
                    params.setFocusMode(getBestFocusMode(focusModes));
                    camera.setParameters(params);
                }
                catch (RuntimeException e)
                {
                    // On failure the camera keeps its current mode, but the flag below is still
                    // cleared so later area updates are not blocked.
                    e.printStackTrace();
                }
            }
            isAutoFocusMode = false;
        }
    };

    /**
     * Wipes the tap-to-focus surface; posted 700 ms after a focus result and also run once when
     * the surface first becomes available.
     */
    private final Runnable clearCameraOverlay = new Runnable()
    {
        @Override
        public void run()
        {
            if (cameraSurface != null && cameraSurface.isValid())
            {
                // A null dirty rectangle locks the whole surface; when lockCanvas returns null
                // nothing is drawn.
                Canvas canvas = cameraSurface.lockCanvas(null);
                if (canvas != null)
                {
                    //clear old canvas
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    cameraSurface.unlockCanvasAndPost(canvas);
                }
            }
        }
    };

    /**
     * Constructs a new CameraManager
     *
     * @param activity            Android Activity that will host the manager
     * @param textureView         TextureView that will host the preview
     * @param overlayView         TextureView that will be used to draw any overlay over the preview
     * @param touchToFocusView    The view that will be used to draw metering areas for the
     *                            Touch-To-Focus feature - can be the same as the
     *                            <code>overlayView</code> or a separate view
     * @param scaleMode           Define how the image will be treated if the dimensions of the preview camera are different to the dimensions of
     *                            the <code>textureView</code>
     * @param touchToFocusEnabled <code>true</code> to enable Touch-To-Focus
     * @param cameraListener      Receives the preview frames and errors
     * @param usingFrontCamera    <code>true</code> if the front camera should be used
     * @param ocrRotation         Set up rotation of output image of camera.
     */
    public CameraManager(Activity activity, TextureView textureView, TextureView overlayView, TextureView touchToFocusView, ScaleMode scaleMode, boolean touchToFocusEnabled,
                         Callback cameraListener, boolean usingFrontCamera, int ocrRotation)
        {
        this.activity = activity;
        this.textureView = textureView;
        this.overlayView = overlayView;
        this.touchToFocusView = touchToFocusView;
        this.extraOverlayView = null;
        this.scaleMode = scaleMode;
        this.touchToFocusEnabled = touchToFocusEnabled;
        this.callback = cameraListener;
        this.usingFrontCamera = usingFrontCamera;
        this.ocrRotation = ocrRotation;
        // The manager listens to its own preview texture so that start() can wait for it, and to
        // touches on the preview for tap-to-focus.
        this.textureView.setSurfaceTextureListener(this);
        this.textureView.setOnTouchListener(this);
        // A separate tap-to-focus view gets the same listener; onSurfaceTextureAvailable tells the
        // two textures apart by identity.
        if (this.touchToFocusView != null)
            {
            this.touchToFocusView.setSurfaceTextureListener(this);
            }
        displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The Handler binds to the constructing thread's Looper, so construction must happen on a
        // thread that has one, normally the UI thread; posted focus resets, overlay clears,
        // picture deliveries and display callbacks all run there.
        handler = new Handler();
        }

    /**
     * Constructs a new CameraManager
     *
     * @param activity            Android Activity that will host the manager
     * @param textureView         TextureView that will host the preview
     * @param overlayView         TextureView that will be used to draw any overlay over the preview
     * @param touchToFocusView    The view that will be used to draw metering areas for the
     *                            Touch-To-Focus feature - can be the same as the
     *                            <code>overlayView</code> or a separate view
     * @param extraOverlayView    An additional view that receives the same transform as the
     *                            normal overlay view
     * @param scaleMode           Define how the image will be treated if the dimensions of the preview camera are different to the dimensions of
     *                            the <code>textureView</code>
     * @param touchToFocusEnabled <code>true</code> to enable Touch-To-Focus
     * @param cameraListener      Receives the preview frames and errors
     * @param usingFrontCamera    <code>true</code> if the front camera should be used
     * @param ocrRotation         Set up rotation of output image of camera.
     */
    public CameraManager(Activity activity, TextureView textureView, TextureView overlayView, TextureView touchToFocusView, TextureView extraOverlayView, ScaleMode scaleMode,
                         boolean touchToFocusEnabled, Callback cameraListener, boolean usingFrontCamera, int ocrRotation)
        {
        // Delegates every common field, then adds the extra overlay; it is only read when
        // setupScaling runs, which happens after construction.
        this(activity, textureView, overlayView, touchToFocusView, scaleMode, touchToFocusEnabled, cameraListener, usingFrontCamera, ocrRotation);
        this.extraOverlayView = extraOverlayView;
        }

    private int checkSelfPermission()
        {
        return activity.checkSelfPermission(Manifest.permission.CAMERA);
        }

    /**
     * Passes 0, 90, 180, 270 and 360 through unchanged and turns any other value into 0;
     * getRotation reduces its result modulo 360 before calling here.
     */
    private static int toCameraDegrees(int degrees)
        {
        int cameraDegrees;
        switch (degrees)
            {
            case 360:
                cameraDegrees = 360;
                break;
            case 270:
                cameraDegrees = 270;
                break;
            case 180:
                cameraDegrees = 180;
                break;
            case 90:
                cameraDegrees = 90;
                break;
            case 0:
            default:
                cameraDegrees = 0;
                break;
            }
        return cameraDegrees;
        }

    /**
     * Clears the whole overlay surface and strokes a single rectangle in view pixels, so only the
     * latest tap rectangle is ever visible; nothing happens while cameraSurface is missing or
     * invalid.
     */
    private void drawTouchedFocusArea(float leftBorder, float rightBorder, float topBorder, float bottomBorder, int color)
        {
        if (cameraSurface != null && cameraSurface.isValid())
            {

            Canvas canvas = cameraSurface.lockCanvas(null);

            if (canvas != null)
                {
                Paint p = new Paint();
                p.setStyle(Paint.Style.STROKE);
                // One dp of stroke converted to pixels, e.g. 3 px on a density-3 display.
                p.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics()));
                p.setColor(color);

                //clear old canvas
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                canvas.drawRect(leftBorder, topBorder, rightBorder, bottomBorder, p);

                cameraSurface.unlockCanvasAndPost(canvas);
                }
            }
        }

    /**
     * Finds back or front camera and returns their id.
     * Falls back to the back camera if no front camera is found.
     *
     * @return id of selected camera;
     */
    private int findCameraId()
        {
        // Scans every camera for the wanted facing and returns the first match's id.
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // 0 is the value of CAMERA_FACING_BACK, so the back camera is sought unless the front one
        // was requested.
        int cameraFacing = 0;

        if (usingFrontCamera)
            {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }

        for (int i = 0; i < cameraCount; i++)
            {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == cameraFacing)
                {
                return i;
                }
            }

        System.out.println("no camera found, default to back camera");
        // A front request with no front camera permanently switches the manager to the back camera
        // and searches once more; the recursion ends because the flag is now false. With no back
        // camera either, id 0 is returned.
        if (usingFrontCamera)
            {
            usingFrontCamera = false;
            return findCameraId();
            }
        return 0;
        }

    /**
     * Picks the first supported mode in the order continuous-picture, continuous-video, macro,
     * fixed, falling back to the first listed mode, and also stores the choice in the focusMode
     * field.
     */
    private String getBestFocusMode(List<String> focusModes)
        {
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            {
            focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            }
        else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            {
            focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            }
        else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO))
            {
            focusMode = Camera.Parameters.FOCUS_MODE_MACRO;
            }
        else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED))
            {
            focusMode = Camera.Parameters.FOCUS_MODE_FIXED;
            }
        else
            {
            focusMode = focusModes.get(0);
            }
        Log.d(TAG, LogText.builder("Focus mode: ").append(focusMode).toString());
        return focusMode;
        }

    /**
     * Keeps a range only when both its minimum and maximum are at least those of the current pick,
     * so the result depends on list order. Example with ranges 15000-30000, 30000-30000,
     * 7500-60000: start at 15000-30000, take 30000-30000, then skip 7500-60000 because its minimum
     * is lower.
     */
    private int[] getBestFrameRateRange(Camera.Parameters params)
        {
        int[] result;
        Log.d(TAG, "FPS Ranges:");
        List<int[]> supportedPreviewFpsRanges = params.getSupportedPreviewFpsRange();
        result = supportedPreviewFpsRanges.get(0);
        for (int[] currentElement : supportedPreviewFpsRanges)
            {
            Log.d(TAG, currentElement[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] + "-" + currentElement[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (currentElement[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] >= result[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] && currentElement[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] >= result[Camera.Parameters.PREVIEW_FPS_MAX_INDEX])
                {
                result = currentElement;
                }
            }
        return result;
        }


    /**
     * Get picture size that should match the aspect of the preview size */
    private Camera.Size getBestPictureSize(List<Camera.Size> sizes, Camera.Size previewSize)
        {
        // Chooses, among sizes within the picture limits, the one whose aspect ratio is closest to
        // the preview's; the strict comparison keeps the earliest on ties. Example: preview
        // 1280x720 (1.778) with 4000x3000, 1920x1080 and 1600x1200 picks 1920x1080 with difference
        // 0, since 4000x3000 exceeds the limits.
        float ratio = (float) previewSize.width / previewSize.height;

        Camera.Size bestSize = null;
        // Starting difference larger than any real ratio gap, so the first size within the limits
        // always becomes the first candidate.
        float bestDiff = 100f;

        for (Camera.Size currentSize : sizes)
            {
            if (currentSize.width <= MAX_HORIZONTAL_PICTURE_RESOLUTION
                    && currentSize.height < MAX_VERTICAL_PICTURE_RESOLUTION)
                {
                float currentRatio = (float) currentSize.width / currentSize.height;
                float ratioDiff = Math.abs(ratio - currentRatio);
                if (ratioDiff < bestDiff)
                    {
                    bestSize = currentSize;
                    bestDiff = ratioDiff;
                    }
                }
            }

        // well, nothing found..
        if (bestSize == null)
            {
            // With no size under the limits, the camera's first listed size is used whatever its
            // dimensions.
            return sizes.get(0);
            }
        return bestSize;
        }


    /**
     * Picks the widest size in landscape or the tallest in portrait among sizes whose sides are at
     * most 1280; a quarter-turn ocrRotation swaps the orientation used. Example with 1920x1080,
     * 1280x720 and 640x480: 1920x1080 is too large, and both orientations end at 1280x720.
     */
    private Camera.Size getBestPreviewSize(List<Camera.Size> previewSizes, boolean portraitDisplay)
        {
        boolean portrait = portraitDisplay;
        // True for ocrRotation 90 and 270.
        if (ocrRotation % 180 == 90)
            {
            portrait = !portrait;
            }


        Camera.Size bestSize = null;
        for (Camera.Size currentSize : previewSizes)
            {
            if (!portrait
                    && currentSize.width <= MAX_HORIZONTAL_RESOLUTION
                    && currentSize.height <= MAX_VERTICAL_RESOLUTION
                    && (bestSize == null || currentSize.width > bestSize.width))
                {
                bestSize = currentSize;
                }

            if (portrait
                    && currentSize.height <= MAX_HORIZONTAL_RESOLUTION
                    && currentSize.width <= MAX_VERTICAL_RESOLUTION
                    && (bestSize == null || currentSize.height > bestSize.height))
                {
                bestSize = currentSize;
                }
            }
        // well, nothing found..
        if (bestSize == null)
            {
            // Falls back to the first listed preview size when none fits the limits.
            return previewSizes.get(0);
            }
        return bestSize;
        }

    /**
     * Combines the display rotation with the sensor's mounting orientation into the degrees later
     * passed to setDisplayOrientation. Examples: a back sensor at 90 gives (90 - 0 + 360) % 360 =
     * 90 at ROTATION_0 and 0 at ROTATION_90; a front sensor at 270 gives (270 + 0) % 360 = 270 at
     * ROTATION_0.
     */
    private int getRotation(int cameraId)
        {
        int degrees;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation)
            {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
            }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int result;
        // camera orientation differs on front camera and back camera, adjust accordingly
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
            result = (cameraInfo.orientation + degrees) % 360;
            }
        else  // back-facing
            {
            // Adding 360 keeps the value non-negative before the modulo, e.g. orientation 0 with
            // display 90 gives 270 rather than -90.
            result = (cameraInfo.orientation - degrees + 360) % 360;
            }
        return toCameraDegrees(result);
        }


    /**
     * Calls the client synchronously, on whichever thread found the error and sometimes with
     * cameraLock held, e.g. from inside startCamera.
     */
    private void reportError(Error error)
        {
        callback.onError(error);
        }

    /**
     * Builds one matrix that corrects the aspect ratio the TextureView would otherwise stretch to
     * fill the view, applies it to the overlays and the preview, and records the inverse pieces
     * used to map on-screen rectangles back to preview pixels. previewWidth and previewHeight must
     * already be set, so this runs after the camera is configured.
     */
    private void setupScaling(int viewWidth, int viewHeight)
        {
        final Matrix matrix = new Matrix();

        float viewAspectRatio = (float) viewWidth / viewHeight;
        float previewAspectRatio = (float) previewWidth / previewHeight;

        reverseTranslateX = 0;
        reverseTranslateY = 0;

        float xInflation;
        // ASPECT_FILL stretches the axis that is too short and centers it, cropping the overflow.
        // Example: view 1000x1000 (ratio 1.0) with preview 720x1280 (0.5625) gives scaleY 1.778,
        // translateY (int) ((1000 - 1777.8) / 2) = -388, reverseTranslateY 388 and xInflation 720
        // / 1000 = 0.72 preview pixels per screen pixel.
        if (scaleMode == ScaleMode.ASPECT_FILL)
            {
            if (viewAspectRatio > previewAspectRatio)
                {
                float scaleY = viewAspectRatio / previewAspectRatio;
                matrix.setScale(1, scaleY);
                int translateY = (int) ((viewHeight - scaleY * viewHeight) / 2f);
                matrix.postTranslate(0, translateY);
                reverseTranslateY = -translateY;
                xInflation = previewWidth / (float) viewWidth;
                }
            else
                {
                float scaleX = previewAspectRatio / viewAspectRatio;
                matrix.setScale(scaleX, 1);
                int translateX = (int) ((viewWidth - scaleX * viewWidth) / 2f);
                matrix.postTranslate(translateX, 0);
                reverseTranslateX = -translateX;
                xInflation = previewHeight / (float) viewHeight;
                }
            }
        else if (scaleMode == ScaleMode.ASPECT_FIT)
            {
            // ASPECT_FIT shrinks the axis that is too long and centers it, leaving bars that the
            // non-opaque view lets show through. Example: view 1000x1000 with preview 720x1280
            // gives scaleX 0.5625, translateX (int) (500 - 281.25) = 218, reverseTranslateX -218
            // and xInflation 1280 / 1000 = 1.28.
            textureView.setOpaque(false);
            if (viewAspectRatio > previewAspectRatio)
                {
                float scaleX = previewAspectRatio / viewAspectRatio;
                matrix.setScale(scaleX, 1);
                int translateX = (int) (viewWidth / 2.f - scaleX * viewWidth / 2.f);
                matrix.postTranslate(translateX, 0);
                reverseTranslateX = -translateX;
                xInflation = previewHeight / (float) viewHeight;
                }
            else
                {
                float factor = previewAspectRatio / viewAspectRatio;
                float scaleY = 1 / factor;
                matrix.setScale(1, scaleY);
                int translateY = (int) (viewHeight / 2.f - scaleY * viewHeight / 2.f);
                matrix.postTranslate(0, translateY);
                reverseTranslateY = -translateY;
                xInflation = previewWidth / (float) viewWidth;
                }
            }
        else // STRETCH
            {
            // STRETCH leaves the matrix as identity, the inflation at 1 and no reverse
            // translation.
            xInflation = 1;
            }

        // For the front camera the overlays, and realPreviewRect, get a horizontal mirror about
        // the view center, using the integer half width.
        if (usingFrontCamera)
            {
            matrix.postScale(-1, 1, viewWidth / 2, 0);
            }

        if (overlayView != null)
            {
            overlayView.setTransform(matrix);
            }

        if (extraOverlayView != null)
            {
            extraOverlayView.setTransform(matrix);
            }

        // realPreviewRect is taken from touchToFocusView's size through the overlay matrix, before
        // the extra front-camera flips below are added.
        if (touchToFocusView != null)
            {
            realPreviewRect.set(0, 0, touchToFocusView.getWidth(), touchToFocusView.getHeight());
            matrix.mapRect(realPreviewRect);
            }

        // The preview texture gets one more flip on top of the overlay mirror: in portrait a
        // vertical flip about the center, which with the mirror turns the image 180 degrees
        // overall; in landscape a second horizontal mirror that undoes the first.
        if (usingFrontCamera)
            {
            if (isDisplayPortrait())
                {
                matrix.postScale(1, -1, 0, viewHeight / 2);
                }
            else
                {
                matrix.postScale(-1, 1, viewWidth / 2, 0);
                }
            }

        textureView.setTransform(matrix);
        // Same factor on both axes because the aspect-preserving modes scale the preview uniformly
        // on screen.
        reverseScalingMatrix.setScale(xInflation, xInflation);
        }

    /**
     * Launch the Android Camera. This method should be called from the UI Thread.
     *
     * @param surfaceTexture SurfaceTexture to use as the preview
     */
    private void startCamera(SurfaceTexture surfaceTexture)
        {
        // Returns early when already active, when the permission is missing (reported) or when the
        // camera cannot be opened (reported). Later failures are reported or printed, but the
        // camera is still marked active so that stop() releases it.
        synchronized (cameraLock)
            {

            if (active)
                {
                return;
                }
            if (checkSelfPermission() != PackageManager.PERMISSION_GRANTED)
                {
                reportError(Error.NO_CAMERA_PERMISSION);
                return;
                }
            // Clears leftover tap-to-focus state so that frames flow and taps are accepted on the
            // new camera.
            isFocusing = false;
            isAutoFocusMode = false;
            int cameraId;
            try
                {
                cameraId = findCameraId();
                // Any failure while opening the camera or attaching the error callback is reported
                // as CAMERA_ALREADY_IN_USE.
                camera = Camera.open(cameraId);
                camera.setErrorCallback(CameraManager.this);
                }
            catch (RuntimeException e)
                {
                reportError(Error.CAMERA_ALREADY_IN_USE);
                return;
                }

            try
                {
                // Settings are chosen in dependency order: the preview size first, because the
                // picture size is matched to its aspect ratio. A RuntimeException anywhere in this
                // block skips the remaining steps, including the rotation and buffer setup, and
                // startup continues with whatever was already applied.
                Camera.Parameters cameraParams = camera.getParameters();
                boolean isPortrait = isDisplayPortrait();

                // set preview size and make any resize, rotate or
                // reformatting changes here.

                supportedPreviewSizes = cameraParams.getSupportedPreviewSizes();
                Camera.Size bestSize = getBestPreviewSize(supportedPreviewSizes, isPortrait);
                cameraParams.setPreviewSize(bestSize.width, bestSize.height);


                // set picture size
                supportedPictureSizes = cameraParams.getSupportedPictureSizes();
                Camera.Size bestPictureSize = getBestPictureSize(supportedPictureSizes, bestSize);
                cameraParams.setPictureSize(bestPictureSize.width, bestPictureSize.height);
                pictureWidth = bestPictureSize.width;
                pictureHeight = bestPictureSize.height;

                // set focus mode
                supportedFocusModes = cameraParams.getSupportedFocusModes();
                cameraParams.setFocusMode(getBestFocusMode(supportedFocusModes));

                // set preview format
                cameraParams.setPreviewFormat(ImageFormat.NV21);
                // The frame-rate range is chosen from the supported list, which does not depend on
                // the values set above.
                int[] bestFrameRateRange = getBestFrameRateRange(cameraParams);
                cameraParams.setPreviewFpsRange(bestFrameRateRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], bestFrameRateRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);

                // set picture format
                cameraParams.setPictureFormat(ImageFormat.JPEG);
                cameraParams.setJpegQuality(100);

                // All choices reach the camera in this single call.
                camera.setParameters(cameraParams);

                rotation = getRotation(cameraId);

                int orientation = rotation;

                // Swap the orientation if the camera is rotated
                if (orientation == 90 || orientation == 270)
                    {
                    this.previewWidth = bestSize.height;
                    this.previewHeight = bestSize.width;
                    }
                else
                    {
                    previewWidth = bestSize.width;
                    previewHeight = bestSize.height;
                    }

                Log.d(TAG, String.format("Preview size: %sx%s", previewWidth, previewHeight));
                Log.d(TAG, String.format("Picture size: %sx%s", bestPictureSize.width, bestPictureSize.height));

                // NV21 uses 12 bits per pixel, so a 1280x720 preview needs 1280 * 720 * 12 / 8 =
                // 1,382,400 bytes; the swap above does not change the product.
                int sizeOfBuffer = previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / BITS_PER_BYTE;
                byte[] byteArray = new byte[sizeOfBuffer];
                byte[] byteArray2 = new byte[sizeOfBuffer];
                // Two buffers let the camera fill one while the client still holds the other; both
                // come back through returnCallbackBuffer.
                camera.addCallbackBuffer(byteArray);
                camera.addCallbackBuffer(byteArray2);
                }
            catch (RuntimeException e)
                {
                e.printStackTrace();
                }

            // Silences the shutter sound of takePicture where the device allows it.
            camera.enableShutterSound(false);
            // Rotates only the on-screen preview; frame data keeps the sensor orientation, and
            // rotation is passed to consumers with every frame.
            camera.setDisplayOrientation(rotation);

            if (displayManager != null)
                {
                // Display changes are delivered on handler's thread to onDisplayChanged, which
                // restarts the camera when the rotation changes.
                displayManager.registerDisplayListener(this, handler);
                }

            if (sensorManager != null)
                {
                // The light sensor, when present, feeds getBrightness; without one brightness
                // keeps its last value.
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                if (sensor != null)
                    {
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                }

            // Buffer mode: the camera only fills buffers handed to addCallbackBuffer and drops
            // frames while none is queued.
            camera.setPreviewCallbackWithBuffer(CameraManager.this);
            try
                {
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
                }
            catch (IOException | RuntimeException e)
                {
                // The failure is reported but the method carries on and marks the camera active,
                // so a later stop() still releases it.
                reportError(Error.CANNOT_START_PREVIEW);
                e.printStackTrace();
                }

            // Uses the view's current size; onSurfaceTextureSizeChanged repeats the scaling
            // whenever that size changes while active.
            setupScaling(textureView.getWidth(), textureView.getHeight());

            // Reapplies the torch state recorded by setTorchOn to the newly opened camera.
            setTorchOn(torchWasOn);
            isAutoFocusMode = false;
            // Set last, so that onPreviewFrame, onTouch and returnCallbackBuffer ignore the camera
            // until it is fully set up.
            active = true;
            }
        }

    /**
     * Does nothing unless active; otherwise unregisters the display and light listeners, stops the
     * preview, releases the camera and nulls the field so every other method sees no camera.
     */
    private void stopCamera()
        {
        synchronized (cameraLock)
            {

            if (!active)
                {
                return;
                }

            // Cleared first, so the unsynchronized onPreviewFrame path stops delivering frames as
            // early as possible.
            active = false;
            if (displayManager != null)
                {
                displayManager.unregisterDisplayListener(this);
                }

            if (sensorManager != null)
                {
                sensorManager.unregisterListener(this);
                }
            Log.d(TAG, "Stopping camera");
            if (camera != null)
                {
                camera.stopPreview();
                camera.release();
                camera = null;
                }
            }
        }

    /**
     * @return Latest light sensor reading. Higher values mean a brighter environment.
     */
    public float getBrightness()
        {
        // Light-sensor value in lux; it keeps the last reading after the camera stops because the
        // listener is simply unregistered.
        return brightness;
        }

    /**
     * @return Current focus mode or null, if none selected
     */
    public String getFocusMode()
        {
        // Null before the first start; afterwards the mode last picked by getBestFocusMode.
        return focusMode;
        }

    /**
     * @return Current picture height
     */
    public int getPictureHeight()
        {
        // 0 until a camera has been configured; kept in the camera's own orientation.
        return pictureHeight;
        }

    /**
     * @return Current picture width
     */
    public int getPictureWidth()
        {
        return pictureWidth;
        }

    /**
     * @return Current preview height
     */
    public int getPreviewHeight()
        {
        // Height as displayed: swapped with the width at rotation 90 or 270, and 0 before the
        // first configuration.
        return previewHeight;
        }

    /**
     * @return Current preview width
     */
    public int getPreviewWidth()
        {
        return previewWidth;
        }

    /**
     * @see ScaleMode
     * @return Current scaling method
     */
    public ScaleMode getScaleMode()
        {
        return scaleMode;
        }

    /**
     * @return Supported focus modes of the last started camera
     */
    public List<String> getSupportedFocusModes()
        {
        // Null before the first start; afterwards the same list objects startCamera stored.
        return supportedFocusModes;
        }

    /**
     * @return Supported picture sizes of the last started camera
     */
    public List<Camera.Size> getSupportedPictureSizes()
        {
        return supportedPictureSizes;
        }

    /**
     * @return Supported preview sizes of the last started camera
     */
    public List<Camera.Size> getSupportedPreviewSizes()
        {
        return supportedPreviewSizes;
        }

    /**
     * @param facing Use Camera.CameraInfo.CAMERA_FACING_* constants
     * @return True if camera with such facing is present in the system
     */
    public boolean isCameraPresent(int facing)
        {
        // Unlike findCameraId, this only queries and never changes usingFrontCamera.
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        for (int i = 0; i < cameraCount; i++)
            {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing)
                {
                return true;
                }
            }

        return false;
        }

    /**
     * @return Whether display is portrait or landscape
     */
    public boolean isDisplayPortrait()
        {
        // Compares the reported display width and height; a square display counts as landscape.
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y > size.x;
        }

    /**
     * @return True if underlying camera is successfully started and preview is being streamed
     */
    public boolean isRunning()
        {
        synchronized (cameraLock)
            {
            return active;
            }
        }

    /**
     * @return True if the currently active camera contains a torch (flash) to illuminate the image
     */
    public boolean isTorchAvailable()
        {
        // With an active camera, any reported flash mode counts as a torch, since getFlashMode
        // returns null when flash is unsupported. Without one, only the back camera is judged, by
        // the system flash feature; a front camera then reads as false, as does any
        // RuntimeException.
        synchronized (cameraLock)
            {
            try
                {
                if (active && camera != null && camera.getParameters() != null)
                    {
                    // check by parameters
                    String flashMode = camera.getParameters().getFlashMode();
                    return flashMode != null;
                    }
                if (!usingFrontCamera && activity != null)
                    {
                    return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                    }
                }
            catch (RuntimeException e)
                {
                return false;
                }
            }
        return false;
        }

    /**
     * @return True if the currently active camera has its torch (flash) turned on
     */
    public boolean isTorchOn()
        {
        // Reads the live flash mode when active; otherwise, or if reading the parameters throws,
        // returns the last request from setTorchOn.
        synchronized (cameraLock)
            {
            try
                {
                if (active && camera != null && camera.getParameters() != null)
                    {
                    return Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
                    }
                }
            catch (RuntimeException e)
                {
                return torchWasOn;
                }
            }
        return torchWasOn;
        }

    public boolean isTouchToFocusEnabled()
        {
        return touchToFocusEnabled;
        }

    /**
     * @return True if the front camera is used
     */
    public boolean isUsingFrontCamera()
        {
        return usingFrontCamera;
        }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }

    @Override public void onDisplayAdded(int displayId)
        {
        }

    /**
     * Called for any display change; it recomputes the rotation and restarts the camera only when
     * the degrees differ, e.g. a 180-degree turn changes 90 to 270 and triggers a restart, whereas
     * a change with the same rotation does nothing. The camera is reopened only if start() is in
     * effect and the preview texture is available.
     */
    @Override public void onDisplayChanged(int displayId)
        {
        try
            {
            // findCameraId may also switch usingFrontCamera to false here if no front camera
            // exists.
            int newRotation = getRotation(findCameraId());
            if (newRotation != rotation)
                {
                stopCamera();
                if (startCamera)
                    {
                    if (textureView != null && textureView.isAvailable())
                        {
                        startCamera(textureView.getSurfaceTexture());
                        }
                    }
                }
            }
        catch (RuntimeException e)
            {
            // Any RuntimeException here, for example from reading camera info, is reported as
            // CAMERA_ALREADY_IN_USE.
            reportError(Error.CAMERA_ALREADY_IN_USE);
            }
        }

    @Override public void onDisplayRemoved(int displayId)
        {
        }

    /**
     * Every error code leads to a stop and, if start() is in effect and the texture is ready, a
     * restart; only the server-died and unknown codes are logged. The lock is held across both
     * calls, which re-enter it.
     */
    @Override
    public void onError(int error, Camera camera)
        {
        synchronized (cameraLock)
            {
            if (error == Camera.CAMERA_ERROR_SERVER_DIED || error == Camera.CAMERA_ERROR_UNKNOWN)
                {
                Log.d(TAG, "Camera error with code " + error);
                }
            stopCamera();
            if (startCamera)
                {
                if (textureView != null && textureView.isAvailable())
                    {
                    startCamera(textureView.getSurfaceTexture());
                    }
                }
            }
        }

    /**
     * Runs after takePicture with the JPEG bytes; it restarts the preview, which the camera stops
     * for a still capture, and reads the picture size from the parameters. A size of -1 marks that
     * this camera was no longer the running one or the read failed, and then the client is not
     * called.
     */
    @Override
    public void onPictureTaken(final byte[] data, Camera camera)
        {
        int tempWidth;
        int tempHeight;
        synchronized (cameraLock)
            {
            tempWidth = -1;
            tempHeight = -1;
            Camera.Size size = null;

            // Only the camera that is still open and running gets its preview restarted; isRunning
            // re-enters cameraLock.
            if (isRunning() && this.camera.equals(camera))
                {
                camera.startPreview();
                try
                    {
                    size = camera.getParameters().getPictureSize();
                    }
                catch (RuntimeException e)
                    {
                    e.printStackTrace();
                    }
                }

            if (size != null)
                {
                tempWidth = size.width;
                tempHeight = size.height;
                }
            }

        final int width = tempWidth;
        final int height = tempHeight;

        // Delivery is posted to handler's thread; width and height are captured now, while
        // rotation is read when the posted task runs.
        handler.post(new Runnable()
        {
            @Override
            public void run()
                {
                if (handler != null && -1 != width && -1 != height && pictureCallback != null)
                    {
                    pictureCallback.onPictureTaken(data, width, height, rotation);
                    }
                // Cleared even when nothing was delivered, so each takePicture call serves at most
                // one picture.
                pictureCallback = null;
                }
        });
        }

    /**
     * Hands each frame to the client with the displayed preview size and rotation, and the client
     * must return the buffer later; during a tap-to-focus the buffer is re-queued at once instead.
     * When inactive or without a callback the buffer is neither delivered nor re-queued, and any
     * exception is logged and reported as EXCEPTION_IN_ONPREVIEWFRAME.
     */
    @Override

    public void onPreviewFrame(byte[] data, Camera camera)
        {
        try
            {
            if (active && callback != null)
                {
                if (!isFocusing)
                    {
                    callback.onPreviewFrame(data, previewWidth, previewHeight, rotation);
                    }
                else
                    {
                    returnCallbackBuffer(data);
                    }
                }
            }
        catch (Exception e)
            {
            Log.wtf(CameraManager.class.getCanonicalName(), e);
            reportError(Error.EXCEPTION_IN_ONPREVIEWFRAME);
            }
        }

    @Override
    public void onSensorChanged(SensorEvent event)
        {
        // The light sensor reports its level in lux in the first value.
        brightness = event.values[0];
        }

    /**
     * <em>Do not call this method outside of CameraManager!</em>
     * <p/>
     * This method is public only because the listener interface requires it.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
        {
        // If start() was called before the preview texture existed, the camera is opened now; the
        // tap-to-focus texture instead gets a drawing Surface, cleared at once.
        if (startCamera && surfaceTexture == textureView.getSurfaceTexture())
            {
            start();
            }
        if (touchToFocusView != null && surfaceTexture == touchToFocusView.getSurfaceTexture())
            {
            cameraSurface = new Surface(surfaceTexture);
            clearCameraOverlay.run();
            }
        }

    /**
     * <em>Do not call this method outside of CameraManager!</em>
     * <p/>
     * This method is public only because the listener interface requires it.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
        {
        // Stops the camera when the preview texture goes away, releases the drawing Surface
        // whichever texture is destroyed, and releases the texture itself; returning false tells
        // TextureView that this code takes care of that release.
        if (surfaceTexture == textureView.getSurfaceTexture())
            {
            stop();
            }
        if (cameraSurface != null)
            {
            cameraSurface.release();
            cameraSurface = null;
            }
        surfaceTexture.release();
        return false;
        }

    /**
     * <em>Do not call this method outside of CameraManager!</em>
     * <p/>
     * This method is public only because the listener interface requires it.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
        {
        // Rescales only for the preview texture and only while a camera is active, since
        // setupScaling needs the configured preview size.
        if (active && surfaceTexture == textureView.getSurfaceTexture())
            {
            setupScaling(width, height);
            }
        }

    /**
     * <em>Do not call this method outside of CameraManager!</em>
     * <p/>
     * This method is public only because the listener interface requires it.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
        {
        }

    /**
     * <em>Do not call this method outside of CameraManager!</em>
     * <p/>
     * This method is public only because the listener interface requires it.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
        {
        // Tap-to-focus maps the tap into preview pixels, sets it as the focus and metering area,
        // switches to auto focus and runs one autoFocus pass, drawing the square yellow and then
        // green or red. Every path returns false, so the view still receives the rest of the
        // gesture.
        if (realPreviewRect == null)
            {
            return false;
            }
        synchronized (cameraLock)
            {
            try
                {
                // Taps are ignored while tap-to-focus is off, while no camera is active, without a
                // focus overlay view, or while a previous autoFocus is still running.
                if (!touchToFocusEnabled || !active || activity == null || camera == null || touchToFocusView == null || isFocusing)
                    {
                    return false;
                    }
                // autoFocus below needs auto mode, so cameras without it get no tap-to-focus.
                if (!camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
                    {
                    return false;
                    }
                }
            catch (RuntimeException e)
                {
                return false;
                }
            }
        // Any accepted touch, even one outside the preview, cancels the pending mode reset and
        // overlay clear from the previous tap.
        handler.removeCallbacks(resetFocusMode);
        handler.removeCallbacks(clearCameraOverlay);

        // Taps outside realPreviewRect do nothing more; points exactly on its edges count as
        // inside.
        if (!(motionEvent.getX() < realPreviewRect.left))
            {
            if (!(motionEvent.getX() > realPreviewRect.right))
                {
                if (!(motionEvent.getY() < realPreviewRect.top))
                    {
                    if (!(motionEvent.getY() > realPreviewRect.bottom))
                        {
                        int deltaX = 0;
                        int deltaY = 0;
                        // The tap is shifted by half the difference between the view and preview
                        // sizes, without scaling. Example: view width 1080 and previewWidth 720
                        // give deltaX 360; a tap at x 540 with a 75 px area gives left (int) (540
                        // - 180 - 37.5 + 0.5) = 323 and right 398.
                        deltaX = view.getWidth() - getPreviewWidth();
                        deltaY = view.getHeight() - getPreviewHeight();

                        float focusAreaSize = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, TOUCHED_AREA_SIZE, activity
                                        .getResources().getDisplayMetrics());

                        int left = (int) (motionEvent.getX() - deltaX / 2f - focusAreaSize / 2 + FLOAT_TO_INT_ROUNDING);
                        int right = (int) (motionEvent.getX() - deltaX / 2f + focusAreaSize / 2 + FLOAT_TO_INT_ROUNDING);
                        int top = (int) (motionEvent.getY() - deltaY / 2f - focusAreaSize / 2 + FLOAT_TO_INT_ROUNDING);
                        int bottom = (int) (motionEvent.getY() - deltaY / 2f + focusAreaSize / 2 + FLOAT_TO_INT_ROUNDING);

                        // A rectangle at or past the left edge is slid right until left is 1,
                        // keeping its width, e.g. left -10 and right 65 give move -11, so left 1
                        // and right 76.
                        if (left <= 0)
                            {
                            int move = left - 1;
                            left -= move;
                            right -= move;
                            }
                        else if (right >= getPreviewWidth())
                            {
                            // Pins right to previewWidth - 1 and moves left by move. Example:
                            // previewWidth 720, left 700, right 750 gives move 31, so left 669 and
                            // right 719.
                            int move = right - getPreviewWidth() + 1;
                            left -= move;
                            right = getPreviewWidth() - 1;
                            }
                        if (top <= 0)
                            {
                            int move = top - 1;
                            top -= move;
                            bottom -= move;
                            }
                        else if (bottom >= getPreviewHeight())
                            {
                            // Bottom is pinned to previewHeight - 1 and top moves by the same
                            // amount, e.g. previewHeight 1280, top 1225 and bottom 1300 give move
                            // 21, so top 1204 and bottom 1279.
                            int move = bottom - getPreviewHeight() + 1;
                            top -= move;
                            bottom = getPreviewHeight() - 1;
                            }

                        Rect focusArea = new Rect(left, top, right, bottom);

                        //disable auto focus mode so camera will not drift to center after the touch is released
                        isAutoFocusMode = false;
                        // setupFocusAndMeteringArea skips its work while isAutoFocusMode is set,
                        // so the flag is raised only after the area is applied; once raised, it
                        // keeps view-based areas from replacing the tap's area until
                        // resetFocusMode.
                        setupFocusAndMeteringArea(focusArea);
                        isAutoFocusMode = true;

                        // From here frames are re-queued undelivered and other taps are ignored
                        // until the autoFocus callback or the failure path clears it.
                        isFocusing = true;

                        // set focus mode to "auto"
                        synchronized (cameraLock)
                            {
                            try
                                {
                                Camera.Parameters parameters = camera.getParameters();
                                // The single autoFocus pass runs in auto mode; resetFocusMode
                                // later puts back the preferred mode.
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                                camera.setParameters(parameters);
                                }
                            catch (RuntimeException e)
                                {
                                isAutoFocusMode = false;
                                isFocusing = false;
                                // Returning here leaves no square drawn and no reset scheduled;
                                // the camera keeps its previous focus mode with the tap's area
                                // applied.
                                return false;
                                }
                            }

                        // The drawn square is in view pixels around the tap and twice the area
                        // size across, e.g. 150 px for a 75 px area, independent of the focus
                        // rectangle sent to the camera.
                        final float leftEdge = motionEvent.getX() - focusAreaSize;
                        final float rightEdge = motionEvent.getX() + focusAreaSize;
                        final float topEdge = motionEvent.getY() - focusAreaSize;
                        final float bottomEdge = motionEvent.getY() + focusAreaSize;

                        drawTouchedFocusArea(leftEdge, rightEdge, topEdge, bottomEdge, Color.YELLOW);

                        try
                            {
                            // The callback reports whether focus succeeded; either way it
                            // schedules the overlay clear and ends the session.
                            camera.autoFocus(new Camera.AutoFocusCallback()
                            {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera)
                                    {
                                    // Success keeps the tapped focus for 5 s before the preferred
                                    // mode returns, while failure restores it at once; both leave
                                    // the coloured square on screen for 700 ms.
                                    if (success)
                                        {
                                        drawTouchedFocusArea(leftEdge, rightEdge, topEdge, bottomEdge, Color.GREEN);
                                        handler.postDelayed(resetFocusMode, 5000); //reset the focus mode after 5 seconds
                                        handler.postDelayed(clearCameraOverlay, 700); //remove green rectangle after 700ms
                                        }
                                    else
                                        {
                                        drawTouchedFocusArea(leftEdge, rightEdge, topEdge, bottomEdge, Color.RED);
                                        resetFocusMode.run();
                                        handler.postDelayed(clearCameraOverlay, 700); //remove red rectangle after 700ms
                                        }

                                    if (camera != null)
                                        {
                                        // Ends the auto-focus pass before frames and taps resume.
                                        camera.cancelAutoFocus();
                                        }
                                    // Frames and taps resume once this is false.
                                    isFocusing = false;
                                    }
                            });
                            }
                        catch (RuntimeException e)
                            {
                            // clear overlay in case of exception
                            drawTouchedFocusArea(leftEdge, rightEdge, topEdge, bottomEdge, Color.RED);
                            // If autoFocus itself throws, the same red failure path runs without
                            // waiting for a callback.
                            resetFocusMode.run();
                            handler.postDelayed(clearCameraOverlay, 700); //remove red rectangle after 700ms
                            camera.cancelAutoFocus();
                            isFocusing = false;
                            }
                        }
                    }
                }
            }

        //you always want to receive all the following events
        return false;
        }

    /**
     * Call this on receiving a callback to {@link CameraManager.Callback#onPreviewFrame(byte[], int, int, int)}
     * <br/>The camera only fills buffers that were returned to it, so every frame buffer has to be given back.
     * @param data - from {@link CameraManager.Callback#onPreviewFrame(byte[], int, int, int)}
     */
    public void returnCallbackBuffer(byte[] data)
        {
        // Re-queues a buffer only while a camera is active; after stop the buffer is simply
        // dropped, and the next startCamera allocates two fresh ones. Exceptions are logged and
        // reported as EXCEPTION_IN_ONPREVIEWFRAME.
        try
            {
            synchronized (cameraLock)
                {
                if (active && camera != null)
                    {
                    camera.addCallbackBuffer(data);
                    }
                }
            }
        catch (Exception e)
            {
            Log.wtf(CameraManager.class.getCanonicalName(), e);
            reportError(Error.EXCEPTION_IN_ONPREVIEWFRAME);
            }
        }

    /**
     * Set rotation of output image for ocr.
     * Can be used for ocr engine which expects different rotation
     *
     * @param ocrRotation - accepts 0, 90, 180, and 270 degrees
     */
    public void setOCRRotation(int ocrRotation)
        {
        // Only a change between quarter-turn and half-turn values affects the preview-size choice,
        // so a restart is needed only then, e.g. 0 to 90 gives |-90| % 180 = 90 and restarts,
        // while 90 to 270 gives 180 % 180 = 0 and does not.
        boolean restartNeeded = Math.abs(this.ocrRotation - ocrRotation) % 180 == 90;
        this.ocrRotation = ocrRotation;
        if (restartNeeded && isRunning())
            {
            stopCamera();
            // Restarts through the private method, leaving the start() flag as it was.
            startCamera(textureView.getSurfaceTexture());
            }
        }

    /**
     * Changes the scale mode for the camera preview and reapplies the scaling if the camera is running.
     *
     * @param scaleMode {@link CameraManager.ScaleMode#ASPECT_FILL} will fill the container cropping
     *                  the oversized preview area; {@link CameraManager.ScaleMode#ASPECT_FIT} will fit
     *                  the whole preview inside the container without losing part of the image
     */
    public void setScaleMode(ScaleMode scaleMode)
        {
        // While inactive the new mode is only stored and takes effect at the next startCamera.
        this.scaleMode = scaleMode;
        if (active)
            {
            setupScaling(textureView.getWidth(), textureView.getHeight());
            }
        }

    /**
     * Will attempt to turn the torch on or off depending on <code>on</code> value.
     * This can only be achieved if the current camera supports the matching flash mode.
     *
     * @param on <code>true</code> will turn the torch on
     */
    public void setTorchOn(boolean on)
        {
        // The request is recorded before touching the camera, so it survives restarts and is kept
        // even when no camera is open. Only a mode the camera lists is set; otherwise the flash
        // stays as it is. startCamera calls this with cameraLock already held, which the lock
        // allows.
        torchWasOn = on;
        synchronized (cameraLock)
            {
            if (camera != null)
                {
                try
                    {
                    Camera.Parameters params = camera.getParameters();
                    List<String> flashModes = params.getSupportedFlashModes();
                    if (flashModes != null)
                        {
                        if (on && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
                            {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(params);
                            }
                        if (!on && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF))
                            {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(params);
                            }
                        }
                    }
                catch (RuntimeException e)
                    {
                    e.printStackTrace();
                    }
                }
            }
        }

    /**
     * Set the Touch-To-Focus
     *
     * @param enabled true to enable Touch-To-Focus
     */
    public void setTouchToFocusEnabled(boolean enabled)
        {
        // Read on each touch, so the change applies from the next tap.
        this.touchToFocusEnabled = enabled;
        }

    /**
     * Method to setup the focus areas and metering area(s).
     * @param rect  The area to set as focus/metering area.
     */
    public void setupFocusAndMeteringArea(Rect rect)
        {
        // Takes a rectangle in preview pixels, converts it to the -1000..1000 area space, rotates
        // it by -rotation about the center and sets it as the sole focus and metering area.
        // Example with previewWidth 720, previewHeight 1280, rotation 90 and rect (323, 600, 398,
        // 675): the area is (-103, -62, 106, 55), which rotating by -90 degrees turns into (-62,
        // -106, 55, 103).
        synchronized (cameraLock)
            {
            // Skipped while a tap focus is active and when the camera is not running.
            if (active && camera != null && textureView != null && !isAutoFocusMode)
                {
                Camera.Parameters params;

                try
                    {
                    params = camera.getParameters();
                    }
                catch (RuntimeException e)
                    {
                    return;
                    }

                int maxFocusAreas = params.getMaxNumFocusAreas();
                int maxMeteringAreas = params.getMaxNumMeteringAreas();

                String focusMode = params.getFocusMode();

                // Needs at least one supported focus or metering area, and a focus mode in which
                // areas apply.
                if (maxFocusAreas > 0 || maxMeteringAreas > 0)
                    {
                    if (// only in AUTO, MACRO or CONTINUOUS mode
                            Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode) ||
                                    Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode) ||
                                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(focusMode) ||
                                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusMode))
                        {
                        tmpRectFloat.set(rect);
                        RectF focusArea = new RectF();
                        focusArea.set(
                                (int) (tmpRectFloat.left / previewWidth * FOCUS_METERING_AREA_SIZE + FLOAT_TO_INT_ROUNDING) - FOCUS_METERING_AREA_HALF_SIZE,
                                (int) (tmpRectFloat.top / previewHeight * FOCUS_METERING_AREA_SIZE + FLOAT_TO_INT_ROUNDING) - FOCUS_METERING_AREA_HALF_SIZE,
                                (int) (tmpRectFloat.right / previewWidth * FOCUS_METERING_AREA_SIZE + FLOAT_TO_INT_ROUNDING) - FOCUS_METERING_AREA_HALF_SIZE,
                                (int) (tmpRectFloat.bottom / previewHeight * FOCUS_METERING_AREA_SIZE + FLOAT_TO_INT_ROUNDING) - FOCUS_METERING_AREA_HALF_SIZE);
                        Matrix matrix = new Matrix();
                        matrix.postRotate(-rotation);
                        matrix.mapRect(focusArea);
                        tmpRect.set((int) focusArea.left, (int) focusArea.top, (int) focusArea.right, (int) focusArea.bottom);

                        // Every edge must stay within -1000..1000 after rotation; otherwise the
                        // area is logged and not applied.
                        if (tmpRect.left >= -MAX_WEIGHT && tmpRect.left <= MAX_WEIGHT &&
                                tmpRect.right >= -MAX_WEIGHT && tmpRect.right <= MAX_WEIGHT &&
                                tmpRect.top >= -MAX_WEIGHT && tmpRect.top <= MAX_WEIGHT &&
                                tmpRect.bottom >= -MAX_WEIGHT && tmpRect.bottom <= MAX_WEIGHT)
                            {
                            // Areas narrower or shorter than 10 units, half a percent of the
                            // 2000-unit span, are dropped without logging.
                            if (Math.abs(tmpRect.right - tmpRect.left) < 10 || Math.abs(tmpRect.bottom - tmpRect.top) < 10)
                                {
                                return;
                                }

                            Log.d(TAG, "Focus/metering area: " + tmpRect.toShortString());

                            // One full-weight area serves both as focus area and as metering area,
                            // each set only if the camera supports that kind.
                            final List<Camera.Area> meteringAreas = Collections.singletonList(new Camera.Area(tmpRect, MAX_WEIGHT));

                            if (maxFocusAreas > 0)
                                {
                                params.setFocusAreas(meteringAreas);
                                }
                            if (maxMeteringAreas > 0)
                                {
                                params.setMeteringAreas(meteringAreas);
                                }

                            if (active && camera != null)
                                {
                                camera.setParameters(params);
                                }
                            }
                        else
                            {
                            Log.e(TAG, "Invalid focus/metering area from rect: " + tmpRect.toShortString());
                            }
                        }
                    }
                }
            }
        }

    /**
     * Turns each on-screen view lying fully inside the preview into a focus and metering area:
     * trims the padding, takes its position relative to the preview view, undoes the centering
     * translation and screen scale, then maps and rotates it like setupFocusAndMeteringArea.
     * Example under ASPECT_FILL with a 1000x1000 view and 720x1280 preview: a 400x400 view at
     * (100, 100) trims to (130, 130, 470, 470), shifts by 388 to (130, 518, 470, 858) and scales
     * by 0.72 to (93.6, 373.0, 338.4, 617.8) preview pixels.
     */
    public void setupFocusAndMeteringAreas(final View[] views)
        {
        synchronized (cameraLock)
            {
            // An empty array, an active tap focus or a stopped camera leaves the areas unchanged.
            if (active && camera != null && textureView != null && views.length != 0 && !isAutoFocusMode)
                {
                Camera.Parameters params;

                try
                    {
                    params = camera.getParameters();
                    }
                catch (RuntimeException e)
                    {
                    return;
                    }

                int maxFocusAreas = params.getMaxNumFocusAreas();
                int maxMeteringAreas = params.getMaxNumMeteringAreas();

                String focusMode = params.getFocusMode();

                if (maxFocusAreas > 0 || maxMeteringAreas > 0)
                    {
                    if (// only in AUTO, MACRO or CONTINUOUS mode
                            Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode) ||
                                    Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode) ||
                                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(focusMode) ||
                                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusMode))
                        {

                        List<Camera.Area> areas = new ArrayList<>(views.length);
                        for (View view : views)
                            {
                            // Null views and views not yet measured are skipped without logging.
                            if (view != null && view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0)
                                {
                                int[] viewLocation = new int[2];
                                view.getLocationInWindow(viewLocation);
                                int[] previewLocation = new int[2];
                                textureView.getLocationInWindow(previewLocation);
                                // Positions are made relative to the preview view through window
                                // locations; the view must lie entirely within the preview view's
                                // measured bounds, edges included.
                                if (viewLocation[0] - previewLocation[0] >= 0
                                        && viewLocation[1] - previewLocation[1] >= 0
                                        && viewLocation[0] - previewLocation[0] + view.getMeasuredWidth() <= textureView.getMeasuredWidth()
                                        && viewLocation[1] - previewLocation[1] + view.getMeasuredHeight() <= textureView.getMeasuredHeight())
                                    {
                                    // Trims 7.5% of the view's size from every edge. Example: a view 400 px
                                    // wide gives 400 * 0.075 + 0.5 = 30 px per side.
                                    int marginW = (int) (view.getMeasuredWidth() * FOCUS_METERING_AREA_PADDING + FLOAT_TO_INT_ROUNDING);
                                    int marginH = (int) (view.getMeasuredHeight() * FOCUS_METERING_AREA_PADDING + FLOAT_TO_INT_ROUNDING);
                                    tmpRect.left = viewLocation[0] - previewLocation[0] + marginW;
                                    tmpRect.right = viewLocation[0] - previewLocation[0] + view.getMeasuredWidth() - marginW;
                                    tmpRect.top = viewLocation[1] - previewLocation[1] + marginH;
                                    tmpRect.bottom = viewLocation[1] - previewLocation[1] + view.getMeasuredHeight() - marginH;
                                    // Removes the centering offset from setupScaling so the
                                    // rectangle is relative to the scaled preview's top-left
                                    // corner.
                                    tmpRect.offset(reverseTranslateX, reverseTranslateY);
                                    tmpRectFloat.set(tmpRect);
                                    // Converts on-screen pixels into preview frame pixels.
                                    reverseScalingMatrix.mapRect(tmpRectFloat);
                                    RectF focusArea = new RectF();
                                    focusArea.set(
                                            (int) (tmpRectFloat.left / previewWidth * FOCUS_METERING_AREA_SIZE + FLOAT_TO_INT_ROUNDING) - FOCUS_METERING_AREA_HALF_SIZE,
                                            (int) (tmpRectFloat.top / previewHeight * FOCUS_METERING_AREA_SIZE + FLOAT_TO_INT_ROUNDING) - FOCUS_METERING_AREA_HALF_SIZE,
                                            (int) (tmpRectFloat.right / previewWidth * FOCUS_METERING_AREA_SIZE + FLOAT_TO_INT_ROUNDING) - FOCUS_METERING_AREA_HALF_SIZE,
                                            (int) (tmpRectFloat.bottom / previewHeight * FOCUS_METERING_AREA_SIZE + FLOAT_TO_INT_ROUNDING) - FOCUS_METERING_AREA_HALF_SIZE);
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(-rotation);
                                    matrix.mapRect(focusArea);
                                    tmpRect.set((int) focusArea.left, (int) focusArea.top, (int) focusArea.right, (int) focusArea.bottom);

                                    if (tmpRect.left >= -MAX_WEIGHT && tmpRect.left <= MAX_WEIGHT &&
                                            tmpRect.right >= -MAX_WEIGHT && tmpRect.right <= MAX_WEIGHT &&
                                            tmpRect.top >= -MAX_WEIGHT && tmpRect.top <= MAX_WEIGHT &&
                                            tmpRect.bottom >= -MAX_WEIGHT && tmpRect.bottom <= MAX_WEIGHT)
                                        {
                                        if (Math.abs(tmpRect.right - tmpRect.left) < 10 || Math.abs(tmpRect.bottom - tmpRect.top) < 10)
                                            {
                                            // A too-small area skips only this view; the remaining
                                            // views are still processed.
                                            continue;
                                            }

                                        areas.add(new Camera.Area(tmpRect, MAX_WEIGHT));
                                        }
                                    else
                                        {
                                        Log.e(TAG, "Invalid focus/metering area from view: " + tmpRect.toShortString());
                                        }
                                    }
                                else
                                    {
                                    Log.e(TAG, "View for focus/metering area must be inside the camera preview!");
                                    }

                                }

                            }
                        // Focus and metering areas are set independently; a list longer than the
                        // camera's limit for one kind is not applied to that kind, and if it
                        // exceeds both nothing is sent.
                        if (!areas.isEmpty())
                            {
                            // only set as many areas as the camera supports
                            if (maxFocusAreas >= areas.size())
                                {
                                params.setFocusAreas(areas);
                                }
                            if (maxMeteringAreas >= areas.size())
                                {
                                params.setMeteringAreas(areas);
                                }
                            if (active && camera != null && (maxFocusAreas >= areas.size() || maxMeteringAreas >= areas.size()))
                                {
                                camera.setParameters(params);
                                }
                            }
                        }
                    }
                }
            }
        }

    /**
     * Attempt starting the camera preview stream unless an exception occurs.
     */
    public void start()
        {
        // The flag is set first so that a texture that becomes available later, a rotation change
        // or an error will still open the camera.
        startCamera = true;
        // Opens at once only when the preview texture already exists; otherwise
        // onSurfaceTextureAvailable calls this again.
        if (textureView.isAvailable() && !isRunning())
            {
            startCamera(textureView.getSurfaceTexture());
            }
        }

    /**
     * Stop the camera preview stream.
     */
    public void stop()
        {
        // Cleared first so that a later display change or camera error no longer reopens the
        // camera.
        startCamera = false;
        if (isRunning())
            {
            stopCamera();
            }
        }

    /**
     * Takes a still picture; the result is delivered to the given callback.
     *
     * @param callback receives the JPEG data, its size and the rotation
     */
    public void takePicture(PictureCallback callback)
        {
        // The callback is stored even when no camera is active or takePicture throws; it then
        // stays until the next takePicture call replaces it.
        this.pictureCallback = callback;
        if (active && this.camera != null)
            {
            try
                {
                // Only the JPEG callback is given, so onPictureTaken receives the JPEG data
                // configured in startCamera.
                this.camera.takePicture(null, null, null, this);
                }
            catch (RuntimeException e)
                {
                Log.e(TAG, "failed to take a picture", e);
                }
            }
        }

    /**
     * Switches between the front and the back camera, restarting the camera if it is running.
     * Does nothing if no front camera is present.
     *
     * @param on Use FRONT camera if <code>true</code>, otherwise BACK
     */
    public void useFrontCamera(boolean on)
        {
        // Without a front camera nothing changes, not even a request for the back camera.
        if (!isCameraPresent(Camera.CameraInfo.CAMERA_FACING_FRONT))
            {
            return;
            }
        // While inactive only the choice is stored; findCameraId uses it at the next start.
        if (!active)
            {
            usingFrontCamera = on;
            }
        // A running camera is restarted only when the facing actually changes and the preview
        // texture is available; otherwise an active camera keeps its current facing.
        if (active && textureView.isAvailable() && usingFrontCamera != on)
            {
            usingFrontCamera = on;
            stopCamera();
            startCamera(textureView.getSurfaceTexture());
            }
        }

    /**
     * Receives still pictures on handler's thread: the JPEG bytes, the configured picture size in
     * camera orientation, and the display rotation in degrees from getRotation.
     */
    @Keep
    public interface PictureCallback
        {
        void onPictureTaken(byte[] data, int width, int height, int rotation);
        }


    /**
     * onError is called synchronously from wherever a failure is found, and onPreviewFrame gets
     * each NV21 frame with the displayed preview size and rotation. Every frame buffer must be
     * given back through returnCallbackBuffer, or the two-buffer queue runs dry and frames stop
     * arriving.
     */
    @Keep
    public interface Callback
        {

        void onError(Error error);

        void onPreviewFrame(byte[] data, int width, int height, int rotation);
        }
    }
