/*
 * Dialog button listener that finishes the hosting activity when either flag is set and then
 * always dismisses the dialog.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public final class FinishClickListener implements DialogInterface.OnClickListener {
    public final boolean finishAlways;
    /**
     * Must be an Activity: onClick casts it whenever a flag is true and throws if it is not.
     */
    public final Context context;
    public final boolean finishFallback;

    public FinishClickListener(boolean finishAlways, Context context, boolean finishFallback) {
        super();
        this.finishAlways = finishAlways;
        this.context = context;
        this.finishFallback = finishFallback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (finishAlways) {
            ((Activity) context).finish();
        } else if (finishFallback) {
            ((Activity) context).finish();
        }
        dialog.dismiss();
    }
}
