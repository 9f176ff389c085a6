package app.theme;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Holds the progress dialog that AppUtils.showProgress opens and dismissProgress closes, with the
 * context it is opened in.
 */
public class ThemedDialogState extends Dialog {

    public ProgressDialog progressDialog = null;
    public Context context;

    public ThemedDialogState(Context context) {
        super(context);
        this.context = context;
    }
}
