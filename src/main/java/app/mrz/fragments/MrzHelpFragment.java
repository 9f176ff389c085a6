/*
 * Help screen for document scanning that plays an instruction animation and repeats it, since each
 * completion starts the view again. The close button records success and goes back to the scan
 * fragment, which is also the back target. Each tracking hook sends its own help event before the
 * parent's tracking runs, and a finish event carries its outcome as a string.
 */
package app.mrz.fragments;

import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.pelmelin.core.animations.InstructionView;
import com.pelmelin.core.events.MRZHelpFinished;
import com.pelmelin.core.events.MRZHelpStarted;
import com.pelmelin.core.fragments.BaseAnimationFragment;
import com.pelmelin.core.interfaces.AnimationTopic;
import com.pelmelin.mrz.components.MRZAnimationTopic;

import eu.quamera.passportreader.R;

public class MrzHelpFragment extends BaseAnimationFragment {

    @Override
    public void initViews(View view, int screenWidth) {
        super.initViews(view, screenWidth);
        //set text
        Button primaryButton = view.findViewById(R.id.btnPrimary);
        primaryButton.setText(R.string.readid_close);
        // close the help and return to the scan screen
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Success is recorded before navigating away.
                trackFragmentSucceededEvent();
                MrzHelpFragment.this.backTo(MRZScanFragment.class);
            }
        });
    }

    @Override
    public AnimationTopic getAnimationTopic() {
        return MRZAnimationTopic.getInstance();
    }

    @Override
    public Class<? extends Fragment> getBackFragmentClass() {
        return MRZScanFragment.class;
    }

    @Override
    public void onCompletion(InstructionView instructionView) {
        // Starting again on each completion repeats the animation until the screen is closed.
        instructionView.start();
    }

    @Override
    public void trackFragmentCanceledEvent() {
        // One finish event type covers all outcomes; the string tells canceled, paused and
        // succeeded apart.
        trackEvent(new MRZHelpFinished("canceled"));
        super.trackFragmentCanceledEvent();
    }

    @Override
    public void trackFragmentPausedEvent() {
        trackEvent(new MRZHelpFinished("paused"));
        super.trackFragmentPausedEvent();
    }

    @Override
    public void trackFragmentStartedEvent() {
        trackEvent(new MRZHelpStarted());
        super.trackFragmentStartedEvent();
    }

    @Override
    public void trackFragmentSucceededEvent() {
        trackEvent(new MRZHelpFinished("succeeded"));
        super.trackFragmentSucceededEvent();
    }

    @Override
    public String getScreenName() {
        return "mrz_help";
    }
}
