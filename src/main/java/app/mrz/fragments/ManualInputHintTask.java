/*
 * Runnable that shows a hint offering manual entry on the scan screen, as a snackbar anchored to
 * the hint view for 10 seconds whose action opens manual input on the fragment. If the fragment
 * has no context or view, or is not resumed, it returns without effect, so it can be posted with a
 * delay and run after the screen has been left. The action button is restyled as a keyboard icon
 * with no text, and its tint and the snackbar background come from the fragment's configuration
 * when present.
 */
package app.mrz.fragments;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.pelmelin.core.configuration.ResourcesConfiguration;
import com.pelmelin.core.utils.LogUtils;

import eu.quamera.passportreader.R;

public class ManualInputHintTask implements Runnable {
    public final MRZScanFragment fragment;

    public ManualInputHintTask(MRZScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Context context = fragment.getContext();
        View view = fragment.getView();
        if (context != null && view != null && fragment.isResumed()) {
            View v = view.findViewById(R.id.clManualInputHint);

            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    fragment.showManualInput();
                }
            };
            // Snackbar.make looks up from the hint view for a CoordinatorLayout or the decor
            // content view to hold the snackbar.
            Snackbar snackbar = Snackbar.make(v, R.string.readid_manual_input_hint, 10000)
                    .setAction(R.string.readid_ok, listener);
            //tweaks
            View snackbarView = snackbar.getView();
            // These views are found by the snackbar library's own ids. The instanceof checks leave
            // a view unstyled when it is missing or of another type.
            final View tvTop = snackbarView.findViewById(R.id.snackbar_text);
            final View tvAction2 = snackbarView.findViewById(R.id.snackbar_action);
            if (tvTop instanceof TextView) {
                ((TextView) tvTop).setMaxLines(2);
            }
            if (tvAction2 instanceof Button) {
                tvAction2.setBackgroundResource(R.drawable.readid_keyboard);
                ResourcesConfiguration resourcesConfiguration = fragment.resourcesConfiguration;
                // Without a configuration the snackbar keeps its default background and button
                // tint, but the keyboard icon and the empty text still apply.
                if (resourcesConfiguration != null) {
                    snackbarView.setBackgroundColor(resourcesConfiguration.getBackgroundColor(context));
                    ((Button) tvAction2).setBackgroundTintList(fragment.resourcesConfiguration.getIconButtonState(context));
                }
                ((Button) tvAction2).setText(null);
            }
            snackbar.show();
            LogUtils.i("mrz_scan", "Show manual input hint");
        }
    }
}
