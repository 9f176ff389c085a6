/*
 * Exercises MRZOCRView under Robolectric along three paths. It reads the view's styled attributes
 * back through its getters. It starts the camera on a shadowed back camera, feeds one preview
 * buffer and polls private fields until the OCR loop reports a frame size. It also runs an
 * OcrResultTask by hand on the view's inner OcrLoop to check that an accepted MRZ reaches both the
 * ReadIDSession and the listener. The camera test reaches private state by reflection, so it
 * depends on the field names cameraManager, camera, lastOCRFrameWidth and lastOCRFrameHeight. Each
 * test builds its own Activity and view and shares no state with the others.
 */
package nl.galtatia.ocr.mrzocrview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import app.ocr.session.OcrResultTask;
import app.ocr.session.SessionLogger;
import eu.quamera.passportreader.R;
import nl.galtatia.mrtd.model.MRZType;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.ocr.cameramanager.CameraManager;
import nl.galtatia.ocr.engine.OCREngine;
import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.AllDataFactory;
import nl.galtatia.ocr.engine.mrz.MRZData;

/** MRZOCRView: its layout attributes, camera frames to the OCR loop, an accepted result handed on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MRZOCRViewTest {
    @Test
    public void layoutAttributesAreRead() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Values are given as the strings a layout XML would carry, so the view has to parse enum
        // names, a hex colour, booleans and an integer itself.
        AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.diligence, "high")
                .addAttribute(R.attr.scaleMode, "aspectFill")
                .addAttribute(R.attr.showBoxes, "true")
                .addAttribute(R.attr.boxColor, "#ff00ff00")
                .addAttribute(R.attr.defaultCorrectnessCriterionUsed, "false")
                .addAttribute(R.attr.rotation, "90")
                .addAttribute(R.attr.useFrontCamera, "true")
                .build();
        // The two-argument constructor is the one layout inflation uses, which is where the
        // attributes get read.
        MRZOCRView view = new MRZOCRView(activity, attributes);
        assertEquals(OCREngine.Diligence.HIGH, view.getDiligence());
        assertEquals(CameraManager.ScaleMode.ASPECT_FILL, view.getScaleMode());
        assertTrue(view.isShowBoxesEnabled());
        // "#ff00ff00" parses to the int 0xff00ff00, opaque green, which is negative as a Java int.
        assertEquals(0xff00ff00, view.getBoxColor());
        // With defaultCorrectnessCriterionUsed set to false, no criterion is expected, so the
        // getter gives null.
        assertNull(view.getCorrectnessCriterion());
        assertEquals(90, view.getOCRRotation());
    }

    @Test
    public void cameraFramesReachTheOcrLoop() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Registers camera id 0 in ShadowCamera as back-facing with a sensor orientation of 90, so
        // that opening a camera finds it.
        ShadowCamera.addCameraInfo(0, info);
        MRZOCRView view = new MRZOCRView(activity);
        ((TextureView) view.getChildAt(0)).setSurfaceTexture(new SurfaceTexture(0));
        assertTrue(view.start());
        assertTrue(view.isStarted());

        // a preview frame from the camera goes through CameraManager to the view's OCR loop, which
        // builds an OCREngine for the frame's size and runs it (on the GridScript stand-in)
        Camera camera = (Camera) field(field(view, "cameraManager"), "camera");
        // At 12 bits per pixel, the size of a YUV 4:2:0 preview frame such as NV21; for example,
        // 640 by 480 gives 460800 bytes.
        byte[] frame = new byte[view.getPreviewWidth() * view.getPreviewHeight() * 3 / 2];
        // Hands the buffer to the preview callback that the camera manager registered on this
        // camera.
        shadowOf(camera).invokePreviewCallback(frame);
        // The OCR loop runs off the test thread, so this polls up to 100 times with 50 ms sleeps,
        // about 5 seconds, and stops as soon as a width has been recorded.
        for (int i = 0; i < 100 && (int) field(view, "lastOCRFrameWidth") == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(view.getPreviewWidth(), field(view, "lastOCRFrameWidth"));
        assertEquals(view.getPreviewHeight(), field(view, "lastOCRFrameHeight"));
        // the buffer went back to the camera for the next frame
        assertTrue(shadowOf(camera).getAddedCallbackBuffers().contains(frame));

        view.stop();
        assertTrue(!view.isStarted());
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException here.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void anAcceptedResultGoesToTheSessionAndTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MRZOCRView view = new MRZOCRView(activity);
        ReadIDSession session = new ReadIDSession();
        view.setReadIDSession(session);
        final List<OCRResult> results = new ArrayList<>();
        view.setListener(new MRZOCRView.OCRListener() {
            @Override
            public void onCameraError(CameraManager.Error err) {
            }

            @Override
            public void onOCRResult(OCRResult result) {
                results.add(result);
            }

            @Override
            public void mrzVisible(boolean visible) {
            }
        });

        // Two 44-character TD3 lines; the remaining constructor arguments are null and the bitmap
        // is a small 8 by 6 image.
        OCRResult result = new OCRResult(new String[]{"P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<",
                "L898902C36UTO7408122F1204159ZE184226B<<<<<10"}, null, null, null,
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        // The MRZData parsed from the same lines gives the string that the session is expected to
        // store as its MRZ.
        MRZData data = new AllDataFactory().create(result);
        // OcrLoop is an inner class, hence view.new, and its SessionLogger is bound to the same
        // session the view holds.
        MRZOCRView.OcrLoop loop = view.new OcrLoop(new SessionLogger(activity, session));
        // Calling run directly executes the task on the test thread, so its effects are visible to
        // the assertions that follow without any waiting.
        new OcrResultTask(loop, Bitmap.createBitmap(44, 4, Bitmap.Config.ARGB_8888), MRZType.TD3,
                data.toString(), result, data).run();

        assertEquals(data.toString(), session.getOCRSession().getMRZ());
        assertEquals(MRZType.TD3, session.getOCRSession().getMRZType());
        assertNotNull(session.getOCRSession().getMRZImage());
        assertNotNull(session.getVIZSession().getFrontImage());
        // The document number is the first nine characters of the second line.
        assertEquals("L898902C3", session.getConsolidatedIdentityData().getDocumentNumber().getValue());
        assertEquals(1, results.size());
        // assertSame requires the listener to receive this exact OCRResult instance, not a copy.
        assertSame(result, results.get(0));
    }
}
