/*
 * Dialog button handler with the same steps as the confirm listener: it marks the owning fragment
 * interrupted, clears all stored document data and navigates back to the cancel screen.
 */
package app.nfc.result;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.fragments.Cancel;

public class CancelDialogListener implements DialogInterface.OnClickListener {
	@NonNull
	public final CarouselPageFragment owner;

	public CancelDialogListener(@NonNull CarouselPageFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		owner.setInterrupted(true);
		ReadIDData.clearAllData(false);
		owner.backTo(Cancel.class);
	}
}
