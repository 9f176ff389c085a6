package nl.galtatia.ocr.cameramanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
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

/** Camera frames reach the OCR side (job O2) through CameraManager on Robolectric's camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CameraManagerTest {
    @Test
    public void previewFramesReachTheCallback() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);

        final List<byte[]> frames = new ArrayList<>();
        final int[] size = new int[2];
        TextureView preview = new TextureView(activity);
        preview.setSurfaceTexture(new SurfaceTexture(0));
        CameraManager cameraManager = new CameraManager(activity, preview, new TextureView(activity),
                new TextureView(activity), CameraManager.ScaleMode.ASPECT_FIT, false, new CameraManager.Callback() {
                    @Override
                    public void onPreviewFrame(byte[] data, int width, int height, int rotation) {
                        frames.add(data);
                        size[0] = width;
                        size[1] = height;
                    }

                    @Override
                    public void onError(CameraManager.Error error) {
                        throw new AssertionError(error.name());
                    }
                }, false, 0);
        cameraManager.start();
        assertTrue(cameraManager.isRunning());

        byte[] frame = new byte[cameraManager.getPreviewWidth() * cameraManager.getPreviewHeight() * 3 / 2];
        frame[0] = 42;
        Field cameraField = CameraManager.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        shadowOf((Camera) cameraField.get(cameraManager)).invokePreviewCallback(frame);
        assertEquals(1, frames.size());
        assertArrayEquals(frame, frames.get(0));
        assertEquals(cameraManager.getPreviewWidth(), size[0]);
        assertEquals(cameraManager.getPreviewHeight(), size[1]);

        cameraManager.stop();
        assertTrue(!cameraManager.isRunning());
    }
}
