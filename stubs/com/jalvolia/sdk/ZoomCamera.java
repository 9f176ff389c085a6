package com.jalvolia.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the outside face-liveness SDK's camera (no package serves it, and there is no
 * camera here): the frame it "sees" is an image, set in frameSource or read from the file named by
 * the system property jalvolia.camera.image. Without an image there is no camera (open gives null).
 */
public class ZoomCamera {
    /** The image in place of the camera. */
    public static Bitmap frameSource;

    public Bitmap frame;
    public boolean paused;

    public static ZoomCamera open() {
        Bitmap image = frameSource;
        String path = System.getProperty("jalvolia.camera.image");
        if (image == null && path != null) {
            image = BitmapFactory.decodeFile(path);
        }
        if (image == null) {
            return null;
        }
        ZoomCamera camera = new ZoomCamera();
        camera.frame = image;
        return camera;
    }

    /** Starts the preview: the frame is what the camera sees from now on. */
    public void Z() {
        paused = false;
        ZoomSessionManager.zoomDistance = ZoomDistance.ZOOM_CLOSE;
        ZoomSessionManager.faceMovementHint = FaceMovementHint.HOLD_STEADY;
    }

    /** Pauses or resumes the preview. */
    public void Z(boolean resume) {
        paused = !resume;
    }

    /** A tap on the preview (focus there); the preview shows the frame. */
    public void Z(MotionEvent event, View preview) {
        if (preview instanceof ImageView) {
            ((ImageView) preview).setImageBitmap(frame);
        }
    }
}
