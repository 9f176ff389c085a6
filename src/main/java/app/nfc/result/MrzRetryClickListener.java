/*
 * Dialog button handler for retrying a read: it clears the interrupted and chip-read flags, then
 * opens manual MRZ entry when that is enabled, or else wipes stored data and returns to the MRZ
 * scan screen.
 */
package app.nfc.result;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.utils.ReflectionUtils;

public class MrzRetryClickListener implements DialogInterface.OnClickListener {
	@NonNull
	public final CarouselPageFragment owner;

	public MrzRetryClickListener(@NonNull CarouselPageFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		owner.setInterrupted(false);
		ReadIDData.setChipRead(false);

		// Only the scan path clears stored data; a null MRZ configuration also takes the scan
		// path.
		if (owner.mrzConfiguration != null && owner.mrzConfiguration.isManualInputEnabled()) {
			owner.nextTo(MrzManualInputFragment.class, owner.getNextFragmentArguments(), true);
		} else {
			ReadIDData.clearAllData(false);
			//noinspection DataFlowIssue
			owner.backTo(ReflectionUtils.getFragmentClass(ReflectionUtils.MRZFragment.MRZ));
		}
	}
}
