/*
 * Drives ReadIDActivity under Robolectric with an intent from ReadID.createIntent, whose tracker
 * appends each event name to the events list. The tests cover the first fragment and a finished
 * result, a task replaced while the screen is stopped, the background timeout read from saved
 * state, and a document choice that leads through the instructions to the scan screen.
 * ReadID.clearAllData after each test resets the static data that ReadID and ReadIDData share, so
 * one test's result, errors or configuration cannot leak into the next.
 */
package com.pelmelin.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.pelmelin.core.ReadID;
import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.Configuration;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.MRZConfiguration;
import com.pelmelin.core.events.ReadIDEvent;
import com.pelmelin.core.events.ReadIDTracker;
import com.pelmelin.core.fragments.Finish;
import com.pelmelin.core.results.ErrorCode;
import com.pelmelin.mrz.results.MRZResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.mrz.fragments.DocumentSelectionFragment;
import app.mrz.fragments.MRZScanFragment;
import eu.quamera.passportreader.R;

/** ReadID facade and ReadIDActivity: first screen, document selection, results and errors back. */
@RunWith(RobolectricTestRunner.class)
public class ReadIDActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the tracker in call order; the selection test compares positions in this list to
     * check the order of events.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void clear() {
        ReadID.clearAllData();
    }

    private Intent createIntent() {
        Configuration configuration = new Configuration().setReadIDTracker(new ReadIDTracker() {
            @Override
            public void trackEvent(ReadIDEvent event) {
                // An event that carries a document type is stored as name:type, for example
                // document_selection_clicked:id_card, and any other event as its bare name.
                events.add(event.getName() + (event.getAttribute(ReadIDEvent.KEY_DOCUMENT_TYPE) != null
                        ? ":" + event.getAttribute(ReadIDEvent.KEY_DOCUMENT_TYPE) : ""));
            }
        });
        // The default shows the passport and ID card buttons.
        return ReadID.createIntent(context, configuration, new MRZConfiguration());
    }

    private static Fragment shownFragment(ReadIDActivity activity) {
        // Idling the main looper first lets pending fragment transactions commit, so the lookup
        // sees the fragment now on screen and not the previous one.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void firstScreenIsDocumentSelectionAndFinishReturnsTheResult() {
        ReadIDActivity activity = Robolectric.buildActivity(ReadIDActivity.class, createIntent()).setup().get();

        assertTrue(shownFragment(activity) instanceof DocumentSelectionFragment);
        assertTrue(events.contains("mrz_process_started"));

        // An all-null MRZResult is enough here, because the test only checks that this same object
        // comes back through ReadID.getResult.
        MRZResult result = new MRZResult(null, null, null, null, null, null, null);
        ReadIDData.setResult(result);
        // Returning to Finish ends the activity with RESULT_OK and hands back the result stored
        // just before, with no errors recorded.
        activity.backTo(Finish.class);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertSame(result, ReadID.getResult(MRZResult.class, null));
        assertTrue(ReadID.getErrors().isEmpty());
    }

    @Test
    public void replacedTaskEndsWithSessionExpired() {
        ActivityController<ReadIDActivity> controller = Robolectric.buildActivity(ReadIDActivity.class, createIntent()).setup();
        // pause and then stop put the screen in the background before the host acts.
        controller.pause().stop();

        // The host starts a new task while this screen is in the background.
        createIntent();
        // On restart the activity finds that createIntent has started a new task since it was
        // created, and it ends with RESULT_CANCELED and SESSION_EXPIRED, but without a CANCELED
        // error.
        controller.restart();

        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        assertTrue(ReadID.getErrors().containsKey(ErrorCode.SESSION_EXPIRED));
        assertFalse(ReadID.getErrors().containsKey(ErrorCode.CANCELED));
    }

    @Test
    public void backgroundTimeoutEndsTheSession() {
        Intent intent = createIntent();
        // The timeout is 1000 ms and the saved state says the screen left 2000 ms ago, so 2000 >
        // 1000 and the session must end as soon as the activity starts.
        ReadIDData.getConfiguration().setBackgroundTimeout(1000);
        // The screen comes back from the background two seconds after it went there.
        Bundle savedState = new Bundle();
        // The saved task id is the current one, so the saved state belongs to the live task.
        savedState.putString(BaseActivity.KEY_TASK_ID, ReadIDData.getTaskId());
        savedState.putLong(BaseActivity.KEY_WENT_TO_BACKGROUND, System.currentTimeMillis() - 2000);

        // The activity is only created and started, not resumed, so the timeout must already apply
        // by onStart; afterwards the configuration has been cleared to null.
        ReadIDActivity activity = Robolectric.buildActivity(ReadIDActivity.class, intent).create(savedState).start().get();

        assertTrue(activity.isFinishing());
        assertTrue(ReadID.getErrors().containsKey(ErrorCode.BACKGROUND_TIMEOUT));
        assertEquals(null, ReadIDData.getConfiguration());
    }

    @Test
    public void selectingADocumentStoresItsTypeAndChainsInstructionsToTheScan() {
        ReadIDActivity activity = Robolectric.buildActivity(ReadIDActivity.class, createIntent()).setup().get();
        Fragment selection = shownFragment(activity);
        // Navigation is blocked for 500 ms after the first screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // The click comes after 600 ms of looper time, past the 500 ms block, so it is not
        // ignored.
        selection.getView().findViewById(R.id.btnIdCard).performClick();

        assertEquals(InternalDocumentType.ID_CARD, ReadIDData.getInternalDocumentType());
        // The instructions play their replays (at once here) and hand on to the scan screen.
        assertTrue(shownFragment(activity) instanceof MRZScanFragment);
        // The click is recorded before the instruction animation starts, and the animation
        // finishes before the MRZ scan starts.
        assertTrue(events.indexOf("document_selection_clicked:id_card") < events.indexOf("mrz_animation_started"));
        assertTrue(events.indexOf("mrz_animation_finished") < events.indexOf("mrz_started"));
    }
}
