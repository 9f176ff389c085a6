/*
 * Shows a live camera preview and runs a background thread that reads machine-readable zones from
 * the preview frames, drawing what it finds on an overlay. Three full-size TextureViews (preview,
 * overlay, touch-to-focus) are handed to a CameraManager, whose onPreviewFrame callback copies
 * each frame into a shared buffer guarded by ocrLock. OcrLoop waits on that lock and takes the
 * newest frame. It rebuilds the OCREngine whenever frame geometry or rotation changes, then
 * processes the frame, redraws the overlay and posts visibility changes and accepted results to
 * the view's handler. start() must run before any frame is processed. stop() clears active and
 * wakes the loop, which then releases its engine and clears ocrThread so start() can run again.
 * Settings come from XML attributes or setters; changes to allowed sizes and diligence are only
 * flagged, and the loop applies them on its next pass.
 */
package nl.galtatia.ocr.mrzocrview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.renderscript.RSRuntimeException;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import app.allavo.model.ReadIdController;
import app.document.verification.DimensionSize;
import app.document.verification.MrzOcrResult;
import app.ocr.session.MrzVisibleNotifier;
import app.ocr.session.OcrResultTask;
import app.ocr.session.SessionLogger;
import app.util.ResourceIds;

import textutil.LogText;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import nl.galtatia.logging.android.RemoteLogger;
import nl.galtatia.mrtd.model.Dimension;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.MRZOCR;
import nl.galtatia.mrtd.model.MRZType;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.ocr.cameramanager.CameraManager;
import nl.galtatia.ocr.engine.OCREngine;
import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.AllDataFactory;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.edl.EDLData;
import nl.galtatia.ocr.engine.mrz.icao.TD1Data;
import nl.galtatia.ocr.engine.mrz.icao.TD2Data;
import nl.galtatia.ocr.engine.mrz.icao.TD3Data;

