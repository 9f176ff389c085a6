/*
 * Dismisses, when run, the progress dialog held by the activity of the given face scan task, and
 * does nothing else.
 */
package app.scan;

import eu.quamera.netspassportreaderlib.views.FaceScanActivity;

import app.util.AppUtils;

final public class FaceScanRefreshTask implements Runnable {

    public final FaceScanActivity.FaceScanTask faceScanTask;

    public FaceScanRefreshTask(FaceScanActivity.FaceScanTask task_) {
        faceScanTask = task_;
    }

    @Override
    public final void run() {
        AppUtils.dismissProgress(faceScanTask.activity.progressDialog);
    }

}
