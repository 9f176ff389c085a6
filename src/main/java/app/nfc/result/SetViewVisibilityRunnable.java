/*
 * Runnable that shows or hides the owner's message view and does nothing if that view is null;
 * ScreenPresentedRunnable posts it with false to hide the message.
 */
package app.nfc.result;

import android.view.View;
import android.widget.TextView;

public class SetViewVisibilityRunnable implements Runnable {
	public final CarouselPageFragment owner;
	public final boolean visible;

	public SetViewVisibilityRunnable(CarouselPageFragment owner, boolean visible) {
		this.owner = owner;
		this.visible = visible;
	}

	@Override
	public void run() {
		TextView messageView = owner.messageView;
		if (messageView != null) {
			messageView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
