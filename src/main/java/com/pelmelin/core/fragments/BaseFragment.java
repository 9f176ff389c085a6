/*
 * Provides the shared behaviour for the screens of a document-reading flow. Each subclass supplies
 * its screen name and its next and back targets, and this class styles the common header, progress
 * bar and primary button, navigates through the hosting BaseActivity on the UI thread, and tracks
 * when a screen is presented. When an access key or OAuth token is configured, a remote session is
 * obtained by running an MrtdSessionFactory worker thread, whose status callbacks come back
 * through ConnectionListenerWrapper into factoryReady, factoryError and factoryUnavailable;
 * otherwise a local ReadIDSession is used. Network and session failures are classified in
 * handleError, and most end in a return*Error method that clears shared ReadIDData state, records
 * an ErrorCode and goes back to Cancel. onStart must have created connectionListenerWrapper before
 * startReadIDSessionFactory can contact the server; onStop stops the factory, and onDestroy drops
 * both references.
 */
package com.pelmelin.core.fragments;

import java.net.HttpURLConnection;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.ui.animation.wrapper.CaptureSourceHolder;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.activities.BaseActivity;
import com.pelmelin.core.configuration.Configuration;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.MRZConfiguration;
import com.pelmelin.core.configuration.NFCConfiguration;
import com.pelmelin.core.configuration.ResourcesConfiguration;
import com.pelmelin.core.connection.ConnectionListener;
import com.pelmelin.core.connection.ConnectionListenerWrapper;
import com.pelmelin.core.events.ReadIDEvent;
import com.pelmelin.core.events.ReadIDTracker;
import com.pelmelin.core.events.ScreenPresented;
import com.pelmelin.core.results.ErrorCode;
import com.pelmelin.core.utils.LogUtils;
import com.pelmelin.core.utils.WindowUtils;

import eu.quamera.passportreader.R;

import i.a.connector.ConnectorFactoryListener;
import i.a.connector.HttpsServiceConfig;
import app.allavo.session.AaChallenge;
import app.allavo.session.ChipAuthSession;
import app.allavo.session.MrtdSessionFactory;
import app.allavo.session.RemoteSession;
import app.allavo.session.SessionConfig;
import i.a.connector.http.HttpException;
import i.a.connector.http.HttpRequest;
import i.a.connector.session.ServiceConfig;
import i.a.connector.session.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

import nl.galtatia.logging.android.LoggerConfiguration;
import nl.galtatia.logging.android.RemoteLogger;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.ReadIDSession;

