/*
 * Dialog subclass that keeps its Context and a ProgressDialog slot that starts as null.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends Dialog {

    public ProgressDialog progressDialog = null;
    public Context context;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }
}