@Keep
public final class MRZOCRView extends FrameLayout implements CameraManager.Callback, TextureView.SurfaceTextureListener {
	private static final String TAG = MRZOCRView.class.getCanonicalName();
	/**
	 * Number of parts an allowed-size entry must split into on "x"; for example "3x30" gives two
	 * parts.
	 */
	private static final int ALLOWED_SIZES_SPLIT_SIZE = 2;
	public ReadIDSession readIDSession;
	/**
	 * Set once in init, so it measures time since the view was constructed.
	 */
	public long totalStartTime = 0;
	/**
	 * Zero means no MRZ has been seen yet; the OCR loop sets it on the first frame with a detected
	 * MRZ and no code here resets it.
	 */
	public long sinceSeenLettersStartTime = 0;
	private CameraManager cameraManager;
	private CameraManager.ScaleMode scaleMode = CameraManager.ScaleMode.ASPECT_FIT;
	/**
	 * Last visibility the loop reported; the listener is posted only when this changes.
	 */
	private boolean mrzVisible;
	/**
	 * Fallback focus and metering targets, used only on frames where no MRZ is detected.
	 */
	private View[] focusMeteringViews;
	/**
	 * Reused on every frame; the engine fills it with the MRZ box before it is passed to the
	 * camera.
	 */
	private final Rect focusMeteringAreaRect = new Rect();
	private final AllDataFactory allDataFactory = new AllDataFactory();
	/**
	 * A null criterion makes the loop accept every non-null result.
	 */
	public CorrectnessCriterion correctnessCriterion = new DefaultCorrectnessCriterion();
	/**
	 * Written by the OCR thread for each accepted result.
	 */
	private Bitmap mrzBitmap;
	/**
	 * Guards the frame buffers, frame geometry, isNewFrameAvailable and the change flags, and is
	 * the monitor the OCR loop waits on.
	 */
	private final Object ocrLock = new Object();
	/**
	 * Volatile because stop() writes it on the caller's thread while the loop reads it on
	 * ocrThread.
	 */
	private volatile boolean active;
	/**
	 * When true, the OCR loop calls destroy() as it exits.
	 */
	private volatile boolean destroying;
	/**
	 * Limited to 0, 90, 180 or 270 when read from XML; setRotation stores any value.
	 */
	private int rotation = 0;
	private float frameRate = 0;
	/**
	 * Set by onPreviewFrame and cleared when the loop takes the frame, so each frame is processed
	 * at most once.
	 */
	private boolean isNewFrameAvailable;
	private int ocrFrameWidth;
	private int ocrFrameHeight;
	private int ocrFrameRotation;
	/**
	 * Receives each camera frame under the lock.
	 */
	private byte[] lastCameraFrame;
	/**
	 * The loop's own copy, so the engine can read it while new frames overwrite lastCameraFrame.
	 */
	private byte[] ocrFrame;
	/**
	 * Geometry the current engine was built with; any mismatch with the next frame rebuilds the
	 * engine.
	 */
	private int lastOCRFrameWidth;
	private int lastOCRFrameHeight;
	private int lastOCRFrameRotation;
	private int lastRotation;
	/**
	 * Pairs of (line count, line size).
	 */
	private List<Pair<Integer, Integer>> allowedSizes = OCREngine.getDefaultAllowedSizes();
	private boolean allowedSizesChanged = false;
	private OCREngine.Diligence diligence = OCREngine.Diligence.MEDIUM;
	private boolean diligenceChanged = false;
	/**
	 * Non-null while a loop thread exists; start() refuses to create a second one.
	 */
	private Thread ocrThread;
	private boolean showBoxes = false;
	private int boxColor = Color.RED;
	private boolean showOverallBox = true;
	private int overallBoxColor = Color.BLUE;
	private boolean showLetters = true;
	private int letterColor = Color.GREEN;
	private boolean touchToFocusEnabled = false;
	private TextureView overlayView;
	private TextureView touchToFocusView;
	private boolean useFrontCamera;
	/**
	 * Cleared by destroy(); every use checks for null first.
	 */
	public OCRListener listener;

	public MRZOCRView(Context context) {
		super(context);
		init(context);
	}

