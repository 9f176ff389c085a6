/*
 * Plays the MRZ instruction animation before scanning, using the singleton MRZAnimationTopic as
 * its content. Each tracking hook first emits an MRZ-animation analytics event and then defers to
 * the base class. Succeeded events are split by whether the animation finished on its own ("auto")
 * or through the button ("button").
 */
package app.mrz.fragments;

import androidx.annotation.NonNull;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.MRZConfiguration;
import com.pelmelin.core.events.MRZAnimationFinished;
import com.pelmelin.core.events.MRZAnimationStarted;
import com.pelmelin.core.events.MRZProcessFinished;
import com.pelmelin.core.fragments.BaseAnimationFragment;
import com.pelmelin.core.interfaces.AnimationTopic;
import com.pelmelin.mrz.components.MRZAnimationTopic;

public class MrzAnimationFragment extends BaseAnimationFragment {

    @Override
    public AnimationTopic getAnimationTopic() {
        return MRZAnimationTopic.getInstance();
    }

    @Override
    public void trackFragmentAutoSucceededEvent() {
        trackEvent(new MRZAnimationFinished("succeeded", "auto"));

        super.trackFragmentAutoSucceededEvent();
    }

    @Override
    public void trackFragmentButtonSucceededEvent() {
        trackEvent(new MRZAnimationFinished("succeeded", "button"));

        super.trackFragmentButtonSucceededEvent();
    }

    /**
     * MRZProcessFinished is emitted only when a configuration exists and lists at most one
     * document type button. For example, [PASSPORT] (size 1) emits it, while [PASSPORT, ID_CARD]
     * (size 2) or a null configuration does not.
     */
    @Override
    public void trackFragmentCanceledEvent() {
        trackEvent(new MRZAnimationFinished("canceled"));

        MRZConfiguration mrzConfiguration = ReadIDData.getMRZConfiguration();
        if (mrzConfiguration != null && mrzConfiguration.getShownDocumentTypeButtons().size() <= 1) {
            trackEvent(new MRZProcessFinished());
        }

        super.trackFragmentCanceledEvent();
    }

    @Override
    public void trackFragmentPausedEvent() {
        trackEvent(new MRZAnimationFinished("paused"));

        super.trackFragmentPausedEvent();
    }

    @Override
    public void trackFragmentStartedEvent() {
        trackEvent(new MRZAnimationStarted());

        super.trackFragmentStartedEvent();
    }

    @NonNull
    @Override
    public String getScreenName() {
        return "mrz_animation";
    }

}
