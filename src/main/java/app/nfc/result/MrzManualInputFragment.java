/*
 * Manual MRZ entry screen reached from the carousel fragment. It reuses the base manual-input
 * layout and turns the primary button into an OK action that stores the typed data, tracks success
 * and returns to the carousel. Each tracking override sends its own start or finish event before
 * the base tracking call.
 */
package app.nfc.result;

import android.view.View;
import android.widget.Button;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.pelmelin.core.events.NFCManualInputFinished;
import com.pelmelin.core.events.NFCManualInputStarted;
import com.pelmelin.core.fragments.BaseManualInputFragment;

import eu.quamera.passportreader.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MrzManualInputFragment extends BaseManualInputFragment {
	@NonNull
	@Override
	public String getScreenName() {
		return "nfc_manual_input";
	}

	@NonNull
	@Override
	public Class<? extends Fragment> getBackFragmentClass() {
		return CarouselPageFragment.class;
	}

	@Nullable
	@Override
	public Class<? extends Fragment> getNextFragmentClass() {
		// There is no forward destination: this screen is left only by returning to the carousel,
		// either through OK or through back.
		return null;
	}

	@Override
	public void initViews(@NonNull View view, @StringRes int titleId) {
		// The base setup runs first, so the button text and click listener set below are applied
		// after it and take precedence over any it set.
		super.initViews(view, titleId);

		Button next = view.findViewById(R.id.btnPrimary);
		next.setText(R.string.readid_ok);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The entered data is stored before tracking and navigation, so it is saved before
				// this screen is left.
				storeMRZData();

				trackFragmentSucceededEvent();

				backTo(CarouselPageFragment.class);
			}
		});
	}

	@Override
	public void trackFragmentButtonSucceededEvent() {
		// The specific event is sent before the base event, so it always comes first in the
		// tracking order.
		trackEvent(new NFCManualInputFinished("succeeded"));

		super.trackFragmentButtonSucceededEvent();
	}

	@Override
	public void trackFragmentCanceledEvent() {
		trackEvent(new NFCManualInputFinished("canceled"));

		super.trackFragmentCanceledEvent();
	}

	@Override
	public void trackFragmentPausedEvent() {
		trackEvent(new NFCManualInputFinished("paused"));

		super.trackFragmentPausedEvent();
	}

	@Override
	public void trackFragmentStartedEvent() {
		trackEvent(new NFCManualInputStarted());

		super.trackFragmentStartedEvent();
	}
}
