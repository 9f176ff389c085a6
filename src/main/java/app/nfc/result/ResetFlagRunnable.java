/*
 * Runnable that sets the owner's isProcessing flag back to false when it runs.
 */
package app.nfc.result;

import androidx.annotation.NonNull;

public class ResetFlagRunnable implements Runnable {
	@NonNull
	public final CarouselPageFragment owner;

	public ResetFlagRunnable(@NonNull CarouselPageFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.isProcessing = false;
	}
}
