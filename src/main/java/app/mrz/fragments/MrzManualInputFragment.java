/*
 * Manual entry screen for document data that, once entry is confirmed, stores a result and picks
 * the next screen from configuration. Back goes to the scan fragment. Next is the result screen
 * unless the result mode is NONE; in that case the MRZ process is tracked as finished, and the
 * flow moves to the NFC fragment when NFC is configured, otherwise to Finish. Tracking hooks send
 * manual input events, with their outcome, before the parent's.
 */
package app.mrz.fragments;

import androidx.fragment.app.Fragment;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.MRZResultMode;
import com.pelmelin.core.events.MRZManualInputFinished;
import com.pelmelin.core.events.MRZManualInputStarted;
import com.pelmelin.core.events.MRZProcessFinished;
import com.pelmelin.core.fragments.BaseManualInputFragment;
import com.pelmelin.core.fragments.Finish;
import com.pelmelin.core.utils.ChipUtils;
import com.pelmelin.core.utils.LogUtils;
import com.pelmelin.core.utils.ReflectionUtils;
import com.pelmelin.mrz.results.MRZResult;

public class MrzManualInputFragment extends BaseManualInputFragment {

	@Override
	public Class<? extends Fragment> getBackFragmentClass() {
		return MRZScanFragment.class;
	}

	@Override
	public Class<? extends Fragment> getNextFragmentClass() {
		// Without MRZ configuration there is no next screen: the error is logged and null is
		// returned.
		if (mrzConfiguration == null) {
			LogUtils.e("mrz_manual_input", "getNextFragmentClass: mrzConfiguration == null");
			return null;
		} else if (mrzConfiguration.getMRZResultMode() == MRZResultMode.NONE) {
			// This event is sent only on the branch that skips the result screen.
			trackEvent(new MRZProcessFinished());
			if (nfcConfiguration != null) {
				// The NFC fragment class is looked up through ReflectionUtils and is used only
				// when an NFC configuration exists.
				return ReflectionUtils.getFragmentClass(ReflectionUtils.NFCFragment.NFC);
			} else {
				return Finish.class;
			}
		} else {
			return MrzResultFragment.class;
		}
	}

	@Override
	public void storeMRZData() {
		super.storeMRZData();
		// Runs after the parent's storeMRZData. The result is built from the session, NFC access
		// key and document info, with its three null arguments left empty, plus the chip support
		// worked out for that document.
		ReadIDData.setResult(new MRZResult(ReadIDData.getReadIDSession(), null, null, null, ReadIDData.getNFCAccessKey(), ReadIDData.getDocumentInfo(), ChipUtils.getNFCChipSupport(getContext(), ReadIDData.getDocumentInfo())));
	}

	//tracking
	@Override
	public void trackFragmentButtonSucceededEvent() {
		trackEvent(new MRZManualInputFinished("succeeded"));
		super.trackFragmentButtonSucceededEvent();
	}

	@Override
	public void trackFragmentCanceledEvent() {
		trackEvent(new MRZManualInputFinished("canceled"));
		super.trackFragmentCanceledEvent();
	}

	@Override
	public void trackFragmentPausedEvent() {
		trackEvent(new MRZManualInputFinished("paused"));
		super.trackFragmentPausedEvent();
	}

	@Override
	public void trackFragmentStartedEvent() {
		trackEvent(new MRZManualInputStarted());
		super.trackFragmentStartedEvent();
	}

	@Override
	public String getScreenName() {
		return "mrz_manual_input";
	}
}
