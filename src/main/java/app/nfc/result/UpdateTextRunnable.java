/*
 * Runnable that sets the owner's title text from a string resource when it runs, and skips the
 * update if the title view is null.
 */
package app.nfc.result;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class UpdateTextRunnable implements Runnable {
	@NonNull
	public final CarouselPageFragment owner;
	public final int textResId;

	public UpdateTextRunnable(@NonNull CarouselPageFragment owner, @StringRes int textResId) {
		this.owner = owner;
		this.textResId = textResId;
	}

	@Override
	public void run() {
		TextView title = owner.titleView;
		if (title != null) {
			// Zero is never a valid resource id, so it is used to clear the title instead of
			// looking up a string.
			if (textResId == 0) {
				title.setText(null);
			} else {
				title.setText(textResId);
			}
		}
	}
}
