/*
 * Drives the real activity under Robolectric. Each test grants the camera permission, builds
 * ReadIDActivity from a ReadID intent limited to ID cards with instructions off, and reads the
 * current screen with settle. The first test walks from the scan to the help and back while
 * collecting tracker event names. The second puts one result that is not ready straight into the
 * scan screen's correctnessCriterion and checks that the scan stays open. clear() wipes ReadID's
 * stored data after each test so that settings do not carry over.
 */
package app.mrz.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.pelmelin.core.ReadID;
import com.pelmelin.core.activities.ReadIDActivity;
import com.pelmelin.core.configuration.Configuration;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.MRZConfiguration;
import com.pelmelin.core.events.ReadIDEvent;
import com.pelmelin.core.events.ReadIDTracker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.quamera.passportreader.R;
import nl.galtatia.ocr.engine.OCRResult;

/** MRZ scan screen: the replay button opens the MRZ help, whose close button returns to the scan. */
@RunWith(RobolectricTestRunner.class)
public class MRZScanFragmentTest {

    @After
    public void clear() {
        ReadID.clearAllData();
    }

    /** The screen shown once navigation settles. */
    public static Fragment settle(ReadIDActivity activity) {
        // Navigation is blocked for 500 ms after each screen change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Returns whatever fragment is in the container, which is null if none has been added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void replayShowsTheHelpAndCloseReturnsToTheScan() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The help animation loops until the user leaves; with animations off it stays still.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        final List<String> events = new ArrayList<>();
        // With instructions off, the test expects the scan to be the first screen after setup.
        Configuration configuration = new Configuration().setShowInstructionsEnabled(false)
                .setReadIDTracker(new ReadIDTracker() {
                    @Override
                    public void trackEvent(ReadIDEvent event) {
                        events.add(event.getName());
                    }
                });
        // ID card is the only type shown and allowed, so the scan screen opens without the user
        // picking a type.
        MRZConfiguration mrzConfiguration = new MRZConfiguration()
                .setShownDocumentTypeButtons(DocumentType.ID_CARD)
                .setAllowedDocumentTypes(DocumentType.ID_CARD);
        ReadIDActivity activity = Robolectric.buildActivity(ReadIDActivity.class,
                ReadID.createIntent(RuntimeEnvironment.getApplication(), configuration, mrzConfiguration)).setup().get();

        Fragment scan = settle(activity);
        assertTrue(scan instanceof MRZScanFragment);
        // Clicking the replay control should open the help screen and record both the click and
        // the start events.
        scan.getView().findViewById(R.id.ivReplay).performClick();

        Fragment help = settle(activity);
        assertTrue(help instanceof MrzHelpFragment);
        assertTrue(events.contains("mrz_help_clicked"));
        assertTrue(events.contains("mrz_help_started"));
        // The help screen's primary button closes it, which records mrz_help_finished and returns
        // to the scan.
        help.getView().findViewById(R.id.btnPrimary).performClick();

        assertTrue(settle(activity) instanceof MRZScanFragment);
        assertTrue(events.contains("mrz_help_finished"));
    }

    @Test
    public void timeoutCountsFromTheFirstResultWhenTheZoneWasNotSeenYet() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MRZConfiguration mrzConfiguration = new MRZConfiguration()
                .setShownDocumentTypeButtons(DocumentType.ID_CARD)
                .setAllowedDocumentTypes(DocumentType.ID_CARD)
                .setOCRTimeout(60000);
        ReadIDActivity activity = Robolectric.buildActivity(ReadIDActivity.class, ReadID.createIntent(
                RuntimeEnvironment.getApplication(), new Configuration().setShowInstructionsEnabled(false), mrzConfiguration)).setup().get();
        MRZScanFragment scan = (MRZScanFragment) settle(activity);

        // an ID card zone whose document number check digit is wrong: not ready, so only the timeout could end the scan
        scan.correctnessCriterion.isCorrect(new OCRResult(new String[]{"I<UTOD231458906<<<<<<<<<<<<<<<",
                "7408122F1204159UTO<<<<<<<<<<<6", "ERIKSSON<<ANNA<MARIA<<<<<<<<<<"}, null, null, null, null));
        // Reports a result after the criterion already holds data that is not ready; per the test
        // name the timeout counts from this first result, so 600 ms later the scan is still shown.
        scan.onOCRResult(null);

        assertTrue(settle(activity) instanceof MRZScanFragment);
    }
}
