/*
 * Broadcast receiver that asks the owning fragment whether a network is available; if so, it
 * dismisses the dialog, rebuilds the views and reports recovery, and otherwise it reports the
 * loss.
 */
package app.nfc.result;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import eu.quamera.passportreader.R;

public class ConnectivityReceiver extends BroadcastReceiver {
	@NonNull
	public final CarouselPageFragment owner;

	public ConnectivityReceiver(@NonNull CarouselPageFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (owner.isNetworkAvailable(context)) {
			owner.hideDialog();

			View view = owner.getView();
			// getView() is null when the fragment has no view, so the rebuild is skipped, but the
			// restore callback still runs.
			if (view != null) {
				owner.initViews(view, R.string.readid_next);
			}
			owner.onConnectionRestored();
		} else {
			owner.onConnectionLost();
		}
	}
}
