package com.jalvolia.sdk;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.quamera.passportreader.R;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.UUID;

/**
 * Stand-in for the outside face-liveness SDK's session activity (no package serves it). The
 * in-tree pieces of com.jalvolia.sdk run on it. Flow: ready screen ("PreEnroll"), capture ("Zoom")
 * from ZoomCamera's image, processing screen ("Results") while the background task FaceMapTask makes the face
 * map and hands it to the FaceMapProcessor (upload with progress), then EndSessionRunnable ->
 * endSession -> RESULT_OK. A face map the engine rejects goes to LockoutRunnable and the retry
 * screen ("RetryZoom"); five failures lock the check out, and a session started while it is locked out
 * ends LOCKED_OUT at once. Cancel ends with a cancelled status, also
 * with RESULT_OK. The single-letter members are the shrunk names the pieces call.
 */
public class JalvoLiaSessionActivityImpl extends Activity {
    public enum CaptureSide { FRONT, BACK }

    public enum PhoenixProcessingState { NOT_STARTED, ZOOM_SESSION_STARTED, PROCESSING }

    /** Pauses the session clock; a session left running for SESSION_MILLIS ends with TIMEOUT. */
    public class SessionTimer {
        static final long SESSION_MILLIS = 60_000L;
        final Timer timer = new Timer(true);
        boolean paused;

