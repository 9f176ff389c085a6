package app.mrz.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.support.snackbar.FileResult;
import app.support.snackbar.SnackbarQueue;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.pelmelin.core.configuration.ResourcesConfiguration;
import com.pelmelin.core.utils.LogUtils;

import eu.quamera.passportreader.R;

/**
 * Shows a hint snackbar whose action opens manual input. Does nothing unless the fragment has a
 * context and a view and is resumed, so a delayed run after the fragment left the screen is a
 * no-op.
 */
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
            CharSequence text = v.getResources().getText(R.string.readid_manual_input_hint);

            ViewGroup parent = null;
            // Walks up from the hint view. A CoordinatorLayout or the decor content view ends the
            // walk; any other FrameLayout is only remembered, so the outermost one below those
            // wins.
            do {
                if (v instanceof CoordinatorLayout) {
                    // We've found a CoordinatorLayout, use it
                    parent = (ViewGroup) v;
                    break;
                } else if (v instanceof FrameLayout) {
                    if (v.getId() == android.R.id.content) {
                        // If we've hit the decor content view, then we didn't find a CoL in the
                        // hierarchy, so use it.
                        parent = (ViewGroup) v;
                        break;
                    } else {
                        // It's not the content view but we'll use it as our last resort
                        parent = (ViewGroup) v;
                    }
                }

                // Else, we will loop and crawl up the view hierarchy and try to find a parent
                final ViewParent p = v.getParent();
                v = p instanceof View ? (View)p : null;
            } while (v != null);

            // Only reached when no ancestor was a CoordinatorLayout or a FrameLayout.
            if (parent == null) {
                throw new IllegalArgumentException(
                        "No suitable parent found from the given view. Please provide a valid view.");
            }

            Context parentContext = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(parentContext);

            // Both attributes must resolve for the Material layout to be chosen; -1 is the "not
            // set" default. The ids are read before recycle(), since the TypedArray must not be
            // used after it.
            TypedArray attributes = parentContext.obtainStyledAttributes(Snackbar.r);
            final int backgroundColorResourceId = attributes.getResourceId(0, -1);
            final int contentTextColorResourceId = attributes.getResourceId(1, -1);
            attributes.recycle();
            final boolean hasCustomStyle = backgroundColorResourceId != -1 && contentTextColorResourceId != -1;
            final int layoutId = hasCustomStyle
                    ? R.layout.mtrl_layout_snackbar_include
                    : R.layout.design_layout_snackbar_include;

            final SnackbarContentLayout content =
                    (SnackbarContentLayout) inflater.inflate(layoutId, parent, false);
            final Snackbar snackbar = new Snackbar(parentContext, parent, content, content);
            final TextView tv = ((SnackbarContentLayout) snackbar.f.getChildAt(0)).getMessageView();
            tv.setText(text);

            snackbar.h = 10000;

            // Wired to the action button below; tapping it opens manual input on the fragment.
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    fragment.showManualInput();
                }
            };
            //OK listener
            CharSequence okText = parentContext.getText(R.string.readid_ok);
            final TextView tvAction = ((SnackbarContentLayout) snackbar.f.getChildAt(0)).getActionView();
            // With no OK text, the action is hidden and its listener cleared, so nothing on the
            // snackbar can be tapped.
            if (TextUtils.isEmpty(okText)) {
                tvAction.setVisibility(View.GONE);
                tvAction.setOnClickListener(null);
                snackbar.t = false;
            } else {
                snackbar.t = true;
                tvAction.setVisibility(View.VISIBLE);
                tvAction.setText(okText);

                tvAction.setOnClickListener(new FileResult(snackbar, listener));
            }
            //tweaks
            View snackbarView = snackbar.f;
            // Looked up by id and type-checked, so a layout where these are not a TextView or a
            // Button keeps its default look.
            final View tvTop = snackbarView.findViewById(R.id.snackbar_text);
            final View tvAction2 = snackbarView.findViewById(R.id.snackbar_action);
            if (tvTop instanceof TextView) {
                ((TextView) tvTop).setMaxLines(2);
            }
            if (tvAction2 instanceof Button) {
                // The action shows the keyboard drawable as an icon; its text is cleared below so
                // only the icon remains.
                tvAction2.setBackgroundResource(R.drawable.readid_keyboard);
                ResourcesConfiguration resourcesConfiguration = fragment.resourcesConfiguration;
                // Colours apply only when a resources configuration is set; otherwise the style's
                // colours stay.
                if (resourcesConfiguration != null) {
                    snackbarView.setBackgroundColor(resourcesConfiguration.getBackgroundColor(context));
                    ((Button) tvAction2).setBackgroundTintList(fragment.resourcesConfiguration.getIconButtonState(context));
                }
                ((Button) tvAction2).setText(null);
            }
            SnackbarQueue manager = SnackbarQueue.getInstance();
            int duration = snackbar.i();
            SnackbarQueue.Callback callback = snackbar.q;
            // All queue state is read and changed under the manager's lock.
            synchronized (manager.lock) {
                if (manager.isCurrent(callback)) {
                    // The callback belongs to the Snackbar currently shown. We'll just update the duration
                    SnackbarQueue.Record record = manager.current;
                    record.duration = duration;
                    // Re-schedule the timeout of the Snackbar currently being shown
                    manager.handler.removeCallbacksAndMessages(record);
                    manager.scheduleTimeout(manager.current);
                } else {
                    if (manager.isNext(callback)) {
                        manager.next.duration = duration;
                    } else {
                        manager.next = new SnackbarQueue.Record(duration, callback);
                    }
                    // If we currently have a Snackbar, try and cancel it and wait in line
                    SnackbarQueue.Record current = manager.current;
                    // If the cancel succeeds, the new record stays in next until the current one
                    // is gone.
                    if (current == null || !manager.cancel(current, 4)) {
                        // Else, we need to show the new one
                        manager.current = null;
                        manager.showNext();
                    }
                }
            }
            LogUtils.i("mrz_scan", "Show manual input hint");
        }
    }
}
