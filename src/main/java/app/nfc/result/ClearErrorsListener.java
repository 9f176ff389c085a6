/*
 * Dialog button handler that empties the shared error list and then asks the owning carousel
 * fragment to restart its flow, leaving other stored document data untouched.
 */
package app.nfc.result;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.pelmelin.core.ReadIDData;

public class ClearErrorsListener implements DialogInterface.OnClickListener {
	@NonNull
	public final CarouselPageFragment owner;

	public ClearErrorsListener(@NonNull CarouselPageFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ReadIDData.getErrors().clear();
		owner.resetFlow();
	}
}
