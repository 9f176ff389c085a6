/*
 * Dialog button handler that abandons the current read: it marks the owner interrupted, resets the
 * chip-read flag, clears stored data and returns to the document-selection screen, whose class is
 * resolved at runtime.
 */
package app.nfc.result;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.utils.ReflectionUtils;

public class DocumentSelectionClickListener implements DialogInterface.OnClickListener {
	@NonNull
	public final CarouselPageFragment owner;

	public DocumentSelectionClickListener(@NonNull CarouselPageFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		owner.setInterrupted(true);
		ReadIDData.setChipRead(false);
		ReadIDData.clearAllData(false);

		//noinspection DataFlowIssue
		owner.backTo(ReflectionUtils.getFragmentClass(ReflectionUtils.MRZFragment.DOCUMENT_SELECTION));
	}
}
