/*
 * Dialog button handler that abandons the chip read: it marks the owning carousel fragment
 * interrupted, clears all stored document data, then navigates back to the cancel screen.
 */
package app.nfc.result;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.fragments.Cancel;

public class CancelConfirmListener implements DialogInterface.OnClickListener {
	@NonNull
	public final CarouselPageFragment owner;

	public CancelConfirmListener(@NonNull CarouselPageFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		owner.setInterrupted(true);
		ReadIDData.clearAllData(false);
		owner.backTo(Cancel.class);
	}
}
