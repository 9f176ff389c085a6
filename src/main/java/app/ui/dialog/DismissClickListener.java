/*
 * Stateless click listener shared through INSTANCE. A click just dismisses the dialog, so one
 * object serves every dialog.
 */
package app.ui.dialog;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        dialog.dismiss();
    }
}