	public MRZOCRView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read before init so the CameraManager is built with the XML scale mode,
		// touch-to-focus, front-camera and rotation values.
		setCustomAttributes(attrs);
		init(context);
	}

	public MRZOCRView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomAttributes(attrs);
		init(context);
	}

	public MRZOCRView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		setCustomAttributes(attrs);
		init(context);
	}

	/**
	 * Turns entries such as "2x36" into Pair(2, 36). Entries that do not split into exactly two
	 * parts are logged and skipped. A non-numeric part throws NumberFormatException from parseInt,
	 * and an empty array gives an empty list.
	 */
	private List<Pair<Integer, Integer>> createAllowedSizesPairs(CharSequence[] allowedSizesStrings) {
		List<Pair<Integer, Integer>> allowedSizesPairs = new ArrayList<Pair<Integer, Integer>>(allowedSizesStrings.length);
		for (CharSequence allowedSizesString : allowedSizesStrings) {
			String[] splitString = allowedSizesString.toString().split("x");
			if (splitString.length == ALLOWED_SIZES_SPLIT_SIZE) {
				int lineCount = Integer.parseInt(splitString[0]);
				int lineSize = Integer.parseInt(splitString[1]);
				allowedSizesPairs.add(Pair.create(lineCount, lineSize));
			} else {
				Log.e(TAG, "Unsupported allowedSizes attribute format! Each allowed size must be in the format: <lineCount>x<lineWidth>");
			}
		}
		return allowedSizesPairs;
	}

	/**
	 * Child order sets stacking: the preview is at the bottom, the overlay is above it and the
	 * touch-to-focus view is on top. The preview and overlay report to this view, so losing either
	 * surface stops OCR.
	 */
	private void init(Context context) {
		TextureView previewView = new TextureView(context);
		this.addView(previewView, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT
		));
		previewView.setSurfaceTextureListener(this);
		overlayView = new TextureView(context);
		overlayView.setOpaque(false);
		overlayView.setSurfaceTextureListener(this);
		this.addView(overlayView, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT
		));
		touchToFocusView = new TextureView(context);
		touchToFocusView.setOpaque(false);
		this.addView(touchToFocusView, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT
		));
		// The CameraManager needs an Activity. With any other context it stays null, and the
		// camera-backed getters return 0, null or false.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			cameraManager = new CameraManager(activity, previewView, overlayView, touchToFocusView, scaleMode, touchToFocusEnabled, this, useFrontCamera, rotation);
		}
		
		totalStartTime = System.currentTimeMillis();
	}

	/**
	 * Reads ResourceIds.attrGroupOne by index. Each stored ordinal indexes straight into values(),
	 * so an out-of-range value throws.
	 */
	private void setCustomAttributes(AttributeSet attributeSet) {
		if (attributeSet == null) return; // Can not read attribute set.
		int[] attrsArray = ResourceIds.attrGroupOne;
		Resources.Theme theme = this.getContext().getTheme();
		TypedArray ta = theme.obtainStyledAttributes(attributeSet, attrsArray, 0, 0);

		try {
			int scaleModeOrdinal = ta.getInt(7, scaleMode.ordinal());
			scaleMode = CameraManager.ScaleMode.values()[scaleModeOrdinal];


			// A missing text array falls back to the engine defaults.
			CharSequence[] allowedSizesStrings = ta.getTextArray(0);
			if (null == allowedSizesStrings) {
				allowedSizes = OCREngine.getDefaultAllowedSizes();
			} else {
				allowedSizes = createAllowedSizesPairs(allowedSizesStrings);
			}

			int diligenceOrdinal = ta.getInt(3, diligence.ordinal());
			diligence = OCREngine.Diligence.values()[diligenceOrdinal];

			showBoxes = ta.getBoolean(8, showBoxes);
			boxColor = ta.getColor(1, boxColor);
			showOverallBox = ta.getBoolean(10, showOverallBox);
			overallBoxColor = ta.getColor(5, overallBoxColor);
			showLetters = ta.getBoolean(9, showLetters);
			letterColor = ta.getColor(4, letterColor);
			// The boolean at index 2 (default true) chooses the default criterion or null, where
			// null accepts every result.
			if (ta.getBoolean(2, true)) {
				correctnessCriterion = new DefaultCorrectnessCriterion();
			} else {
				correctnessCriterion = null;
			}
			touchToFocusEnabled = ta.getBoolean(11, touchToFocusEnabled);
			useFrontCamera = ta.getBoolean(12, useFrontCamera);

			// Any value other than a right angle becomes 0; for example 45 becomes 0.
			int rotation = ta.getInteger(6, 0);
			if (!(rotation == 0 || rotation == 90 || rotation == 180 || rotation == 270)) {
				rotation = 0;
			}
			this.rotation = rotation;
		} finally {
			ta.recycle();
		}
		
	}

	/**
	 * Releases the overlay and touch-to-focus surface textures when available, and drops the
	 * listener and criterion. It runs on ocrThread when the loop exits with destroying set.
	 */
	public void destroy() {
		try {
			if (null != overlayView && overlayView.isAvailable()) {
				overlayView.getSurfaceTexture().release();
			}
		} catch (NullPointerException ex) {
			Log.e(TAG, "Caught NullPointerException during 'overlayView.getSurfaceTexture().release()'");
		}
		try {
			if (null != touchToFocusView && touchToFocusView.isAvailable()) {
				touchToFocusView.getSurfaceTexture().release();
			}
		} catch (NullPointerException ex) {
			Log.e(TAG, "Caught NullPointerException during 'touchToFocusView.getSurfaceTexture().release()'");
		}
		this.listener = null;
		this.correctnessCriterion = null;
	}

	public List<Pair<Integer, Integer>> getAllowedSizes() {
		return this.allowedSizes;
	}

	public int getBoxColor() {
		return this.boxColor;
	}

	/**
	 * Each camera-backed getter below falls back to 0, null or false when no CameraManager exists.
	 */
	public float getBrightness() {
		if (this.cameraManager != null) {
			return this.cameraManager.getBrightness();
		} else {
			return 0;
		}
	}

	public CorrectnessCriterion getCorrectnessCriterion() {
		return correctnessCriterion;
	}

	public OCREngine.Diligence getDiligence() {
		return this.diligence;
	}

	public View[] getFocusAndMeteringViews() {
		return this.focusMeteringViews;
	}

	public String getFocusMode() {
		if (this.cameraManager != null) {
			return this.cameraManager.getFocusMode();
		} else {
			return null;
		}
	}

	public int getLetterColor() {
		return this.letterColor;
	}

	public OCRListener getListener() {
		return this.listener;
	}

	@Deprecated
	public Bitmap getMRZBitmap() {
		return this.mrzBitmap;
	}

	public int getOCRRotation() {
		return rotation;
	}

	public int getOverallBoxColor() {
		return this.overallBoxColor;
	}

	public int getPreviewHeight() {
		if (this.cameraManager != null) {
			return this.cameraManager.getPreviewHeight();
		} else {
			return 0;
		}
	}

	public int getPreviewWidth() {
		if (this.cameraManager != null) {
			return this.cameraManager.getPreviewWidth();
		} else {
			return 0;
		}
	}

	public CameraManager.ScaleMode getScaleMode() {
		return scaleMode;
	}

	public List<String> getSupportedFocusModes() {
		if (this.cameraManager != null) {
			return this.cameraManager.getSupportedFocusModes();
		} else {
			return null;
		}
	}

	public List<Camera.Size> getSupportedPictureSizes() {
		if (this.cameraManager != null) {
			return this.cameraManager.getSupportedPictureSizes();
		} else {
			return null;
		}
	}

	public List<Camera.Size> getSupportedPreviewSizes() {
		if (this.cameraManager != null) {
			return this.cameraManager.getSupportedPreviewSizes();
		} else {
			return null;
		}
	}

	public boolean isCameraPresent(int cameraIndex) {
		if (this.cameraManager != null) {
			return this.cameraManager.isCameraPresent(cameraIndex);
		} else {
			return false;
		}
	}

	public boolean isDisplayPortrait() {
		// Reports portrait when there is no CameraManager.
		return this.cameraManager == null || this.cameraManager.isDisplayPortrait();
	}

	public boolean isShowBoxesEnabled() {
		return this.showBoxes;
	}

	public boolean isShowLettersEnabled() {
		return this.showLetters;
	}

	public boolean isShowOverallBoxEnabled() {
		return this.showOverallBox;
	}

	/**
	 * True only while the camera runs and the OCR loop has not been told to stop.
	 */
	public boolean isStarted() {
		return this.cameraManager != null && this.cameraManager.isRunning() && this.active;
	}

	public boolean isTorchAvailable() {
		return this.cameraManager != null && this.cameraManager.isTorchAvailable();
	}

	public boolean isTorchOn() {
		return this.cameraManager != null && this.cameraManager.isTorchOn();
	}

	public boolean isTouchToFocusEnabled() {
		return touchToFocusEnabled;
	}

	public boolean isUsingFrontCamera() {
		return this.cameraManager != null && this.cameraManager.isUsingFrontCamera();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Set before stop() so the loop calls destroy() when it exits.
		this.destroying = true;
		this.stop();
	}

	@Override
	public void onError(CameraManager.Error error) {
		Log.d(TAG, String.format("Got error: %s", error.toString()));
		if (null != listener) {
			listener.onCameraError(error);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] frame, final int width, final int height, final int rotation) {
		// Both buffers are sized to the incoming frame, so the copies here and in OcrLoop.run()
		// always fit. They are only reallocated when the frame length changes.
		// Only the latest frame is kept. A frame that arrives before the OCR thread takes the
		// previous one overwrites it, and notifyAll wakes the waiting loop.
		synchronized (ocrLock) {
			if (this.lastCameraFrame == null || this.lastCameraFrame.length != frame.length) {
				this.lastCameraFrame = new byte[frame.length];
				this.ocrFrame = new byte[frame.length];
			}
			System.arraycopy(frame, 0, this.lastCameraFrame, 0, frame.length);
			this.ocrFrameWidth = width;
			this.ocrFrameHeight = height;
			this.ocrFrameRotation = rotation;
			this.isNewFrameAvailable = true;
			ocrLock.notifyAll();
		}

		// The buffer goes back to the camera only after its contents are copied into
		// lastCameraFrame.
		cameraManager.returnCallbackBuffer(frame);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// begin boilerplate code that allows parent classes to save state
		if(state instanceof Bundle) {
			final Bundle b = (Bundle) state;
			useFrontCamera(b.getBoolean(STATE_CAMERA));
			state = b.getParcelable("superState");
		}
		// end

		super.onRestoreInstanceState(state);
		
	}

	@Override
	public Parcelable onSaveInstanceState() {

		// begin boilerplate code so parent classes can restore state
		Parcelable superState = super.onSaveInstanceState();
		// Wraps the parent's state so onRestoreInstanceState can unwrap it and pass it on.
		Bundle state = new Bundle();
		state.putParcelable("superState", superState);
		// end

		state.putBoolean(STATE_CAMERA, this.useFrontCamera);
		return state;
	}

	private static final String STATE_CAMERA = "state_camera";

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning false tells TextureView not to release the surface itself; destroy() later
		// releases the overlay texture.
		destroying = true;
		stop();
		return false;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/**
	 * The list is stored as given. The flag is set under the lock, and the loop passes the list to
	 * the engine on its next pass.
	 */
	public void setAllowedSizes(List<Pair<Integer, Integer>> allowedSizes) {
		this.allowedSizes = allowedSizes;
		synchronized (ocrLock) {
			this.allowedSizesChanged = true;
		}
	}

	public void setBoxColor(int boxColor) {
		this.boxColor = boxColor;
	}

	public void setCorrectnessCriterion(CorrectnessCriterion correctnessCriterion) {
		this.correctnessCriterion = correctnessCriterion;
	}

	/**
	 * Like setAllowedSizes, the new diligence reaches the engine on the loop's next pass.
	 */
	public void setDiligence(OCREngine.Diligence diligence) {
		this.diligence = diligence;
		synchronized (ocrLock) {
			this.diligenceChanged = true;
		}
	}

	public void setFocusAndMeteringViews(View[] views) {
		this.focusMeteringViews = views;
	}

	public void setLetterColor(int letterColor) {
		this.letterColor = letterColor;
	}

	public void setListener(OCRListener listener) {
		this.listener = listener;
	}

	public void setOverallBoxColor(int overallBoxColor) {
		this.overallBoxColor = overallBoxColor;
	}

	public void setReadIDSession(ReadIDSession readIDSession) {
		this.readIDSession = readIDSession;
	}

	/**
	 * The loop compares this with lastRotation and rebuilds the engine on the next frame when they
	 * differ.
	 */
	public void setRotation(int rotation) {
		this.rotation = rotation;
		if (cameraManager != null) {
			cameraManager.setOCRRotation(rotation);
		}
	}

	/**
	 * Set the {@link CameraManager.ScaleMode}.
	 * 
	 * @param mode
	 *            The {@link CameraManager.ScaleMode} that should be applied when taking and
	 *            displaying pictures.
	 */
	public void setScaleMode(CameraManager.ScaleMode mode) {
		this.scaleMode = mode;
		if (this.cameraManager != null) {
			this.cameraManager.setScaleMode(mode);
		}
	}

	public void setTorchOn(boolean torchEnabled) {
		if (this.cameraManager != null) {
			this.cameraManager.setTorchOn(torchEnabled);
		}
	}

    public void setTouchToFocusEnabled(boolean touchToFocusEnabled) {
        this.touchToFocusEnabled = touchToFocusEnabled;
        if (this.cameraManager != null) {
            this.cameraManager.setTouchToFocusEnabled(touchToFocusEnabled);
        }
    }

	public void showBoxes(boolean show) {
		this.showBoxes = show;
	}

	public void showLetters(boolean show) {
		this.showLetters = show;
	}

	public void showOverallBox(boolean show) {
		this.showOverallBox = show;
	}

	/**
	 * Returns false if a loop thread already exists or there is no context. Otherwise it starts
	 * the preview, starts the loop, and records library versions, configuration and screen size in
	 * the session log.
	 */
	public boolean start() {
		if (this.ocrThread != null) return false;

		Context context = this.getContext();
		if (null == context) {
			return false;
		}
		this.destroying = false;

		// Start the preview
		if (this.cameraManager != null) {
			this.cameraManager.start();
		}

		SessionLogger attempt = new SessionLogger(context, readIDSession);

		// The thread is created only when inactive, so a stop() whose thread has not yet exited
		// does not get a second loop here.
		if (!active) {
			active = true;
			this.ocrThread = new Thread(new OcrLoop(attempt));
			this.ocrThread.start();
		}

		// Log readerStartup details
		Point point = new Point();
		// The screen size comes from the default display and is logged below.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getSize(point);
		String coreVersion = OCREngine.getCoreVersionName();
		String ocrVersion = OCREngine.getVersionName();
		if (attempt.logger != null) {
			ReadIDSession session = attempt.session;
			if (session != null) {
				Lib lib = session.getLib();
				// A Lib is created and attached when the session has none, so the versions always
				// have a place to go.
				if (lib == null) {
					lib = new Lib();
					session.setLib(lib);
				}
				lib.setCoreVersion(coreVersion);
				lib.setOCRVersion(ocrVersion);
				attempt.logger.logLib(lib);
			}
		}

		attempt.applyConfiguration(this.correctnessCriterion,
				this.getDiligence(),
				this.getFocusMode(),
				this.getScaleMode(),
				this.getAllowedSizes());
		int screenWidth = point.x;
		int screenHeight = point.y;
		ReadIdController logger = attempt.logger;
		// Screen resolution is recorded in two places: the controller's MrzOcrResult log and the
		// session's MRZOCR model.
		if (logger != null && attempt.session != null) {
			MrzOcrResult mrzOcrLog = logger.getDataRoot().getMRZOCR();
			if (mrzOcrLog == null) {
				mrzOcrLog = new MrzOcrResult();
			}
			Integer widthValue = screenWidth;
			Integer heightValue = screenHeight;
			mrzOcrLog.setScreenResolution(new DimensionSize(widthValue, heightValue));
			attempt.logger.logMrzOcr(mrzOcrLog);
			ReadIDSession session = attempt.session;
			MRZOCR mrzOCR = session.getMrzOCR();
			if (mrzOCR == null) {
				mrzOCR = new MRZOCR();
				session.setMrzOCR(mrzOCR);
			}
			Dimension dimension = new Dimension();
			dimension.setWidth(screenWidth);
			dimension.setHeight(screenHeight);
			mrzOCR.setScreenResolution(dimension);
		}
		
		return true;
	}

	public void stop() {
		// Clearing active first ensures the woken loop sees false and exits.
		this.active = false;
		if (cameraManager != null) {
			cameraManager.stop();
		}

		// Wakes a loop blocked in wait(); without this it would stay blocked until another frame
		// arrived.
		synchronized (this.ocrLock) {
			this.ocrLock.notifyAll();
		}
	}

	public void useFrontCamera(boolean useFrontCamera) {
		this.useFrontCamera = useFrontCamera;
		if (this.cameraManager != null) {
			this.cameraManager.useFrontCamera(useFrontCamera);
		}
	}

	/**
	 * Body of ocrThread. It owns the OCREngine exclusively and also receives the engine's
	 * RenderScript errors.
	 */
	public final class OcrLoop implements Runnable, OCREngine.RSErrorHandler {
		public final MRZOCRView view = MRZOCRView.this;
		public final SessionLogger session;
		public OCREngine engine;
		public long startTime;
		/**
		 * Frames counted since startTime, used for the frame-rate log.
		 */
		public int frameCount;

		public OcrLoop(SessionLogger session) {
			this.session = session;
		}

		/**
		 * Drops the runnable with a debug log when the view has no handler.
		 */
		public final void postToHandler(Runnable runnable) {
			Handler h = MRZOCRView.this.getHandler();
			// A handler can be absent if the view is detached during
			// processing.
			if (h == null) {
				Log.d(TAG, LogText.of("No handler for ").append(runnable.getClass().getCanonicalName()).toString());
			} else {
				h.post(runnable);
			}
		}

		@Override
		public void onError(RSRuntimeException e) {
			// Log the renderscript problem
			ReadIdController attempt = session.logger;
			if (attempt != null) {
				attempt.logWithException(Level.WARNING, "Renderscript", e);
			}
			RemoteLogger logger = session.logger;
			if (logger != null) {
				logger.send();
			}
		}

		@Override
		public void run() {
			Log.d(TAG, "OCR Thread started");
			while (active) {
				byte[] frameCopy = null;
				int copyWidth = 0;
				int copyHeight = 0;
				int copyRotation = 0;
				synchronized (ocrLock) {
					// Also exits the wait when stop() clears active and calls notifyAll.
					while (active && !isNewFrameAvailable) {
						try {
							ocrLock.wait();
						} catch (InterruptedException e) {
						}
					}
					if (lastCameraFrame != null && ocrFrame != null) {
						// Copied under the lock, so onPreviewFrame cannot change the data while
						// the engine reads frameCopy.
						System.arraycopy(lastCameraFrame, 0, ocrFrame, 0, lastCameraFrame.length);
						frameCopy = ocrFrame;
						copyWidth = ocrFrameWidth;
						copyHeight = ocrFrameHeight;
						copyRotation = ocrFrameRotation;
						isNewFrameAvailable = false;
					}
				}

				if (!active) break;

				// Rebuilt on the first frame or when size or rotation changes; for example a
				// switch from 1280x720 to 1920x1080 frames creates a new engine.
				if (this.engine == null
						|| lastOCRFrameWidth != copyWidth
						|| lastOCRFrameHeight != copyHeight
						|| lastOCRFrameRotation != copyRotation
						|| lastRotation != rotation) {

					int frameWidth = copyWidth;
					int frameHeight = copyHeight;
					int frameRotation = copyRotation;
					int viewRotation = rotation;

					// The old engine is released before the replacement is built.
					if (this.engine != null) {
						this.engine.release();
						this.engine = null;
					}

					this.engine = new OCREngine(getContext(),
							frameWidth, frameHeight, frameRotation, viewRotation,
							allowedSizes, diligence);
					this.engine.setRSErrorHandler(this);

					lastOCRFrameWidth = frameWidth;
					lastOCRFrameHeight = frameHeight;
					lastOCRFrameRotation = frameRotation;
					lastRotation = rotation;
				}

				// Pending setter changes are applied after any rebuild, so the current engine
				// always gets them.
				if (allowedSizesChanged) {
					allowedSizesChanged = false;
					this.engine.setAllowedSizes(allowedSizes);
				}
				if (diligenceChanged) {
					diligenceChanged = false;
					this.engine.setDiligence(diligence);
				}

				if (frameCopy != null) {
					OCRResult result = this.engine.processFrame(frameCopy);
					this.engine.drawOverlayOn(overlayView, showBoxes, boxColor,
							showOverallBox, overallBoxColor, showLetters,
							letterColor);
					boolean hasSeenMRZ = this.engine.hasSeenMRZ();
					if (hasSeenMRZ && sinceSeenLettersStartTime == 0) {
						sinceSeenLettersStartTime = System.currentTimeMillis();
					}
					// The listener is posted only on transitions, for example once on false to
					// true rather than on every frame.
					if (hasSeenMRZ != mrzVisible) {
						mrzVisible = hasSeenMRZ;
						if (null != listener) {
							postToHandler(new MrzVisibleNotifier(this, hasSeenMRZ));
						}
					}

					// A detected MRZ box drives focus and metering; otherwise the fallback views
					// are used if set, and the camera is left unchanged if not.
					if(hasSeenMRZ) {
						this.engine.getMRZBox(focusMeteringAreaRect);
						cameraManager.setupFocusAndMeteringArea(focusMeteringAreaRect);
					} else if(MRZOCRView.this.focusMeteringViews != null) {
						cameraManager.setupFocusAndMeteringAreas(focusMeteringViews);
					}

					if (result != null
							&& (correctnessCriterion == null || correctnessCriterion
									.isCorrect(result))) {
						// The type stays CUSTOM and the payload stays the raw result text unless
						// the factory parses the result. Parsed data of an unlisted MRZData
						// subclass also keeps CUSTOM.
						MRZType type = MRZType.CUSTOM;
						String payload = result.toString();
						MRZData data = null;
						if (allDataFactory.canCreate(result)) {
							data = allDataFactory.create(result);
							if (data instanceof TD1Data) type = MRZType.TD1;
							else if (data instanceof TD2Data) type = MRZType.TD2;
							else if (data instanceof TD3Data) type = MRZType.TD3;
							else if (data instanceof EDLData) type = MRZType.EDL;

							payload = data.toString();
						}
						
						mrzBitmap =  engine.getMRZBitmap();
						postToHandler(new OcrResultTask(this, mrzBitmap, type,
                        payload, result, data));
					}

					// For example, 50 frames over 2500 ms gives 50 / 2.5 = 20 fps; the count then
					// restarts, and the next frame resets startTime.
					if (frameCount == 0) {
						startTime = System.currentTimeMillis();
					}
					frameCount++;
					long deltaTime = System.currentTimeMillis() - startTime;

					if (deltaTime > 2000) {
						frameRate = frameCount / (deltaTime / 1000f);
						frameCount = 0;
						Log.d(TAG, LogText.of("Frame rate: ").append(frameRate).append(" fps").toString());
					}
				}
			}
			// On exit the overlay is cleared and the engine released, so the next start() builds a
			// fresh engine.
			if (this.engine != null) {
				this.engine.clearOverlay();
				this.engine.release();
				this.engine = null;
			}
			// Cleared so start() can launch a new loop.
			ocrThread = null;
			if (destroying) {
				destroy();
			}
			Log.d(TAG, "OCR Thread shutdown");
		}
	}

	/**
	 * onCameraError is called directly from onError. OcrLoop reports visibility and results by
	 * posting MrzVisibleNotifier and OcrResultTask to the view's handler.
	 */
	@Keep
	public interface OCRListener {
		/**
		 * Called if an error occurred in the camera view.
		 * 
		 * @param err
		 *            the error
		 */
		public void onCameraError(CameraManager.Error err);

		/**
		 * Called when an OCR scan was performed
		 * 
		 * @param result
		 *            the OCR result
		 */
		public void onOCRResult(OCRResult result);

		/**
		 * Called when the visibility of the MRZ changes.
		 * 
		 * @param visible
		 *            true if the MRZ is visible, false if it is not
		 */
		public void mrzVisible(boolean visible);
	}
}
