/*
 * Hosts one fragment container and moves between fragments, while guarding the session kept in the
 * shared ReadIDData store. onCreate takes the task id from saved state or the launch intent and
 * publishes it to the store. onStart then compares it with the store's id and configuration, and
 * checks the time spent in the background. When either check fails it ends the session with an
 * error through backTo(Cancel.class). goTo and backTo push, replace or pop fragments, and treat
 * the Cancel and Finish marker classes as requests to end the activity. The configured language is
 * applied when the base context is attached, and NFC foreground dispatch follows pause and resume.
 */
package com.pelmelin.core.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.TransitionInflater;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelmelin.core.ReadID;
import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.ResourcesConfiguration;
import com.pelmelin.core.events.ReadIDEvent;
import com.pelmelin.core.fragments.BaseFragment;
import com.pelmelin.core.fragments.Cancel;
import com.pelmelin.core.fragments.Finish;
import com.pelmelin.core.results.ErrorCode;
import com.pelmelin.core.utils.LogUtils;
import com.pelmelin.core.utils.WindowUtils;

import eu.quamera.passportreader.R;

import java.lang.reflect.Constructor;
import java.util.Locale;

@Keep
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Key under which the task id travels in both the launch intent and the saved state bundle.
     */
    public static final String KEY_TASK_ID = "key_task_id";
    private static final String TAG = "BaseActivity";
    /**
     * Key for the wall-clock time in milliseconds of the last pause or save, restored in onCreate.
     */
    public static final String KEY_WENT_TO_BACKGROUND = "key_went_to_background";

    /**
     * Main-looper handler, used only to clear the navigation block after its delay.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Zero means no pause has been recorded yet, which disables the background timeout check in
     * onStart.
     */
    private long wentToBackgroundTime = 0;

    /**
     * Let a subclass skip the task id check or the background timeout check in onStart.
     */
    private boolean ignoreTaskIdChange = false;
    private boolean ignoreBackgroundTimeout = false;

    /**
     * Set while a navigation is in progress; see isNavigationBlocked().
     */
    public boolean isNavigationBlocked = false;
    public String taskId = null;

    /**
     * Dialog most recently shown by showDialog, dismissed in onDestroy.
     */
    public AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state wins over the intent, so a recreated activity keeps its own task id and
        // background time.
        if (savedInstanceState != null) {
            taskId = savedInstanceState.getString(KEY_TASK_ID);
            wentToBackgroundTime = savedInstanceState.getLong(KEY_WENT_TO_BACKGROUND);
        } else {
            taskId = getIntent().getStringExtra(KEY_TASK_ID);
        }
        // After this, onStart passes for this instance until another launch or new intent changes
        // the store's id.
        ReadIDData.setTaskId(taskId);

        WindowUtils.setupWindow(getWindow());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.readid_activity_base);

        setStatusBar();
    }

    @Override
    public void onStart() {
        super.onStart();

        com.pelmelin.core.configuration.Configuration configuration = ReadIDData.getConfiguration();
        String currentTaskId = ReadIDData.getTaskId();

        // The session ends when no configuration is stored. Unless ignoreTaskIdChange is set, it
        // also ends when this activity has no task id or its id differs from the store's, e.g. an
        // activity holding "a" after a newer launch set the store to "b".
        if (configuration == null
                || (!ignoreTaskIdChange && (taskId == null || !taskId.equals(currentTaskId)))) {
            if (configuration == null) {
                LogUtils.e(TAG, "onStart: configuration == null, finishing activity!");
            }
            if (taskId == null) {
                LogUtils.e(TAG, "onStart: Task ID is not set, finishing activity!");
            } else if (!taskId.equals(currentTaskId)) {
                LogUtils.e(TAG, "onStart: Task ID changed, finishing activity!");
            }

            // cancel(), reached through backTo(Cancel.class), only records CANCELED when
            // getErrors() is empty, so the error set here is the one reported.
            ReadIDData.setTaskId(null);
            ReadIDData.clearAllData(true);
            ReadIDData.setError(ErrorCode.SESSION_EXPIRED);

            backTo(Cancel.class);

            // Returning here keeps the timeout check from ending the same session a second time.
            return;
        }

        // Fires only after a recorded pause and with a positive timeout. With a pause at 10,000 ms
        // and a 60,000 ms timeout, a start at 70,001 ms ends the session with BACKGROUND_TIMEOUT.
        if (!ignoreBackgroundTimeout
                && wentToBackgroundTime > 0
                && configuration.getBackgroundTimeout() > 0
                && System.currentTimeMillis() > wentToBackgroundTime + configuration.getBackgroundTimeout()) {
            LogUtils.i(TAG, "Background timeout");

            ReadIDData.setTaskId(null);
            ReadIDData.clearAllData(true);
            ReadIDData.setError(ErrorCode.BACKGROUND_TIMEOUT);

            backTo(Cancel.class);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        LogUtils.i(TAG, "On new intent");
        super.onNewIntent(intent);

        // A new intent with a task id replaces both this activity's id and the store's, so the
        // next onStart accepts the new session.
        if (intent != null && intent.hasExtra(KEY_TASK_ID)) {
            taskId = intent.getStringExtra(KEY_TASK_ID);

            ReadIDData.setTaskId(taskId);
        } else if (ReadIDData.getNFCConfiguration() != null
                && intent != null
                && NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())
                && !ReadIDData.isChipRead()) {
            // A tag delivered by foreground dispatch before the chip has been read shows the
            // remove-document message.
            showRemoveDocumentError();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dispatch is only managed when an NFC configuration exists, and it is active only between
        // onResume and onPause.
        if (ReadIDData.getNFCConfiguration() != null) {
            ReadID.disableForegroundDispatcher(this);
        }

        // Recorded on every pause and never reset, so onStart always measures from the latest
        // pause.
        wentToBackgroundTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ReadIDData.getNFCConfiguration() != null) {
            ReadID.enabledForegroundDispatcher(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A save without a recorded pause stores the current time, so a restored activity still
        // has a start point for the timeout.
        if (wentToBackgroundTime == 0) {
            wentToBackgroundTime = System.currentTimeMillis();
        }

        outState.putString(KEY_TASK_ID, taskId);
        outState.putLong(KEY_WENT_TO_BACKGROUND, wentToBackgroundTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog's window from outliving the activity.
        hideDialog();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // A null result means no configured language could be applied, so the base context is used
        // unchanged.
        Configuration updatedConfiguration = setLocale(newBase, null);
        super.attachBaseContext(updatedConfiguration != null ? newBase.createConfigurationContext(updatedConfiguration) : newBase);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 25 and below, the incoming override configuration is overwritten in place with
        // the resource values plus the configured locale before it is applied.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            setLocale(getBaseContext(), overrideConfiguration);
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Applies the configured status bar colour. When dark text is enabled it adds the
     * light-status-bar flag; otherwise the existing flags are kept, and that flag is never cleared
     * here.
     */
    private void setStatusBar() {
        ResourcesConfiguration resourcesConfiguration = ReadIDData.getResourcesConfiguration();

        getWindow().setStatusBarColor(resourcesConfiguration.getStatusBarColor(this));

        int flags = getWindow().getDecorView().getSystemUiVisibility();

        flags = resourcesConfiguration.isStatusBarDarkTextEnabled(this)
                ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags;

        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public void setIgnoreTaskIdChange(boolean ignoreTaskIdChange) {
        this.ignoreTaskIdChange = ignoreTaskIdChange;
    }

    public void setIgnoreBackgroundTimeout(boolean ignoreBackgroundTimeout) {
        this.ignoreBackgroundTimeout = ignoreBackgroundTimeout;
    }

    /**
     * Checks and claims the block in one step. The first call returns false and makes every call
     * in the next 500 ms return true, so two quick taps cause one navigation. Any call, even one
     * meant only to test the state, starts a new block when it returns false.
     */
    public boolean isNavigationBlocked() {
        if (isNavigationBlocked) {
            return true;
        }

        isNavigationBlocked = true;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isNavigationBlocked = false;
            }
        }, 500);

        return false;
    }

    /**
     * Next to without shared elements
     */
    public void nextTo(Class<? extends Fragment> fragmentClass, Bundle args, boolean shouldAnimateFromBottom) {
        goTo(fragmentClass, false, args, shouldAnimateFromBottom);
    }

    /**
     * Go to without shared elements
     */
    public void goTo(Class<? extends Fragment> fragmentClass, boolean isRootFragment,
                     Bundle args, boolean shouldAnimateFromBottom) {
        goTo(fragmentClass, isRootFragment, args, shouldAnimateFromBottom, null);
    }

    /**
     * Next to method.
     */
    public void nextTo(Class<? extends Fragment> fragmentClass, Bundle args, View sharedView) {
        goTo(fragmentClass, false, args, false, sharedView);
    }

    /**
     * Go to method
     */
    public void goTo(Class<? extends Fragment> fragmentClass, boolean isRootFragment,
                     Bundle args, boolean shouldAnimateFromBottom, View sharedView) {
        // A call that gets past this check has claimed the navigation block, so other goTo and
        // backTo calls in the next 500 ms are dropped.
        if (fragmentClass == null || isNavigationBlocked() || isDestroyed() || isFinishing()) {
            return;
        }

        // Cancel and Finish are never instantiated. Cancel ends the session through cancel(),
        // while Finish returns RESULT_OK with the forward slide animation.
        if (fragmentClass == Cancel.class) {
            cancel();

            return;
        }

        if (fragmentClass == Finish.class) {
            setResult(Activity.RESULT_OK);
            finish(true);

            return;
        }

        // Created through the public no-argument constructor; on any failure the navigation is
        // silently dropped.
        Fragment fragment = getFragment(fragmentClass, args);

        if (fragment == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A root fragment is added without a back stack entry. Other fragments replace the
        // container and are pushed under their canonical class name, which backTo and
        // onBackPressed use as the tag to find them.
        if (isRootFragment) {
            fragmentTransaction.add(R.id.fragmentContainer, fragment,
                    fragmentClass.getCanonicalName());
        } else {
            if (sharedView != null
                    && sharedView.getTransitionName() != null) {
                // The shared view is mapped to the fixed name "transition_name_image", which the
                // matching view in the new fragment must carry.
                Object transition = TransitionInflater.from(this)
                        .inflateTransition(android.R.transition.move);

                fragment.setSharedElementEnterTransition(transition);

                fragmentTransaction.addSharedElement(sharedView, "transition_name_image");
            } else {
                // From the bottom: slide up on enter, slide down on pop, and no animation for the
                // outgoing fragment.
                if (shouldAnimateFromBottom) {
                    fragmentTransaction.setCustomAnimations(R.anim.readid_slide_up, 0,
                            0, R.anim.readid_slide_down);
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.readid_slide_in_right,
                            R.anim.readid_slide_out_left, R.anim.readid_slide_in_left,
                            R.anim.readid_slide_out_right);
                }
            }

            fragmentTransaction.addToBackStack(fragmentClass.getCanonicalName());
            fragmentTransaction.replace(R.id.fragmentContainer, fragment,
                    fragmentClass.getCanonicalName());
        }

        fragmentTransaction.setReorderingAllowed(true);
        // Allows navigation after onSaveInstanceState without throwing, though such a transaction
        // can be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Back to method.
     *
     * @param fragmentClass the fragment that you want to back to
     */
    public void backTo(Class<? extends Fragment> fragmentClass) {
        // Unlike goTo, the block is checked only after Cancel and Finish, so those requests are
        // honoured even within the 500 ms window, as in onStart.
        if (fragmentClass == null || isDestroyed() || isFinishing()) {
            return;
        }

        if (fragmentClass == Cancel.class) {
            cancel();

            return;
        }

        if (fragmentClass == Finish.class) {
            setResult(Activity.RESULT_OK);
            finish(true);

            return;
        }

        if (isNavigationBlocked()) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Walks the back stack from the top and pops each entry, inclusive, until it reaches one
        // whose fragment is of the target class, which stays on top. Entries whose fragment is
        // missing or has saved state are skipped rather than popped. If the class is never found,
        // every other entry is popped.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
                String tag = fragmentManager.getBackStackEntryAt(i)
                        .getName();
                Fragment fragment = fragmentManager.findFragmentByTag(tag);

                if (fragment != null && fragment.getClass() == fragmentClass) {
                    break;
                }

                if (fragment != null && !fragment.isStateSaved()) {
                    fragmentManager.popBackStack(tag,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        } else {
            // With an empty back stack there is nothing to go back to, so data is cleared with
            // false and the session is cancelled.
            ReadIDData.clearAllData(false);
            cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Finds the topmost visible fragment on the back stack. A BaseFragment logs a cancel event
        // and goes back to the class it names, and the scan continues. Any other fragment gets the
        // default handling. With an empty stack the fragment in the container decides, and a null
        // back class makes the press do nothing.
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.getBackStackEntryCount() > 0) {
            for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
                Fragment fragment = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(i)
                        .getName());

                if (fragment != null && fragment.isVisible()) {
                    if (fragment instanceof BaseFragment) {
                        BaseFragment baseFragment = (BaseFragment) fragment;

                        baseFragment.trackFragmentCanceledEvent();
                        backTo(baseFragment.getBackFragmentClass());

                        continue;
                    }

                    super.onBackPressed();

                    return;
                }
            }

            // The press is consumed even when no entry's fragment was visible.
            return;
        }

        Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentContainer);

        if (fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            Class<? extends Fragment> backFragmentClass = baseFragment.getBackFragmentClass();

            if (backFragmentClass != null) {
                baseFragment.trackFragmentCanceledEvent();
                backTo(backFragmentClass);
            }
        }
    }

    /**
     * Use cancel method when the user wants to cancel the session.
     */
    public void cancel() {
        LogUtils.i(TAG, "Cancel");

        // CANCELED is recorded only when no earlier error exists, so a more specific error such as
        // SESSION_EXPIRED is kept.
        if (ReadIDData.getErrors().size() == 0) {
            ReadIDData.setError(ErrorCode.CANCELED);
        }

        finish(false);
        // Reverse slide, mirroring the forward animation used on success.
        overridePendingTransition(R.anim.readid_slide_in_left, R.anim.readid_slide_out_right);
    }

    @Override
    public void finish() {
        // Routes every platform finish through finish(false), so it is logged and gets no success
        // animation.
        finish(false);
    }

    /**
     * Default finish method.
     */
    public void finish(boolean isSuccess) {
        LogUtils.i(TAG, "Finish");

        super.finish();

        // Only success sets the forward animation; other callers keep the default or set their
        // own, as cancel() does.
        if (isSuccess) {
            overridePendingTransition(R.anim.readid_slide_in_right, R.anim.readid_slide_out_left);
        }
    }

    private Fragment getFragment(Class<? extends Fragment> fragmentClass,
                                 Bundle args) {
        if (fragmentClass == null) {
            return null;
        }

        // Any reflection failure, such as a missing public no-argument constructor, an abstract
        // class or a throwing constructor, is logged and yields null.
        try {
            Constructor<? extends Fragment> fragmentConstructor = fragmentClass
                    .getConstructor();
            Fragment fragment = fragmentConstructor.newInstance();

            fragment.setArguments(args);

            return fragment;
        } catch (Exception e) {
            LogUtils.e(TAG, "getFragment: " + e.getMessage());

            return null;
        }
    }

    public void trackEvent(ReadIDEvent event) {
        com.pelmelin.core.configuration.Configuration configuration = ReadIDData.getConfiguration();

        // Events are dropped without notice when no configuration or tracker is set.
        if (configuration == null || configuration.getReadIDTracker() == null) {
            return;
        }

        configuration.getReadIDTracker().trackEvent(event);
    }

    /**
     * Returns a configuration carrying the configured language, or null when the context, its
     * resources or the language is missing. As a side effect it sets the JVM default locale. With
     * no configuration passed, the object from getConfiguration() is changed in place and
     * returned.
     */
    private Configuration setLocale(Context context, Configuration configuration) {
        com.pelmelin.core.configuration.Configuration internalConfiguration = ReadIDData.getConfiguration();

        if (context == null
                || context.getResources() == null
                || context.getResources().getConfiguration() == null
                || internalConfiguration == null
                || internalConfiguration.getLanguage() == null) {
            return null;
        }

        Configuration resourceConfiguration = context.getResources().getConfiguration();
        Locale configurationLocale = internalConfiguration.getLanguage().getLocale();

        LogUtils.i(TAG, "Overriding user set language with " + configurationLocale.getDisplayLanguage());

        Locale.setDefault(configurationLocale);

        if (configuration == null) {
            configuration = resourceConfiguration;
        } else {
            configuration.setTo(resourceConfiguration);
        }

        configuration.setLocale(configurationLocale);

        return configuration;
    }

    /**
     * Built on the UI thread. A zero resource id leaves out that title, message or button. The
     * shown dialog replaces any earlier reference in alertDialog and gets the same window setup as
     * the activity.
     */
    private void showDialog(@StringRes final int titleId, @StringRes final int messageId,
                           @StringRes final int positiveButtonTextId,
                           @Nullable final DialogInterface.OnClickListener onPositiveButtonClickListener,
                           @StringRes final int negativeButtonTextId,
                           @Nullable final DialogInterface.OnClickListener onNegativeButtonClickListener,
                           final boolean isCancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);

                if (titleId != 0) {
                    builder.setTitle(titleId);
                }

                if (messageId != 0) {
                    builder.setMessage(messageId);
                }

                if (positiveButtonTextId != 0) {
                    builder.setPositiveButton(positiveButtonTextId, onPositiveButtonClickListener);
                }

                if (negativeButtonTextId != 0) {
                    builder.setNegativeButton(negativeButtonTextId, onNegativeButtonClickListener);
                }

                builder.setCancelable(isCancelable);

                alertDialog = builder.show();

                WindowUtils.setupWindow(alertDialog.getWindow());
            }
        });
    }

    private void hideDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        // Cleared even when not showing, so later checks of alertDialog see no dialog.
        alertDialog = null;
    }

    private void showRemoveDocumentError() {
        // Repeated tag discoveries while the dialog is up do not stack dialogs. The dialog has
        // only an OK button with no listener and can be cancelled.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        showDialog(0, R.string.readid_remove_document_message,
                R.string.readid_ok, null, 0, null, true);
    }
}