@Keep
public abstract class BaseFragment
        extends Fragment
        implements ConnectionListener {

    private static final String TAG = "base";

    /**
     * True from trackFragmentStartedEvent until any other track*Event method runs. onResume uses
     * it to skip tracking when the screen is already active, and onStop and onDestroy use it to
     * report a pause or cancel only for an active screen.
     */
    private boolean isActiveFragment = false;

    /**
     * The configuration fields are read once from static ReadIDData in the constructor and may be
     * null, which is why most methods check them before use.
     */
    public Configuration configuration;
    public MRZConfiguration mrzConfiguration;
    public NFCConfiguration nfcConfiguration;
    public ResourcesConfiguration resourcesConfiguration;
    public InternalDocumentType internalDocumentType;

    /**
     * Assigned in onStart from the configuration; while it is null, every tracking call is
     * skipped.
     */
    public ReadIDTracker readIDTracker;

    /**
     * pbProgress and btnPrimary are bound in initViews and cleared in onDestroyView, so code that
     * uses them must accept null.
     */
    private ProgressBar pbProgress;
    private Button btnPrimary;
    /**
     * Holds the dialog currently on screen; showDialog dismisses it through hideDialog before it
     * shows a replacement, so at most one dialog from this fragment is tracked.
     */
    public AlertDialog alertDialog;
    /**
     * Bound to the main looper so posted work runs on the UI thread; onDestroy removes everything
     * still queued.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Takes a snapshot of the shared configuration; later changes in ReadIDData are not seen
     * unless these public fields are reassigned.
     */
    public BaseFragment() {
        super();

        configuration = ReadIDData.getConfiguration();
        mrzConfiguration = ReadIDData.getMRZConfiguration();
        nfcConfiguration = ReadIDData.getNFCConfiguration();
        resourcesConfiguration = ReadIDData.getResourcesConfiguration();
        internalDocumentType = ReadIDData.getInternalDocumentType();
    }

    /**
     * Set on the first factoryError so that repeated factory errors are ignored while the error is
     * being handled; the retry button clears it again.
     */
    public boolean hasReadIDSessionError = false;
    /**
     * Created in onStart only when an access key or OAuth token is configured, with this fragment
     * as its listener; startReadIDSessionFactory and the retry in onError need it.
     */
    public ConnectionListenerWrapper connectionListenerWrapper;
    /**
     * Holds the factory across retries of startReadIDSessionFactory. Null means no factory exists;
     * it is cleared by stopReadIDSessionFactory, after a session is taken in factoryReady, and in
     * onDestroy.
     */
    private CaptureSourceHolder mrtdSessionFactoryWrapper;

    /**
     * Used for the "Screen:" log line and as the screen name in the ScreenPresented event.
     */
    public abstract String getScreenName();

    /**
     * Read when the primary button is clicked, just before navigating to getNextFragmentClass.
     */
    public abstract Bundle getNextFragmentArguments();

    public abstract Class<? extends Fragment> getNextFragmentClass();

    /**
     * Evaluated when the header back button is clicked, not when initViews wires it.
     */
    public abstract Class<? extends Fragment> getBackFragmentClass();

    /**
     * Runs the command and collects only its standard output, ending each line with CRLF, so
     * output "a\nb" becomes "a\r\nb\r\n". The process is destroyed in the finally block even when
     * reading throws. The call blocks until the stream closes.
     */
    private String executeProcess(String[] command) throws IOException {
        StringBuilder output = new StringBuilder();

        java.lang.Process process = Runtime.getRuntime().exec(command);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line);
                output.append("\r\n");
            }
        } finally {
            process.destroy();
        }

        return output.toString();
    }

    /**
     * Returns false when the context is null, when there is no ConnectivityManager, or when there
     * is no active network; handleError uses this to choose the retry dialog.
     */
    private boolean isConnected(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }

            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            return networkInfo != null && networkInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Navigation is posted to the UI thread so it can be called from factory or network callbacks.
     * Nothing happens when the host is not a BaseActivity, which includes a detached fragment.
     */
    public void backTo(Class<? extends Fragment> fragmentClass) {
        final Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) activity).backTo(fragmentClass);
                }
            });
        }
    }

    /**
     * Writes a text report with package name, version name, version code, a logcat dump and the
     * system properties, attaches it and any APDU log, and opens an email chooser. Any failure
     * while building the report shows the send-error toast, and a missing email app shows its own
     * toast.
     */
    public void sendDebugLog() {
        LogUtils.i(TAG, "Send debug log");

        Context context = getContext();
        if (context == null) {
            return;
        }

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

            long versionCode;
            // getLongVersionCode exists only from API 28; older devices fall back to the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = pi.getLongVersionCode();
            } else {
                versionCode = pi.versionCode;
            }

            // Both executeProcess calls run synchronously on the calling thread before the file is
            // written, so this can take noticeable time on the UI thread.
            File debugFile = ReadIDData.writeDebugFile(context, "debuglog.txt", getString(R.string.readid_send_debug_log_file_text,
                                                                   context.getPackageName(), pi.versionName, versionCode, "4.76.3",
                                                                   executeProcess(new String[]{"logcat", "-d"}), executeProcess(new String[]{"getprop"}))
            );
            // The APDU log is optional and is attached only when the file already exists.
            File apduLog = new File(new File(context.getFilesDir(), "logs"), "apdulog.txt");

            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // The message/rfc822 type limits the chooser mostly to email apps.
            intent.setType("message/rfc822");
            if (configuration != null && configuration.getDebugEmailAddress() != null) {
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{configuration.getDebugEmailAddress()});
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.readid_send_debug_log_mail_title));
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.readid_send_debug_log_mail_text));
            // EXTRA_STREAM is set only when at least one attachment exists, so an empty list is
            // never sent.
            if ((debugFile != null && debugFile.exists()) || apduLog.exists()) {
                ArrayList<Uri> uris = new ArrayList<>();

                if (debugFile != null && debugFile.exists()) {
                    // The authority is the package name plus ".fileprovider" and must match a
                    // FileProvider declared in the app manifest, or getUriForFile throws and the
                    // outer catch shows the send-error toast.
                    uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", debugFile));
                }
                if (apduLog.exists()) {
                    uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apduLog));
                }

                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }

            // A separate catch distinguishes "no app can handle the intent" from failures while
            // building the report.
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.readid_send_debug_log_title)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, getString(R.string.readid_send_debug_log_no_email_clients), Toast.LENGTH_SHORT)
                        .show();
                LogUtils.e(TAG, "sendDebugLog: " + e.getMessage());
            }
        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.readid_send_debug_log_send_error), Toast.LENGTH_SHORT)
                    .show();
            LogUtils.e(TAG, "sendDebugLog: " + e.getMessage());
        }
    }

    /**
     * Posts to the UI thread like backTo; addToStack is passed straight to BaseActivity.nextTo.
     */
    public void nextTo(Class<? extends Fragment> fragmentClass, Bundle bundle, boolean addToStack) {
        final Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) activity).nextTo(fragmentClass, bundle, addToStack);
                }
            });
        }
    }

    /**
     * Applies colours, logo and button styles from resourcesConfiguration to the shared layout
     * parts. If the context or either configuration is null it returns before binding, leaving
     * pbProgress and btnPrimary unchanged. A btnTextId of 0 hides the primary button.
     */
    public void initViews(View view, int btnTextId) {
        Context context = getContext();
        if (context == null || configuration == null || resourcesConfiguration == null) {
            return;
        }

        view.setBackgroundColor(resourcesConfiguration.getBackgroundColor(context));

        View vHeader = view.findViewById(R.id.header);
        if (vHeader instanceof ViewGroup) {
            ViewGroup header = (ViewGroup) vHeader;

            header.setBackgroundColor(resourcesConfiguration.getHeaderColor(context));

            // Header children are looked up by name at runtime; getIdentifier returns 0 when the
            // layout has no such id, and then that element is skipped.
            int id = getResources().getIdentifier("ivLogo", "id", context.getPackageName());
            if (id != 0) {
                View v = header.findViewById(id);
                if (v instanceof ImageView) {
                    ((ImageView) v).setImageBitmap(resourcesConfiguration.getHeaderLogo(context));
                }
            }

            id = getResources().getIdentifier("back", "id", context.getPackageName());
            if (id != 0) {
                View back = header.findViewById(id);
                if (back != null) {
                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            backTo(getBackFragmentClass());
                        }
                    });
                }
            }

            id = getResources().getIdentifier("ivDebug", "id", context.getPackageName());
            if (id != 0) {
                View vDebug = header.findViewById(id);
                if (vDebug instanceof ImageView) {
                    ImageView ivDebug = (ImageView) vDebug;
                    // The debug icon is shown and clickable only when debugging is enabled in the
                    // configuration; otherwise it is removed from layout with GONE.
                    if (configuration.isDebugEnabled()) {
                        ivDebug.setImageTintList(resourcesConfiguration.getIconButtonState(context));
                        ivDebug.setVisibility(View.VISIBLE);
                        ivDebug.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sendDebugLog();
                            }
                        });
                    } else {
                        ivDebug.setVisibility(View.GONE);
                    }
                }
            }
        }

        TextView tvText = view.findViewById(R.id.tvText);
        if (tvText != null) {
            tvText.setTextColor(resourcesConfiguration.getTextColor(context));
        }

        pbProgress = view.findViewById(R.id.pbProgress);
        if (pbProgress != null) {
            pbProgress.getIndeterminateDrawable()
                    .setColorFilter(resourcesConfiguration.getProgressBarColor(context), PorterDuff.Mode.SRC_IN);
            // The progress bar starts hidden; showProgress toggles it later.
            pbProgress.setVisibility(View.GONE);
        }

        btnPrimary = view.findViewById(R.id.btnPrimary);
        if (btnPrimary != null && btnTextId != 0) {
            btnPrimary.setText(btnTextId);
            btnPrimary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Order on click: collect the arguments, clear isActiveFragment through
                    // trackFragmentButtonSucceededEvent, then navigate without adding to the back
                    // stack.
                    Bundle bundle = getNextFragmentArguments();
                    trackFragmentButtonSucceededEvent();
                    nextTo(getNextFragmentClass(), bundle, false);
                }
            });
            btnPrimary.setBackground(resourcesConfiguration.getPrimaryButtonBackground(context));
            btnPrimary.setTextColor(resourcesConfiguration.getPrimaryButtonTextState(context));
            btnPrimary.setVisibility(View.VISIBLE);
        } else if (btnPrimary != null) {
            btnPrimary.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when there is no session. Returns false for a local session, which never
     * expires here. A RemoteSession is treated as valid only if its NFC session is a
     * ChipAuthSession, it is not COMMITTED, and its AA challenge is present and does not need a
     * refresh. Example: an UNCOMMITTED remote session with a fresh challenge gives false, and the
     * same session once COMMITTED gives true.
     */
    public boolean isReadIDSessionExpired() {
        ReadIDSession session = ReadIDData.getReadIDSession();
        if (session == null) {
            return true;
        }
        if (!(session instanceof RemoteSession)) {
            return false;
        }
        RemoteSession remote = (RemoteSession) session;
        NFCSession nfcSession = remote.getNFCSession();
        boolean isValid = false;
        if (nfcSession instanceof ChipAuthSession) {
            ChipAuthSession caSession = (ChipAuthSession) nfcSession;
            // The instanceof test also rejects a null challenge before needsRefresh is called.
            if (remote.state != Session.CommitState.COMMITTED && caSession.aaChallenge instanceof AaChallenge && !caSession.aaChallenge.needsRefresh()) {
                isValid = true;
            }
        }
        if (!isValid) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when there is no session and false for a local session; a RemoteSession counts
     * as committed in every state other than UNCOMMITTED.
     */
    public boolean isReadIDSessionCommitted() {
        ReadIDSession session = ReadIDData.getReadIDSession();
        if (session == null) {
            return true;
        }
        if (session instanceof RemoteSession) {
            RemoteSession remote = (RemoteSession) session;
            return remote.state != Session.CommitState.UNCOMMITTED;
        }
        return false;
    }

    /**
     * Returns true only when the factory was started or reattached and the progress bar was shown.
     * It returns false in local mode, when a usable remote session already exists, and after an
     * error was reported through a return*Error method.
     */
    public boolean startReadIDSessionFactory() {
        if (configuration == null) {
            LogUtils.e(TAG, "startReadIDSessionFactory: configuration == null");
            returnSessionExpiredError();
            return false;
        }

        // With neither credential configured the flow runs locally: a local ReadIDSession is
        // created if none exists and no server is contacted.
        if (configuration.getAccessKey() == null && configuration.getOAuthToken() == null) {
            if (ReadIDData.getReadIDSession() == null) {
                LogUtils.i(TAG, "Use local ReadIDSession");
                ReadIDData.setReadIDSession(new ReadIDSession());
            }
            showProgress(false);
            return false;
        }

        if (connectionListenerWrapper == null) {
            LogUtils.e(TAG, "startReadIDSessionFactory: connectionListenerWrapper == null");
            returnSessionExpiredError();
            return false;
        }

        // A remote session that is neither expired nor committed is kept, so the factory is not
        // started again.
        if (!isReadIDSessionExpired() && !isReadIDSessionCommitted()) {
            showProgress(false);
            return false;
        }

        LogUtils.i(TAG, "Start ReadIDSession factory");
        if (mrtdSessionFactoryWrapper == null) {
            // With pinning enabled, the bundled certificates are loaded before the first factory
            // is built; a missing context or a certificate failure is reported as a security
            // error.
            if (configuration.isPinningEnabled()) {
                Context context = getContext();
                if (context == null) {
                    returnSecurityError();
                    return false;
                }
                try {
                    HttpRequest.loadCertificates(context, R.raw.readid_certificates);
                } catch (CertificateException e) {
                    returnSecurityError();
                    return false;
                }
            }
            HttpsServiceConfig httpsServiceConfig = new HttpsServiceConfig();
            try {
                httpsServiceConfig.setUrl(new URL(configuration.getBaseUrl()));
                // If both credentials are set, OAuth wins because its auth method is assigned
                // last.
                if (configuration.getAccessKey() != null) {
                    httpsServiceConfig.accessKey = configuration.getAccessKey();
                    httpsServiceConfig.authMethod = ServiceConfig.AuthMethod.ACCESSKEY;
                }
                if (configuration.getOAuthToken() != null) {
                    httpsServiceConfig.oauthToken = configuration.getOAuthToken();
                    httpsServiceConfig.authMethod = ServiceConfig.AuthMethod.OAUTH;
                }
            } catch (MalformedURLException e) {
                LogUtils.e(TAG, "Malformed URL configuring MRTD session factory: " + e.getMessage(), e);
                returnUnknownError();
                return false;
            }
            // The factory is built only once per wrapper and reused on later calls until
            // stopReadIDSessionFactory clears it.
            mrtdSessionFactoryWrapper = new CaptureSourceHolder(new MrtdSessionFactory(httpsServiceConfig));
        } else {
            // When a factory already exists, its worker is stopped before the listener is
            // registered again and the running flag is checked below.
            mrtdSessionFactoryWrapper.source.stopWorker();
        }
        showProgress(true);

        ConnectorFactoryListener statusListener = connectionListenerWrapper.getSessionFactoryStatusListener();
        MrtdSessionFactory factory = mrtdSessionFactoryWrapper.source;
        // Removing before adding keeps the status listener registered once. It is held through a
        // WeakReference, so it stays alive only while connectionListenerWrapper references it.
        factory.removeListener(statusListener);
        factory.listeners.add(new WeakReference<>(statusListener));
        // The factory thread is only started when it is not running yet
        synchronized (factory) {
            if (!factory.running) {
                factory.running = true;
                new Thread(factory).start();
                synchronized (factory.lock) {
                    factory.updateStatus();
                }
            }
        }

        return true;
    }

    /**
     * Does nothing if the factory or the connection wrapper is null. Otherwise it detaches the
     * listener, stops the worker and drops the wrapper, so the next start builds a fresh factory.
     */
    public void stopReadIDSessionFactory() {
        if (mrtdSessionFactoryWrapper == null || connectionListenerWrapper == null) {
            return;
        }

        LogUtils.i(TAG, "Stop ReadIDSession factory");
        mrtdSessionFactoryWrapper.source.removeListener(connectionListenerWrapper.getSessionFactoryStatusListener());
        mrtdSessionFactoryWrapper.source.stopWorker();
        mrtdSessionFactoryWrapper = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getFragmentArguments attaches an empty bundle when none exists, so the logging loop
        // never sees null.
        Bundle bundle = getFragmentArguments();
        LogUtils.d(TAG, "ARGUMENTS:");
        for (String key : bundle.keySet()) {
            Object obj = bundle.get(key);
            LogUtils.d(TAG, key + "=" + (obj != null ? obj.toString() : "null"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start tracking happens only for a screen that is not already active and whose activity
        // is not finishing, so returning from a paused state tracks it again.
        if (!isActiveFragment && getActivity() != null && !getActivity().isFinishing()) {
            LogUtils.i(TAG, "Screen: " + getScreenName());
            trackScreenPresentedEvent();
            trackFragmentStartedEvent();
        }
    }

    /**
     * Runs on every start: the tracker is re-read and a new ConnectionListenerWrapper is created
     * when credentials exist. A missing configuration ends the flow with a session-expired error.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (configuration != null) {
            readIDTracker = configuration.getReadIDTracker();

            if (configuration.getAccessKey() != null || configuration.getOAuthToken() != null) {
                connectionListenerWrapper = new ConnectionListenerWrapper(this);
            }
        } else {
            LogUtils.e(TAG, "onStart: configuration == null");
            returnSessionExpiredError();
        }
    }

    @Override
    public void onStop() {
        // The pause is tracked before super.onStop; the factory is stopped afterwards, so no
        // factory keeps running while the screen is stopped.
        if (isActiveFragment && getActivity() != null && !getActivity().isFinishing()) {
            trackFragmentPausedEvent();
        }

        super.onStop();

        stopReadIDSessionFactory();
    }

    @Override
    public void onDestroy() {
        // A cancel is tracked only when the activity is finishing and the screen was still active,
        // that is when the user left without the screen succeeding.
        if (isActiveFragment && getActivity() != null && getActivity().isFinishing()) {
            trackFragmentCanceledEvent();
        }

        super.onDestroy();

        // Removes all pending callbacks and messages so nothing posted to the handler runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);

        connectionListenerWrapper = null;
        mrtdSessionFactoryWrapper = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the views means showProgress and setButtonEnabled do nothing until initViews
        // binds them again.
        pbProgress = null;
        btnPrimary = null;
    }

    public void setButtonEnabled(boolean enabled) {
        if (btnPrimary != null) {
            btnPrimary.setEnabled(enabled);
        }
    }

    /**
     * Steps the text size down from 50 by 1 until the first line measures narrower than
     * desiredWidth. textWidth starts equal to desiredWidth, so at least one size is applied.
     * Example: if size 50 measures 400 and desiredWidth is 300, it tries 49, 48 and so on and
     * stops after the first size below 300. If nothing fits, the last size applied is 1.
     */
    public void setFittingTextSize(TextView tv, float desiredWidth) {
        String s = tv.getText().toString();
        int lineBreakIndex;
        // Only the text before the first line break is measured.
        if ((lineBreakIndex = s.indexOf("\n")) >= 0) {
            s = s.substring(0, lineBreakIndex);
        }

        TextPaint textPaint = tv.getPaint();

        // The paint takes the view's typeface so the measured width matches the rendered font.
        textPaint.setTypeface(tv.getTypeface());

        float maxTextSize = 50;
        float textWidth = desiredWidth;

        while (maxTextSize > 0 && textWidth >= desiredWidth) {
            tv.setTextSize(maxTextSize);

            textWidth = textPaint.measureText(s);
            maxTextSize--;
        }
    }

    public void trackEvent(ReadIDEvent event) {
        if (readIDTracker != null) {
            readIDTracker.trackEvent(event);
        }
    }

    /**
     * Like the other track*Event methods in this class, this only updates isActiveFragment;
     * subclasses can override them to send events.
     */
    public void trackFragmentAutoSucceededEvent() {
        isActiveFragment = false;
    }

    public void trackFragmentButtonSucceededEvent() {
        isActiveFragment = false;
    }

    public void trackFragmentCanceledEvent() {
        isActiveFragment = false;
    }

    public void trackFragmentPausedEvent() {
        isActiveFragment = false;
    }

    /**
     * The only track method that marks the screen active; onResume calls it after
     * trackScreenPresentedEvent.
     */
    public void trackFragmentStartedEvent() {
        isActiveFragment = true;
    }

    public void trackFragmentSucceededEvent() {
        isActiveFragment = false;
    }

    /**
     * Maps the document type to a lowercase label for the event; a null type, or one not listed in
     * the switch, leaves the label null, and the event is still sent.
     */
    public void trackScreenPresentedEvent() {
        if (readIDTracker != null) {
            String documentType = null;
            if (internalDocumentType != null) {
                switch (internalDocumentType) {
                    case CNIS:
                        documentType = "cnis";
                        break;
                    case ID_CARD:
                        documentType = "id_card";
                        break;
                    case PASSPORT:
                        documentType = "passport";
                        break;
                    case DRIVERS_LICENSE:
                        documentType = "drivers_license";
                        break;
                    case DRIVERS_LICENSE_FRA:
                        documentType = "french_drivers_license";
                        break;
                    case VISA:
                        documentType = "visa";
                        break;
                    case VEHICLE_REGISTRATION:
                        documentType = "vehicle_registration";
                        break;
                }
            }
            readIDTracker.trackEvent(new ScreenPresented(getScreenName(), documentType));
        }
    }

    /**
     * pbProgress is copied before posting, so clearing it in onDestroyView does not affect an
     * update already queued. Without an activity or a bound progress bar the call does nothing.
     */
    public void showProgress(boolean show) {
        Activity activity = getActivity();

        final ProgressBar progressBar = pbProgress;
        if (activity != null && progressBar != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * The retry button becomes the positive button and cancel the negative one. Cancelling calls
     * clearAllData(false) and goes back to Cancel without setting any error code here.
     */
    public void showCancelDialog(@StringRes int titleRes,
                                 @StringRes int messageRes,
                                 @StringRes int cancelBtnRes,
                                 @StringRes int retryBtnRes,
                                 DialogInterface.OnClickListener listener) {
        showDialog(titleRes,
                   messageRes,
                   retryBtnRes,
                   listener,
                   cancelBtnRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReadIDData.clearAllData(false);
                        backTo(Cancel.class);
                    }
                }
        );
    }

    /**
     * Delegates to the full overload as a non-cancelable dialog without a cancel listener.
     */
    public void showDialog(String title,
                           String message,
                           @StringRes int okBtnRes,
                           DialogInterface.OnClickListener okListener,
                           @StringRes int cancelBtnRes,
                           DialogInterface.OnClickListener cancelListener) {
        showDialog(title, message, okBtnRes, okListener, cancelBtnRes, cancelListener, false, null);
    }

    /**
     * Returns early when the fragment has no context, because getString throws when the fragment
     * is not attached.
     */
    public void showDialog(@StringRes int titleRes,
                           @StringRes int messageRes,
                           @StringRes int okBtnRes,
                           DialogInterface.OnClickListener okListener,
                           @StringRes int cancelBtnRes,
                           DialogInterface.OnClickListener cancelListener) {
        if (getContext() == null) {
            return;
        }

        String title = getString(titleRes);
        String message = getString(messageRes);

        showDialog(title, message, okBtnRes, okListener, cancelBtnRes, cancelListener);
    }

    /**
     * Always clears the field, even when the dialog was already dismissed.
     */
    public void hideDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    public boolean isDialogShown() {
        return alertDialog != null && alertDialog.isShowing();
    }

    public void showDialog(int titleRes,
                           int messageRes,
                           int okBtnRes,
                           DialogInterface.OnClickListener okListener,
                           int cancelBtnRes,
                           DialogInterface.OnClickListener cancelListener,
                           boolean cancelable,
                           DialogInterface.OnCancelListener listener) {

        String title = getString(titleRes);
        String message = getString(messageRes);

        showDialog(title, message, okBtnRes, okListener, cancelBtnRes, cancelListener, cancelable, listener);
    }

    /**
     * Returns silently if the activity is gone, finishing or destroyed. Otherwise, on the UI
     * thread, it replaces any current dialog and leaves out a button whose resource id is 0. The
     * cancel listener is attached only when the dialog is cancelable.
     */
    public void showDialog(String title,
                           String message,
                           int okBtnRes,
                           DialogInterface.OnClickListener okListener,
                           int cancelBtnRes,
                           DialogInterface.OnClickListener cancelListener,
                           boolean cancelable,
                           DialogInterface.OnCancelListener cancelListener2) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialog();

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);

                alertBuilder.setTitle(title)
                        .setMessage(message);
                if (okBtnRes != 0) {
                    alertBuilder.setPositiveButton(okBtnRes, okListener);
                }
                if (cancelBtnRes != 0) {
                    alertBuilder.setNegativeButton(cancelBtnRes, cancelListener);
                }
                alertBuilder.setCancelable(cancelable);
                if (cancelable) {
                    alertBuilder.setOnCancelListener(cancelListener2);
                }

                // show creates and displays the dialog in one call, so the window passed to
                // WindowUtils.setupWindow belongs to a dialog already on screen.
                alertDialog = alertBuilder.show();
                WindowUtils.setupWindow(alertDialog.getWindow());
            }
        });
    }

    /**
     * The order of checks decides the outcome. SSL failures come first, then a missing connection,
     * which is the only case that shows the retry dialog with retryListener. Then timeouts and
     * unknown hosts, IllegalArgumentException as a server error, and HttpException by status: 401
     * is an authorization error, 500 to 599 a server error, and anything else unknown. Example: a
     * 503 while online gives returnServerError, and a 404 gives returnUnknownError.
     */
    public void handleError(Throwable t, DialogInterface.OnClickListener retryListener, boolean canTryAgain) {
        if (t instanceof SSLHandshakeException || t instanceof SSLProtocolException) {
            returnSecurityError();
        } else if (!isConnected(getContext())) {
            showConnectionError(retryListener);
        } else if (t instanceof SocketTimeoutException || t instanceof UnknownHostException) {
            returnServiceUnavailableError();
        } else if (t instanceof IllegalArgumentException) {
            returnServerError();
        } else if (t instanceof HttpException) {
            HttpException he = (HttpException) t;

            if (he.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                returnAuthorizationError();
            } else if (he.statusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && he.statusCode < 600) { // Server errors (5xx)
                returnServerError();
            } else {
                returnUnknownError();
            }
        } else if (!canTryAgain && (isReadIDSessionExpired() || isReadIDSessionCommitted())) {
            returnSessionExpiredError();
        } else {
            returnUnknownError();
        }
    }

    /**
     * CONNECTION_ERROR is recorded before the dialog, so it stays set if the user chooses cancel.
     */
    public void showConnectionError(DialogInterface.OnClickListener retryListener) {
        LogUtils.w(TAG, "Connection error");
        ReadIDData.setError(ErrorCode.CONNECTION_ERROR);
        showCancelDialog(R.string.readid_connection_error_title,
                         R.string.readid_connection_error_message,
                         R.string.readid_cancel,
                         R.string.readid_try_again,
                         retryListener);
    }

    /**
     * Handles a failed session commit. The retry sends the current session again with the
     * wrapper's completion and error handlers; if the session is not a Session, the wrapper is
     * gone, or send throws IllegalStateException, the flow ends with a session-expired error.
     */
    @Override
    public void onError(Throwable t) {
        LogUtils.w(TAG, "ReadIDSession commit error: " + (t == null ? "" : t.getMessage()));
        handleError(t, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReadIDSession readIDSession = ReadIDData.getReadIDSession();
                if (readIDSession instanceof Session && connectionListenerWrapper != null) {
                    try {
                        ((Session) readIDSession).send(connectionListenerWrapper.getCompletionHandler(),
                                                       connectionListenerWrapper.getErrorHandler());
                    } catch (IllegalStateException e) {
                        returnSessionExpiredError();
                    }
                } else {
                    returnSessionExpiredError();
                }
            }
        }, false);
    }

    /**
     * Only the first error is handled until the user retries. The factory is stopped before
     * handling, so the retry calls startReadIDSessionFactory on a null wrapper and builds a new
     * factory.
     */
    @Override
    public void factoryError(Throwable t) {
        LogUtils.w(TAG, "ReadIDSession factory error: " + (t == null ? "" : t.getMessage()));

        if (!hasReadIDSessionError) {
            hasReadIDSessionError = true;
            stopReadIDSessionFactory();
            handleError(t, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hasReadIDSessionError = false;
                    startReadIDSessionFactory();
                }
            }, true);
        }
    }

    /**
     * The wrapper is read into a local variable so that a check-then-use on the field cannot see
     * it change in between. The first queued challenge is taken under factory.lock, then a
     * RemoteSession is built from the factory's service settings, the challenge, its session
     * config and the challenge's JWT token, and finally the factory is stopped and progress
     * hidden.
     */
    @Override
    public void factoryReady() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        CaptureSourceHolder captureSourceHolder = mrtdSessionFactoryWrapper;
        if (captureSourceHolder != null && captureSourceHolder.source.isReady()) {
            LogUtils.i(TAG, "Got ReadIDSession from server");

            MrtdSessionFactory factory = mrtdSessionFactoryWrapper.source;
            AaChallenge challenge;
            synchronized (factory.lock) {
                // Readiness is checked again under the lock because another thread may have taken
                // the last challenge after the check above.
                if (!factory.isReady()) {
                    throw new IllegalStateException("No session available! Called newSession without checking isSessionAvailable.");
                }
                // Challenges are consumed in order, oldest first.
                challenge = factory.challenges.remove(0);
                factory.onSessionTaken();
                // Wakes one thread waiting on factory.lock after the challenge list has changed.
                factory.lock.notify();
            }
            ServiceConfig serviceConfig = factory.settings;
            SessionConfig sessionConfig = factory.config;
            if (sessionConfig == null) {
                throw new IllegalStateException("No session available! Called newSession without checking isSessionAvailable.");
            }
            ReadIDData.setReadIDSession(new RemoteSession(context,
                                                          serviceConfig,
                                                          challenge,
                                                          sessionConfig,
                                                          challenge.jwtToken));
            stopReadIDSessionFactory();
            showProgress(false);
        }
    }

    /**
     * Keeps the progress bar visible while the factory has no session to give.
     */
    @Override
    public void factoryUnavailable() {
        LogUtils.i(TAG, "ReadIDSession unavailable");
        showProgress(true);
    }

    /**
     * Stores the committed session returned by the server in shared state.
     */
    @Override
    public void requestSucceeded(ReadIDSession session) {
        LogUtils.i(TAG, "Committed ReadIDSession");
        ReadIDData.setReadIDSession(session);
        showProgress(false);
    }

    /**
     * Remote logging stays enabled only in local mode (no key or token), only when it was already
     * enabled, and only when Gson is on the classpath; in every other case it is switched off.
     * RemoteLogger.create is called in all cases.
     */
    public void restartReadIDAnalytics(ReadIDSession session) {
        if (configuration != null && configuration.getAccessKey() == null && configuration.getOAuthToken() == null
                && LoggerConfiguration.getInstance().isEnabled()) {
            LogUtils.d(TAG, "Restart ReadID analytics");
            try {
                // Class.forName checks whether the Gson dependency is present without using it.
                Class.forName("com.google.gson.Gson");
            } catch (ClassNotFoundException e) {
                LoggerConfiguration.getInstance().setEnabled(false);
                LogUtils.e(TAG, "ReadID-Analytics is disabled! Dependency 'com.google.code.gson:gson' is missing!");
            }
        } else {
            LoggerConfiguration.getInstance().setEnabled(false);
        }
        RemoteLogger.create(getContext(), session);
    }

    /**
     * Each return*Error method clears the task id, records an ErrorCode and goes back to Cancel.
     * All of them except returnNoChipError also call clearAllData(true).
     */
    public void returnAuthorizationError() {
        LogUtils.w(TAG, "Authorization error");
        ReadIDData.setTaskId(null);
        ReadIDData.clearAllData(true);
        ReadIDData.setError(ErrorCode.AUTHORIZATION_ERROR);
        backTo(Cancel.class);
    }

    /**
     * Unlike the other error paths, this one keeps the stored data.
     */
    public void returnNoChipError() {
        LogUtils.e(TAG, "No chip");
        ReadIDData.setTaskId(null);
        ReadIDData.setError(ErrorCode.NO_CHIP);
        backTo(Cancel.class);
    }

    /**
     * Pinning and SSL failures are recorded as AUTHORIZATION_ERROR, since there is no separate
     * security code here.
     */
    public void returnSecurityError() {
        LogUtils.e(TAG, "SSL pinning error");
        ReadIDData.setTaskId(null);
        ReadIDData.clearAllData(true);
        ReadIDData.setError(ErrorCode.AUTHORIZATION_ERROR);
        backTo(Cancel.class);
    }

    public void returnServerError() {
        LogUtils.w(TAG, "Server error");
        ReadIDData.setTaskId(null);
        ReadIDData.clearAllData(true);
        ReadIDData.setError(ErrorCode.SERVER_ERROR);
        backTo(Cancel.class);
    }

    /**
     * Timeouts and unknown hosts share SERVER_ERROR with real server errors; only the log line
     * differs.
     */
    public void returnServiceUnavailableError() {
        LogUtils.w(TAG, "Service unavailable error");
        ReadIDData.setTaskId(null);
        ReadIDData.clearAllData(true);
        ReadIDData.setError(ErrorCode.SERVER_ERROR);
        backTo(Cancel.class);
    }

    public void returnSessionExpiredError() {
        LogUtils.w(TAG, "Session expired error");
        ReadIDData.setTaskId(null);
        ReadIDData.clearAllData(true);
        ReadIDData.setError(ErrorCode.SESSION_EXPIRED);
        backTo(Cancel.class);
    }

    public void returnUnknownError() {
        LogUtils.w(TAG, "Unknown error");
        ReadIDData.setTaskId(null);
        ReadIDData.clearAllData(true);
        ReadIDData.setError(ErrorCode.UNKNOWN_ERROR);
        backTo(Cancel.class);
    }

    /**
     * When no arguments exist, an empty bundle is attached, so later calls return the same
     * instance and values put into it stay with the fragment.
     */
    public Bundle getFragmentArguments() {
        Bundle bundle = super.getArguments();
        if (bundle != null) {
            return bundle;
        } else {
            bundle = new Bundle();
            setArguments(bundle);
            return bundle;
        }
    }
}
