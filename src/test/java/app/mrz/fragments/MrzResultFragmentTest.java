/*
 * Checks the MRZ result screen under Robolectric. An MRZ result is built from two passport MRZ
 * lines and a blank bitmap, stored in ReadIDData, and the activity is sent to MrzResultFragment.
 * Recursive helpers search the view tree for shown text and for the view that carries the image's
 * transition name. The test opens the image full screen, closes it, then taps next and expects the
 * activity to finish with RESULT_OK.
 */
package app.mrz.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmelin.core.ReadID;
import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.activities.ReadIDActivity;
import com.pelmelin.core.configuration.Configuration;
import com.pelmelin.core.configuration.MRZConfiguration;
import com.pelmelin.core.fragments.ImageFragment;
import com.pelmelin.mrz.results.MRZResult;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.quamera.passportreader.R;
import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.AllDataFactory;
import nl.galtatia.ocr.engine.mrz.MRZData;

/** MRZ result screen: the scanned MRZ's fields and image (full screen on tap) are shown and next ends the MRZ step. */
@RunWith(RobolectricTestRunner.class)
public class MrzResultFragmentTest {

    @After
    public void clear() {
        ReadID.clearAllData();
    }

    /**
     * Depth-first search that returns true if this view or any descendant is a TextView whose text
     * contains the string. The match is a substring, so a value inside a longer label still
     * counts.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth-first search that returns the first view, in pre-order, whose transition name equals
     * name, or null if none does. Calling equals on name keeps views with no transition name from
     * causing a null dereference.
     */
    private static View withTransitionName(View view, String name) {
        if (name.equals(view.getTransitionName())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTransitionName(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Fragment settle(ReadIDActivity activity) {
        // Runs 600 ms of simulated main-looper time so posted work and fragment transitions
        // finish. After that, the container holds the screen the test expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void showsTheScannedFieldsAndImageAndNextFinishes() {
        ReadIDActivity activity = Robolectric.buildActivity(ReadIDActivity.class, ReadID.createIntent(
                RuntimeEnvironment.getApplication(), new Configuration(), new MRZConfiguration().setShowMRZImageEnabled(true))).setup().get();
        // These are the two 44-character passport MRZ lines. The document number L898902C3 and the
        // surname ERIKSSON are asserted later.
        MRZData mrzData = new AllDataFactory().create(new OCRResult(new String[]{
                "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<",
                "L898902C36UTO7408122F1204159ZE184226B<<<<<10"}, null, null, null, null));
        // A blank 400 by 60 bitmap is enough to fill the image view; its pixels are never checked.
        Bitmap mrzImage = Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888);
        // The result is stored before navigating so the result screen finds it when it is created.
        ReadIDData.setResult(new MRZResult(null, mrzData, mrzImage, null, null, null, null));
        // Lets the activity's first screen settle before nextTo replaces it.
        settle(activity);
        activity.nextTo(MrzResultFragment.class, null, false);

        Fragment result = settle(activity);
        assertTrue(result instanceof MrzResultFragment);
        assertTrue(showsText(result.getView(), "L898902C3"));
        assertTrue(showsText(result.getView(), "ERIKSSON"));

        // The MRZ image opens full screen and a tap closes it again.
        withTransitionName(result.getView(), "transition_name_mrz_image").performClick();
        // Tapping the image must open it full screen as an ImageFragment.
        Fragment image = settle(activity);
        assertTrue(image instanceof ImageFragment);
        // A tap on the full-screen image closes it and brings back the result fragment.
        image.getView().findViewById(R.id.tivImage).performClick();
        result = settle(activity);
        assertTrue(result instanceof MrzResultFragment);

        // btnPrimary is the next button, which ends the MRZ step.
        result.getView().findViewById(R.id.btnPrimary).performClick();
        settle(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
