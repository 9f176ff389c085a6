package com.jalvolia.sdk;

import android.graphics.Typeface;

/**
 * Stand-in for the outside face-liveness SDK (no package serves it): the look of the face
 * session, as the app's theme code fills it. The session screens read the colours, the images and
 * the cancel button place from here.
 */
public class JalvoLiaCustomization {
    /** Replaces the success text of the result screen when set. */
    public static String overrideResultScreenSuccessMessage = null;

    public OverlayCustomization customization = new OverlayCustomization();
    public GuidanceCustomization guidanceCustomization = new GuidanceCustomization();
    public IdScanCustomization idScanCustomization = new IdScanCustomization();
    public ResultScreenCustomization resultScreenCustomization = new ResultScreenCustomization();
    public FeedbackCustomization feedbackCustomization = new FeedbackCustomization();
    public FrameCustomization frameCustomization = new FrameCustomization();
    public OvalCustomization ovalCustomization = new OvalCustomization();
    public JalvoLiaCancelButtonCustomization cancelButtonCustomization = new JalvoLiaCancelButtonCustomization();
    public JalvoLiaVocalGuidanceCustomization vocalGuidanceCustomization = new JalvoLiaVocalGuidanceCustomization();

    public OverlayCustomization getOverlayCustomization() { return customization; }
    public GuidanceCustomization getGuidanceCustomization() { return guidanceCustomization; }
    public IdScanCustomization getIdScanCustomization() { return idScanCustomization; }
    public ResultScreenCustomization getResultScreenCustomization() { return resultScreenCustomization; }
    public FeedbackCustomization getFeedbackCustomization() { return feedbackCustomization; }
    public FrameCustomization getFrameCustomization() { return frameCustomization; }
    public OvalCustomization getOvalCustomization() { return ovalCustomization; }
    public JalvoLiaCancelButtonCustomization getCancelButtonCustomization() { return cancelButtonCustomization; }

    public static class OverlayCustomization {
        public boolean showBrandingImage = true;
        public int backgroundColor = 0xFF000000;
        public int brandingImage;
    }

    public static class GuidanceCustomization {
        public Typeface buttonFont;
        public Typeface headerFont;
        public Typeface subtextFont;
        public boolean enableRetryScreenSlideshowShuffle;
        public int backgroundColors = 0xFFFFFFFF;
        public int buttonBackgroundDisabledColor;
        public int buttonBackgroundHighlightColor;
        public int buttonBackgroundNormalColor = 0xFF000000;
        public int buttonBorderColor;
        public int buttonBorderWidth;
        public int buttonCornerRadius;
        public int buttonTextDisabledColor;
        public int buttonTextHighlightColor;
        public int buttonTextNormalColor = 0xFFFFFFFF;
        public int cameraPermissionsScreenImage;
        public int foregroundColor = 0xFF000000;
        public int readyScreenOvalFillColor;
        public int readyScreenTextBackgroundColor;
        public int readyScreenTextBackgroundCornerRadius;
        public int retryScreenImageBorderColor;
        public int retryScreenImageBorderWidth;
        public int retryScreenImageCornerRadius;
        public int retryScreenOvalStrokeColor;
        public int retryScreenSlideshowInterval;
        public int[] retryScreenSlideshowImages;
    }

    public static class IdScanCustomization {
        public Typeface buttonFont;
        public Typeface captureScreenFocusMessageFont;
        public Typeface headerFont;
        public Typeface subtextFont;
        public boolean showSelectionScreenBrandingImage;
        public boolean showSelectionScreenDocumentImage;
        public int activeTorchButtonImage;
        public int buttonBackgroundDisabledColor;
        public int buttonBackgroundHighlightColor;
        public int buttonBackgroundNormalColor;
        public int buttonBorderColor;
        public int buttonBorderWidth;
        public int buttonCornerRadius;
        public int buttonTextDisabledColor;
        public int buttonTextHighlightColor;
        public int buttonTextNormalColor;
        public int captureFrameCornerRadius;
        public int captureFrameStrokeColor;
        public int captureFrameStrokeWidth;
        public int captureScreenBackgroundColor;
        public int captureScreenFocusMessageTextColor;
        public int captureScreenForegroundColor;
        public int captureScreenTextBackgroundBorderColor;
        public int captureScreenTextBackgroundBorderWidth;
        public int captureScreenTextBackgroundColor;
        public int captureScreenTextBackgroundCornerRadius;
        public int inactiveTorchButtonImage;
        public int reviewScreenBackgroundColors;
        public int reviewScreenForegroundColor;
        public int reviewScreenTextBackgroundBorderColor;
        public int reviewScreenTextBackgroundBorderWidth;
        public int reviewScreenTextBackgroundColor;
        public int reviewScreenTextBackgroundCornerRadius;
        public int selectionScreenBackgroundColors;
        public int selectionScreenBrandingImage;
        public int selectionScreenDocumentImage;
        public int selectionScreenForegroundColor;
    }

    public static class ResultScreenCustomization {
        public Typeface messageFont;
        public boolean showUploadProgressBar = true;
        public float animationRelativeScale = 1.0f;
        public int activityIndicatorColor;
        public int backgroundColors = 0xFFFFFFFF;
        public int customActivityIndicatorImage;
        public int customActivityIndicatorRotationInterval;
        public int foregroundColor = 0xFF000000;
        public int resultAnimationBackgroundColor;
        public int resultAnimationForegroundColor;
        public int resultAnimationSuccessBackgroundImage;
        public int resultAnimationUnsuccessBackgroundImage;
        public int uploadProgressFillColor = 0xFF000000;
        public int uploadProgressTrackColor = 0xFFCCCCCC;
    }

    public static class FeedbackCustomization {
        public Typeface textFont;
        public int backgroundColors = 0xFF000000;
        public int cornerRadius;
        public int elevation;
        public int textColor = 0xFFFFFFFF;
    }

    public static class FrameCustomization {
        public int backgroundColor = 0xFFFFFFFF;
        public int borderColor = 0xFF000000;
        public int borderWidth;
        public int cornerRadius;
        public int elevation;
    }

    public static class OvalCustomization {
        public int progressColor1;
        public int progressColor2;
        public int strokeColor = 0xFF000000;
    }
}
