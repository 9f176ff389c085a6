package app.scan;

import android.view.View;

import eu.quamera.netspassportreaderlib.views.DocumentScanActivity;
import eu.quamera.passportreader.R;

import app.ui.dialog.DialogUtils;

/**
 * Handles the onClick event for the scan document button
 */
public final class ScanButtonListener implements View.OnClickListener     {

    public final DocumentScanActivity activity;

    public ScanButtonListener(DocumentScanActivity activity_) {
        activity = activity_;
    }

    /**
     * If user clicks on Scan Document button, start the scanning process
     */
    @Override
    public final void onClick(View view) {
        DocumentScanActivity a = activity;
        try {
            // The button is disabled first so that a second tap cannot start another scan. It is
            // re-enabled only if starting fails.
            a.scanButton.setEnabled(false);
            a.configureFromSession();
            a.startMrzScan();
        } catch (IllegalStateException | IllegalArgumentException e) {
            // The scan could not be started
            DialogUtils.showResponseDialog(
                a.activityContext,
                a.activityContext.getResources().getString(R.string.sorry),
                a.getResources().getString(R.string.status_unknown_error),
                a.activityContext.getResources().getString(R.string.try_again),
                null, false, null, null, false
            );
            // This lets the user retry after dismissing the error dialog.
            a.scanButton.setEnabled(true);
        }
    }
}
