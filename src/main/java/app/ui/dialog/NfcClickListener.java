/*
 * Positive-button handler for response dialogs. CANCELED finishes the activity,
 * NFC_NOT_ENABLED_ERROR opens the given intent or finishes when none was supplied, and any other
 * code does nothing.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import eu.quamera.passportreader.utils.ResponseCode;

public final class NfcClickListener implements DialogInterface.OnClickListener {
    public final ResponseCode code;
    /**
     * Expected to be an Activity, since both finish paths cast it.
     */
    public final Context context;
    public final Intent intent;

    public NfcClickListener(ResponseCode code, Context context, Intent intent) {
        super();
        this.code = code;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (code == ResponseCode.CANCELED) {
            ((Activity) context).finish();
        } else if (code == ResponseCode.NFC_NOT_ENABLED_ERROR) {
            // Example: NFC_NOT_ENABLED_ERROR with a null intent finishes the activity instead of
            // starting anything.
            if (intent != null) {
                context.startActivity(intent);
            } else ((Activity) context).finish();
        }
    }

}