        void start() {
            timer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    if (!paused) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                endSession(JalvoLiaSessionStatus.TIMEOUT, null);
                            }
                        });
                    }
                }
            }, SESSION_MILLIS);
        }

        public void setPaused(boolean value) {
            paused = value;
        }

        /** Stops the clock. */
        public void cancel() {
            timer.cancel();
        }
    }

    /** Makes the face map from the captured frame and hands it to the processor. */
    public class FaceMapTask extends AsyncTask<Void, Void, Boolean> {
        final Bitmap frame;

        /** A null frame means the camera's. */
        public FaceMapTask(Bitmap frame) {
            this.frame = frame;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            String faceMap = faceMapOf(frame != null ? frame : camera.frame);
            if (faceMap == null) {
                return false;
            }
            sessionResult.faceMap = faceMap;
            runOnUiThread(new ProcessingMessageRunnable(JalvoLiaSessionActivityImpl.this, "Uploading..."));
            processor.processFaceMap(sessionResult, JalvoLiaSessionActivityImpl.this);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean accepted) {
            if (isFinishing()) {
                return;
            }
            isZoomActive = false;
            if (accepted) {
                LockoutManager.reset(JalvoLiaSessionActivityImpl.this);
                sessionResult.status = JalvoLiaSessionStatus.SESSION_COMPLETED_SUCCESSFULLY;
                sessionCompleting = true;
                runOnUiThread(new EndSessionRunnable(JalvoLiaSessionActivityImpl.this));
            } else {
                sessionResult.status = JalvoLiaSessionStatus.SESSION_UNSUCCESSFUL;
                runOnUiThread(new LockoutRunnable(JalvoLiaSessionActivityImpl.this));
            }
        }
    }

    // Views the pieces use; those still under their shrunk names are parts of the capture screen
    // (A is the preview again, the view the camera draws on).
    public ImageView preview;
    public View A, f, h, i, helpButtonView, m, N, J, o, p, q, r, s, t, closeButtonView, w_2, x_2, n_2, z;
    public TextView instructionText;
    public SessionTimer sessionTimer;
    public CaptureSide captureSide = CaptureSide.FRONT;
    public boolean M = true;

    public View backArrow, helpIcon, closeButton, topOverlay, bottomOverlay, headerLayout, footerLayout,
            topLayout, reviewLayout, buttonRow, leftIcon, cancelButton, frameView, borderView, hintView,
            backgroundView, feedbackView, logoView, titleView, subtitleView, backButton, helpButton, statusView;
    public TextView primaryButton, leftButton, rightButton, centerButton, subtitleText, titleText, messageText, footerText;
    public ImageView brandingImage, ocrLogoView;
    public Integer strokeColor = Color.BLACK, backgroundColor = Color.WHITE;
    public boolean layoutApplied, sessionCompleting, retryRequested, isZoomActive;
    public String resultMessage;
    public JalvoLiaSessionResult sessionResult = new JalvoLiaSessionResult();
    public JalvoLiaIDScanResult idScanResult = new JalvoLiaIDScanResult();
    public PhoenixProcessingState processingState = PhoenixProcessingState.NOT_STARTED;

    FaceMapProcessor processor;
    ZoomCamera camera;
    ProcessingFragment processingFragment;
    ZoomRetryFragment retryFragment;
    ZoomFragment zoomFragment;
    OcrConfirmationFragment ocrFragment;
    JalvoLiaSessionStatus pendingStatus;
    ValueAnimator brightnessAnimator;
    int idScanRetries;
    boolean ended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jalvolia_session);
        backgroundView = findViewById(R.id.jalvoliaBackground);
        preview = findViewById(R.id.jalvoliaPreview);
        headerLayout = findViewById(R.id.jalvoliaHeader);
        leftIcon = findViewById(R.id.jalvoliaBackArrow);
        cancelButton = findViewById(R.id.jalvoliaCancel);
        brandingImage = findViewById(R.id.jalvoliaBranding);
        topLayout = findViewById(R.id.jalvoliaTop);
        titleText = findViewById(R.id.jalvoliaTitle);
        messageText = findViewById(R.id.jalvoliaMessage);
        primaryButton = findViewById(R.id.jalvoliaPrimaryButton);
        reviewLayout = buttonRow = findViewById(R.id.jalvoliaReview);
        leftButton = findViewById(R.id.jalvoliaLeftButton);
        rightButton = findViewById(R.id.jalvoliaRightButton);
        footerLayout = findViewById(R.id.jalvoliaFooter);
        subtitleText = findViewById(R.id.jalvoliaSubtitle);
        centerButton = findViewById(R.id.jalvoliaCenterButton);
        footerText = findViewById(R.id.jalvoliaFooterText);
        backArrow = backButton = leftIcon;
        closeButton = feedbackView = closeButtonView = cancelButton;
        logoView = brandingImage;
        titleView = titleText;
        subtitleView = statusView = subtitleText;
        topOverlay = headerLayout;
        bottomOverlay = footerLayout;
        instructionText = messageText;
        A = preview;
        // Parts of the capture screen that this stand-in draws nothing on.
        View[] parts = new View[19];
        for (int n = 0; n < parts.length; n++) {
            parts[n] = new View(this);
        }
        f = parts[0]; h = parts[1]; i = parts[2]; helpButtonView = helpIcon = helpButton = parts[3]; m = parts[4]; N = parts[5];
        J = parts[6]; o = parts[7]; p = parts[8]; q = parts[9]; r = parts[10]; s = parts[11]; t = parts[12];
        w_2 = parts[13]; x_2 = parts[14]; n_2 = parts[15]; z = parts[16]; hintView = parts[17]; borderView = parts[18];
        frameView = new View(this);
        frameView.setBackground(new GradientDrawable());
        ocrLogoView = null;

        processor = JalvoLiaSessionActivity.processor;
        sessionResult.sessionId = UUID.randomUUID().toString();
        camera = ZoomCamera.open();
        sessionTimer = new SessionTimer();
        sessionTimer.start();
        cancelButton.setOnClickListener(new CancelClickListener(this));
        cancelButton.setOnTouchListener(new CancelButtonTouchListener(this));
        if (JalvoLiaSDK.config.getCancelButtonCustomization().customImage != 0) {
            ((ImageView) cancelButton).setImageResource(JalvoLiaSDK.config.getCancelButtonCustomization().customImage);
        }
        cancelButton.setVisibility(JalvoLiaSDK.config.cancelButtonCustomization.buttonLocation
                == JalvoLiaCancelButtonCustomization.ButtonLocation.DISABLED ? View.GONE : View.VISIBLE);
        findViewById(R.id.jalvoliaContainer).setOnTouchListener(new SessionTouchListener(this));
        preview.setOnTouchListener(new PreviewTouchListener(this));
        findViewById(R.id.jalvoliaRoot).getViewTreeObserver().addOnGlobalLayoutListener(new LayoutSizingListener(this));
        runOnUiThread(new ApplyBrandingRunnable(this));
        runOnUiThread(new EngineSettingsInitRunnable());

        if (JalvoLiaSDK.status != JalvoLiaSDKStatus.INITIALIZED || processor == null) {
            endSession(JalvoLiaSessionStatus.NON_PRODUCTION_MODE_KEY_INVALID, null);
            return;
        }
        if (LockoutManager.isLockedOut(this)) {
            endSession(JalvoLiaSessionStatus.LOCKED_OUT, null);
            return;
        }
        if (isCameraPermissionDenied()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
        new Handler(Looper.getMainLooper()).post(new NetworkCheckRunnable(this));
        getFragmentManager().beginTransaction().add(getContainerId(this), new PreEnrollFragment(), "PreEnroll").commit();
        new ShowUiRunnable(this).run();
        // Tapping hints start after a first look at the ready screen.
        setTapHintsEnabled(false);
        new EnableTapHintsLaterRunnable(this).run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sessionTimer.setPaused(true);
        new PauseCameraTask(this).run();
    }

    @Override
    protected void onResume() {
        super.onResume();
        new SessionTimerTask(this).run();
        if (camera != null && processingState == PhoenixProcessingState.ZOOM_SESSION_STARTED) {
            camera.Z(true);
        }
    }

    @Override
    public void onBackPressed() {
        handleDefaultBack();
    }

    /** Ready pressed (or retry): capture the camera's frame, then process it. */
    public void startCapture() {
        if (isCameraPermissionDenied()) {
            endSession(JalvoLiaSessionStatus.CAMERA_PERMISSION_DENIED, null);
            return;
        }
        if (getCamera(this) == null) {
            ErrorReport.report(new Throwable("JalvoLia SDK started when camera has been cleaned up or never initialized"));
            endSession(JalvoLiaSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
            return;
        }
        SessionState.retryPending = false;
        sessionResult.faceMap = null;
        processingState = PhoenixProcessingState.ZOOM_SESSION_STARTED;
        zoomFragment = new ZoomFragment();
        getFragmentManager().beginTransaction().replace(getContainerId(this), zoomFragment, "Zoom").commit();
        camera.Z();
        camera.Z(null, A);
        new ShowCaptureUiRunnable(this, false).run();
        scheduleFrameFaceReminder(this);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && processingState == PhoenixProcessingState.ZOOM_SESSION_STARTED) {
                    processingState = PhoenixProcessingState.PROCESSING;
                    zoomFragment.frameStatus = ZoomFrameStatus.FACE_FRAMED;
                    new FadeOutPreviewRunnable(JalvoLiaSessionActivityImpl.this).run();
                }
            }
        }, 1000L);
    }

    /** Called by the processor while it uploads, progress from 0 to 1. */
    public void uploadProgress(float progress) {
        runOnUiThread(new ProgressRunnable(this, progress));
    }

    /**
     * The face engine's part: a frame with no detail in it (one colour, nothing like a face) gives
     * no face map; else the face map is the frame as JPEG, Base64.
     */
    static String faceMapOf(Bitmap frame) {
        if (frame == null) {
            return null;
        }
        Bitmap small = Bitmap.createScaledBitmap(frame, 32, 32, true);
        int first = small.getPixel(0, 0);
        boolean detail = false;
        for (int y = 0; y < 32 && !detail; y++) {
            for (int x = 0; x < 32 && !detail; x++) {
                detail = small.getPixel(x, y) != first;
            }
        }
        if (!detail) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Ends the session once, tells the processor and returns RESULT_OK to the caller. */
    public void endSession(JalvoLiaSessionStatus status, JalvoLiaIDScanStatus idScanStatus) {
        if (ended) {
            return;
        }
        ended = true;
        sessionResult.status = status;
        idScanResult.status = idScanStatus;
        sessionTimer.cancel();
        if (processor != null) {
            processor.onSessionEnd(status, idScanStatus);
        }
        JalvoLiaSessionActivity.processor = null;
        setResult(RESULT_OK);
        finish();
    }

    /** Shows the cancel button again after delay ms, moved by offset px (custom location). */
    public void adjustView(int delay, int offset) {
        cancelButton.animate().alpha(1f).translationY(offset).setStartDelay(delay).setDuration(300L);
    }

    public void setControlsEnabled(boolean enabled) {
        leftButton.setEnabled(enabled);
        rightButton.setEnabled(enabled);
        centerButton.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
    }

    public void setCancelEnabled(boolean enabled) {
        cancelButton.setEnabled(enabled);
    }

    /** Review screen of an ID scan: the left button takes the picture again. */
    public void handleLeftButton() {
        startCapture();
    }

    /** Review screen of an ID scan: the right button accepts it. */
    public void handleRightButton() {
        endSession(JalvoLiaSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, JalvoLiaIDScanStatus.SUCCESS);
    }

    public void hideTitle() {
        titleText.setVisibility(View.GONE);
    }

    public void hideMessage() {
        messageText.setVisibility(View.GONE);
    }

    public void refreshViews() {
        findViewById(R.id.jalvoliaRoot).requestLayout();
    }

    public boolean isCameraPermissionDenied() {
        return checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
    }

    public void showPreEnrollFragment() {
        getFragmentManager().beginTransaction().replace(getContainerId(this), new PreEnrollFragment(), "PreEnroll").commit();
    }

    public void handleDefaultBack() {
        endSession(JalvoLiaSessionStatus.USER_CANCELLED, null);
    }

    /** Help: tells how to frame the face. */
    public void showHelp() {
        FeedbackHelper.showFeedback(this, FeedbackHelper.FeedbackMessage.FACE_CAPTURE_FRAME_YOUR_FACE_DELAYED);
    }

    /** Hides the custom-placed cancel button while the result shows. */
    public void hideCustomCancelButton() {
        cancelButton.setAlpha(0f);
    }

    /** Turns the tapping hints on or off. */
    public void setTapHintsEnabled(boolean enabled) {
        SessionFlags.tapDisabled = !enabled;
    }

    public static ProcessingFragment getProcessingFragment(JalvoLiaSessionActivityImpl a) {
        return a.processingFragment;
    }

    public static void setProcessingFragment(JalvoLiaSessionActivityImpl a, ProcessingFragment fragment) {
        a.processingFragment = fragment;
    }

    public static ProcessingFragment getResultsFragment(JalvoLiaSessionActivityImpl a) {
        return a.processingFragment;
    }

    public static int getContainerId(JalvoLiaSessionActivityImpl a) {
        return R.id.jalvoliaContainer;
    }

    public static ZoomRetryFragment createRetryFragment(JalvoLiaSessionActivityImpl a) {
        a.retryFragment = new ZoomRetryFragment();
        return a.retryFragment;
    }

    public static ZoomRetryFragment getRetryFragment(JalvoLiaSessionActivityImpl a) {
        return a.retryFragment;
    }

    public static void setRetryFragment(JalvoLiaSessionActivityImpl a, ZoomRetryFragment fragment) {
        a.retryFragment = fragment;
    }

    public static ZoomFragment getZoomFragment(JalvoLiaSessionActivityImpl a) {
        return a.zoomFragment;
    }

    public static OcrConfirmationFragment getOcrFragment(JalvoLiaSessionActivityImpl a) {
        return a.ocrFragment;
    }

    public static void setOcrFragment(JalvoLiaSessionActivityImpl a, OcrConfirmationFragment fragment) {
        a.ocrFragment = fragment;
    }

    public static JalvoLiaSessionStatus getPendingStatus(JalvoLiaSessionActivityImpl a) {
        return a.pendingStatus;
    }

    public static void setSessionStatus(JalvoLiaSessionActivityImpl a, JalvoLiaSessionStatus status) {
        a.pendingStatus = status;
    }

    public static SessionTimer getSessionTimer(JalvoLiaSessionActivityImpl a) {
        return a.sessionTimer;
    }

    /** An ID-scan step was accepted: scan the back, or end. */
    public static void handleNextStep(JalvoLiaSessionActivityImpl a, JalvoLiaIDScanNextStep step) {
        if (step == JalvoLiaIDScanNextStep.SCAN_BACK) {
            a.captureSide = CaptureSide.BACK;
            a.startCapture();
        } else {
            a.endSession(JalvoLiaSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, JalvoLiaIDScanStatus.SUCCESS);
        }
    }

    public static boolean isFaceCaptured(JalvoLiaSessionActivityImpl a) {
        return a.sessionResult.faceMap != null;
    }

    public static boolean isRetryActive(JalvoLiaSessionActivityImpl a) {
        return a.retryFragment != null && a.retryFragment.isAdded();
    }

    public static boolean isSessionEnding(JalvoLiaSessionActivityImpl a) {
        return a.ended;
    }

    public static boolean shouldSkipAnimation(JalvoLiaSessionActivityImpl a) {
        return a.isFinishing();
    }

    public static boolean shouldFadeInViews(JalvoLiaSessionActivityImpl a) {
        return !a.ended;
    }

    public static void finishAnimations(JalvoLiaSessionActivityImpl a) {
        a.preview.animate().cancel();
    }

    public static void resetViews(JalvoLiaSessionActivityImpl a) {
        a.preview.setScaleX(1f);
        a.preview.setScaleY(1f);
    }

    public static void prepareZoomAnimation(JalvoLiaSessionActivityImpl a) {
        a.preview.setScaleX(0.5f);
        a.preview.setScaleY(0.5f);
    }

    /** One pass of the oval zoom on the preview; ZoomAnimationListener loops it. */
    public static void animateZoom(JalvoLiaSessionActivityImpl a, float from, float to) {
        a.preview.setScaleX(from);
        a.preview.setScaleY(from);
        a.preview.animate().scaleX(to).scaleY(to).setDuration(1000L).setListener(new ZoomAnimationListener(a, from, to));
    }

    public static void resetState(JalvoLiaSessionActivityImpl a) {
        a.processingState = PhoenixProcessingState.NOT_STARTED;
        a.isZoomActive = false;
        a.pendingStatus = null;
    }

    /** Applies a re-theming that arrived while the session runs. */
    public static void applyPendingUpdate(JalvoLiaSessionActivityImpl a) {
        JalvoLiaSDK.setCustomization(JalvoLiaSessionActivity.pendingUpdate);
        JalvoLiaSessionActivity.pendingUpdate = null;
    }

    public static ZoomCamera getCamera(JalvoLiaSessionActivityImpl a) {
        return a.camera;
    }

    /** The screen-brightness animator. */
    public static ValueAnimator getBrightnessAnimator(JalvoLiaSessionActivityImpl a) {
        return a.brightnessAnimator;
    }

    /** The preview is in: start the zoom loop. */
    public static void startZoomLoop(JalvoLiaSessionActivityImpl a) {
        a.isZoomActive = true;
        animateZoom(a, 0.8f, 1f);
    }

    /** ID-scan retries so far. */
    public static int getIdScanRetries(JalvoLiaSessionActivityImpl a) {
        return a.idScanRetries;
    }

    public static void incrementIdScanRetries(JalvoLiaSessionActivityImpl a) {
        a.idScanRetries++;
    }

    /** Asks again to frame the face if it is still far after three seconds. */
    public static void scheduleFrameFaceReminder(JalvoLiaSessionActivityImpl a) {
        new Handler(Looper.getMainLooper()).postDelayed(new FrameFaceReminderRunnable(a), 3000L);
    }

    /** Back to the capture state. */
    public static void enterCaptureState(JalvoLiaSessionActivityImpl a) {
        a.processingState = PhoenixProcessingState.ZOOM_SESSION_STARTED;
        a.retryRequested = false;
    }

    /** Lights the face: screen brightness up to full. */
    public static void brightenScreen(JalvoLiaSessionActivityImpl a) {
        new CancelBrightnessAnimationRunnable(a).run();
        a.brightnessAnimator = ValueAnimator.ofFloat(0.5f, 1f);
        a.brightnessAnimator.setDuration(500L);
        a.brightnessAnimator.addUpdateListener(new BrightnessUpdateListener(a));
        a.brightnessAnimator.start();
    }

    /** Restarts the session clock. */
    public static void resumeSessionTimer(JalvoLiaSessionActivityImpl a) {
        a.sessionTimer.setPaused(false);
    }
}
