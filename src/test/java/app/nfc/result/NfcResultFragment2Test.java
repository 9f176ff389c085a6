/*
 * Tests the NFC result screen and two of its static helpers. showResult builds ReadIDActivity with
 * result mode ALL, the security result shown and an ICAO key. It stores the session and an
 * NFCResult in ReadIDData, then navigates to NfcResultFragment2, idling 600 ms before and after.
 * The tests cover the tabs, share button, page count and shown text; the verification summary for
 * a session with only passive checks; driving category formatting; and the no-information message
 * with masking on.
 */
package app.nfc.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelmelin.core.ReadID;
import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.activities.ReadIDActivity;
import com.pelmelin.core.configuration.Configuration;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.NFCConfiguration;
import com.pelmelin.core.configuration.NFCResultMode;
import com.pelmelin.core.results.ICAONFCAccessKey;
import com.pelmelin.nfc.results.NFCResult;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.quamera.passportreader.R;
import nl.galtatia.mrtd.model.CategoryInfo;
import nl.galtatia.mrtd.model.ICAODocumentContentBuilder;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VerificationStatus;
import nl.galtatia.mrtd.model.VerificationStatus.Verdict;

/** NFC result: the data tab shows what the chip held, the security tab and share button as configured. */
@RunWith(RobolectricTestRunner.class)
public class NfcResultFragment2Test {

    @After
    public void clear() {
        ReadID.clearAllData();
    }

    /**
     * An exact text match, unlike a contains check, so a field must be shown as its own text.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    /** Opens the NFC result screen for the session, as the read screen does after a read. */
    private static View showResult(Configuration configuration, ReadIDSession session) {
        NFCConfiguration nfcConfiguration = new NFCConfiguration()
                .setNFCResultMode(NFCResultMode.ALL)
                .setShowSecurityResultEnabled(true)
                .setNFCAccessKey(new ICAONFCAccessKey("L898902C3", "740812", "120415", DocumentType.PASSPORT));
        ReadIDActivity activity = Robolectric.buildActivity(ReadIDActivity.class, ReadID.createIntent(
                RuntimeEnvironment.getApplication(), configuration, null, nfcConfiguration)).setup().get();

        // The session and result are stored after the activity is built but before navigating, so
        // the screen finds them when it is created.
        ReadIDData.setReadIDSession(session);
        ReadIDData.setResult(new NFCResult(session, null, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.nextTo(NfcResultFragment2.class, null, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        Fragment result = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(result instanceof NfcResultFragment2);
        return result.getView();
    }

    @Test
    public void dataTabSecurityTabAndShareButton() {
        // The share button follows this default preference. commit writes it at once, before the
        // screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("boolean_setting_share_button_enabled", true).commit();
        ReadIDSession session = new ReadIDSession();
        session.setDocumentContent(new ICAODocumentContentBuilder()
                .withDocumentCode("P")
                .withDocumentNumber("L898902C3")
                .withIssuingCountry("UTO")
                .withPrimaryIdentifier("ERIKSSON")
                .withSecondaryIdentifier("ANNA MARIA")
                .build());
        View view = showResult(new Configuration(), session);
        assertEquals(View.VISIBLE, view.findViewById(R.id.tabLayout).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btnShare).getVisibility());
        // Two pages, a data tab and a security tab, because the security result is enabled.
        assertEquals(2, ((ViewPager) view.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(showsText(view, "L898902C3"));
        assertTrue(showsText(view, "ERIKSSON"));
    }

    @Test
    public void passiveChecksPassWhenTheChipChecksWereNotRun() {
        // CS, DS and HT succeed, EACCA is present but not checked, and AA is not present.
        // Verification must still pass.
        VerificationStatus status = new VerificationStatus();
        status.setCS(Verdict.PRESENT_SUCCEEDED, null, null);
        status.setDS(Verdict.PRESENT_SUCCEEDED, null);
        status.setHT(Verdict.PRESENT_SUCCEEDED, null, null);
        status.setEACCA(Verdict.PRESENT_NOT_CHECKED, null, null);
        status.setAA(Verdict.NOT_PRESENT, null, null);
        NFCSession nfcSession = new NFCSession();
        nfcSession.setVerificationStatus(status);
        ReadIDSession session = new ReadIDSession();
        session.setNFCSession(nfcSession);

        // Returns a pair of the pass flag and the message shown to the user.
        Pair<Boolean, String> result = NfcResultFragment2.getVerificationResult(RuntimeEnvironment.getApplication(), session);
        assertTrue(result.first);
        assertEquals("Verification passed", result.second);
    }

    @Test
    public void drivingCategoryWithoutCodeIsLeftOut() {
        // The first category has a null code and is dropped. Only "B" remains, with no separator.
        assertEquals("B", NfcResultFragment2.formatDrivingCategories(Arrays.asList(
                new CategoryInfo(null, "20100101", null, "", "20300101", null, ""),
                new CategoryInfo("B", "20100101", null, "", "20300101", null, ""))));
    }

    @Test
    public void maskingLeavesTheNoInformationMessageReadable() {
        // An empty session has no document content, so the no-information message is shown;
        // masking must not hide it.
        View view = showResult(new Configuration().setMaskPersonalDataEnabled(true), new ReadIDSession());
        assertTrue(showsText(view, "No information about this document is available."));
    }
}
