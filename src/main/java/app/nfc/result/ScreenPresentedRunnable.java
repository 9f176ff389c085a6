/*
 * Runnable that hides the owner's message view on the UI thread, marks the screen presented and
 * tracks that event.
 */
package app.nfc.result;

import android.app.Activity;

import androidx.annotation.NonNull;

public class ScreenPresentedRunnable implements Runnable {
	@NonNull
	public final CarouselPageFragment owner;

	public ScreenPresentedRunnable(@NonNull CarouselPageFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Because screenPresented is set below, repeated runs fire the event only once while the
		// owner is in screen state 1.
		if (owner.screenState == 1 && !owner.screenPresented) {
			Activity activity = owner.getActivity();
			if (activity != null) {
				activity.runOnUiThread(new SetViewVisibilityRunnable(owner, false));
			}
			CarouselPageFragment.setScreenPresented(owner, true);
			owner.trackScreenPresentedEvent();
		}
	}
}
