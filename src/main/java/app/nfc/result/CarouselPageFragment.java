/*
 * Drives the NFC read screen. onResume registers a connectivity receiver and either starts a
 * session factory or turns on reader mode. NfcReader then calls onTagFound and the progress
 * callbacks from its reading thread, and every view change is posted to the UI thread. readerMode
 * holds the one active reader-mode handle and also guards against starting twice.
 * onDocumentFinished either commits a server session first or goes straight to requestSucceeded,
 * which stores the NFCResult and navigates; a failed read records an error code and shows a retry
 * dialog.
 */
package app.nfc.result;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.AccessControlOption;
import com.pelmelin.core.configuration.NFCResultMode;
import com.pelmelin.core.events.NFCFinished;
import com.pelmelin.core.events.NFCReadProcessFinished;
import com.pelmelin.core.events.NFCReadProcessStarted;
import com.pelmelin.core.events.NFCStarted;
import com.pelmelin.core.events.NFCTagFound;
import com.pelmelin.core.events.NFCVerificationProcessFinished;
import com.pelmelin.core.fragments.BaseFragment;
import com.pelmelin.core.fragments.Cancel;
import com.pelmelin.core.fragments.Finish;
import com.pelmelin.core.results.CANNFCAccessKey;
import com.pelmelin.core.results.EDLNFCAccessKey;
import com.pelmelin.core.results.ErrorCode;
import com.pelmelin.core.results.ICAONFCAccessKey;
import com.pelmelin.core.results.NFCAccessKey;
import com.pelmelin.core.utils.LogUtils;
import com.pelmelin.core.utils.ReflectionUtils;
import com.pelmelin.nfc.components.InstructionCarousel;
import com.pelmelin.nfc.results.NFCResult;

import java.security.spec.KeySpec;
import java.util.List;
import java.util.Map;

import app.nfc.reader.MetadataReader;
import app.nfc.reader.NfcReader;
import app.nfc.reader.ReadIdRequest;
import app.nfc.reader.ReaderSettings;
import app.passport.BapKey;
import app.util2.Cancelable;
import app.verification.ReadState;
import eu.quamera.passportreader.R;
import i.a.connector.session.Session;
import nl.galtatia.cert.TrustedCertStore;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.DocumentContent;
import nl.galtatia.mrtd.model.FaceImage;
import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.util.Completable;
import ui.nfc.read.progress.EventProgressIndicator;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.BACKey;
import org.jmrtd.PACEKeySpec;

/**
 * The NFC read screen: the instruction carousel until a chip is found, then the reading progress.
 * NfcReader calls it back (EventProgressIndicator) from the reading thread. A finished read is
 * stored as the NFCResult and leads to the NFC result screen (or Finish); a failed one offers to
 * try again.
 */
public class CarouselPageFragment extends BaseFragment implements EventProgressIndicator {
    /**
     * 0 while waiting for a chip, 1 once a chip is being read.
     */
    public int screenState = 0;
    /**
     * Cleared by resetFlow; otherwise changed only through setScreenPresented.
     */
    public boolean screenPresented = false;
    /**
     * True from onTagFound until resetFlow. initViews picks the text and carousel visibility from
     * it, so a view recreated mid-read keeps the reading state, and onConnectionRestored will not
     * restart reading while it is set.
     */
    public boolean isProcessing = false;
    /**
     * While set, startReading does nothing and onDocumentFinished discards the result; resetFlow
     * clears it.
     */
    public boolean interrupted = false;

    public InstructionCarousel instructionCarousel;
    public TextView titleView;
    public TextView messageView;
    public ProgressBar readProgressBar;

    /**
     * Non-null means reader mode is on, which makes startReading return early. It is cleared by
     * stopReading and at the end of each read in onDocumentFinished.
     */
    private Cancelable readerMode;
    /**
     * Lives only between onResume and onPause.
     */
    private ConnectivityReceiver connectivityReceiver;

    public static void setScreenPresented(CarouselPageFragment fragment, boolean screenPresented) {
        fragment.screenPresented = screenPresented;
    }

    @Override
    public String getScreenName() {
        return "nfc_read";
    }

    @Override
    public Bundle getNextFragmentArguments() {
        return getFragmentArguments();
    }

    @Override
    public Class<? extends Fragment> getNextFragmentClass() {
        // With no NFC configuration, or a result mode of NONE, the result screen is skipped and
        // the flow ends.
        if (nfcConfiguration == null || nfcConfiguration.getNFCResultMode() == NFCResultMode.NONE) {
            return Finish.class;
        }

        return ReflectionUtils.getFragmentClass(ReflectionUtils.NFCFragment.NFC_RESULT);
    }

    @Override
    public Class<? extends Fragment> getBackFragmentClass() {
        // Without an MRZ step there is no earlier screen, so going back cancels.
        if (mrzConfiguration == null) {
            return Cancel.class;
        }

        return ReflectionUtils.getFragmentClass(ReflectionUtils.MRZFragment.MRZ);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.readid_fragment_nfc, container, false);
        initViews(view, 0);
        return view;
    }

    @Override
    public void initViews(View view, int btnTextId) {
        super.initViews(view, btnTextId);

        titleView = view.findViewById(R.id.tvTitle);
        messageView = view.findViewById(R.id.tvText);
        instructionCarousel = view.findViewById(R.id.icCarousel);
        readProgressBar = view.findViewById(R.id.pbRead);

        // Runs the runnables directly because this is already on the UI thread.
        new UpdateTextRunnable(this, isProcessing ? R.string.readid_hold_together : R.string.readid_touch_to_read).run();
        new InstructionsVisibilityRunnable(this, !isProcessing).run();
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getContext();
        if (context != null) {
            connectivityReceiver = new ConnectivityReceiver(this);
            // Listens for the connectivity-change broadcast for as long as the screen is resumed.
            context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        trackEvent(new NFCStarted());

        // A remote session arrives later through requestSucceeded / factoryReady.
        if (!startReadIDSessionFactory()) {
            // Reached only when startReadIDSessionFactory reports that no factory was started, so
            // reading can begin at once.
            startReading();
        }
    }

    @Override
    public void onPause() {
        // Reader mode is turned off before the receiver is removed, so no read continues behind a
        // paused screen.
        stopReading();

        Context context = getContext();
        if (context != null && connectivityReceiver != null) {
            context.unregisterReceiver(connectivityReceiver);
        }
        // Cleared so that a second onPause without an onResume does not unregister again;
        // unregistering an unknown receiver throws IllegalArgumentException.
        connectivityReceiver = null;

        super.onPause();
    }

    @Override
    public void factoryReady() {
        super.factoryReady();
        // startReading still returns early if there is no session or reader mode is already on.
        startReading();
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Only a server session needs the network; the read goes on once the session is there.
     */
    public void onConnectionRestored() {
        // Restarts only when reader mode is off and no tag is being processed; if a session
        // factory is started, factoryReady takes over instead.
        if (readerMode == null && !isProcessing && !startReadIDSessionFactory()) {
            startReading();
        }
    }

    public void onConnectionLost() {
        // Only a configuration that carries an access key or an OAuth token stops reading and
        // shows the connection error; any other read carries on.
        if (configuration != null && (configuration.getAccessKey() != null || configuration.getOAuthToken() != null)) {
            stopReading();
            showConnectionError(new ClearErrorsListener(this));
        }
    }

    /**
     * Back to waiting for a chip, after an error or a new access key.
     */
    public void resetFlow() {
        interrupted = false;
        isProcessing = false;
        screenState = 0;
        // Every flag returns to its initial value, so an earlier interruption no longer blocks
        // startReading below.
        screenPresented = false;

        Activity activity = getActivity();
        if (activity != null) {
            // resetFlow may run off the UI thread, hence runOnUiThread for each view change.
            activity.runOnUiThread(new UpdateTextRunnable(this, R.string.readid_touch_to_read));
            activity.runOnUiThread(new InstructionsVisibilityRunnable(this, true));
            activity.runOnUiThread(new SetViewVisibilityRunnable(this, false));
        }

        // The stop must come first, because startReading does nothing while readerMode is
        // non-null.
        stopReading();
        startReading();
    }

    /**
     * Turns on reader mode with the access key of ReadIDData; NfcReader calls onTagFound and the
     * progress callbacks below.
     */
    public void startReading() {
        Activity activity = getActivity();
        ReadIDSession session = ReadIDData.getReadIDSession();
        AccessKeySpec keySpec = toKeySpec(ReadIDData.getNFCAccessKey());

        // Returns without a message when the fragment is detached, there is no session or
        // configuration, reader mode is already on, or the flow was interrupted.
        if (activity == null || session == null || nfcConfiguration == null || readerMode != null || interrupted) {
            return;
        }

        // A missing access key, or one of an unknown kind, is reported as an error instead of
        // silently doing nothing.
        if (keySpec == null) {
            LogUtils.e(getScreenName(), "startReading: no NFC access key");
            returnUnknownError();
            return;
        }

        ReaderSettings readerSettings = new ReaderSettings();
        // toKeySpec makes a BapKey only from an EDL access key, so the document type is set to EU
        // driving licence.
        if (keySpec instanceof BapKey) {
            readerSettings.config.setDocumentType(nl.galtatia.mrtd.model.DocumentType.EU_EDL);
        }
        // PACE is allowed unless the option is BAC_ONLY.
        readerSettings.withPaceEnabled(nfcConfiguration.getAccessControlOption() != AccessControlOption.BAC_ONLY);
        for (Object trustedCertStore : nfcConfiguration.getTrustedCertStores()) {
            // The list is untyped, so each entry is cast to TrustedCertStore.
            readerSettings.trustedCertStores.add((TrustedCertStore) trustedCertStore);
        }
        // Both enums are mapped by constant name, so the configuration's names must exist in
        // MetadataReader, or valueOf throws IllegalArgumentException.
        ReadIdRequest request = new ReadIdRequest(keySpec, readerSettings,
                MetadataReader.AccessPreference.valueOf(nfcConfiguration.getAccessControlOption().name()),
                MetadataReader.ChipAuthMode.valueOf(nfcConfiguration.getExtendedLengthAPDUPreference().name()),
                session);

        try {
            readerMode = NfcReader.enableReaderMode(activity, request, this);
        } catch (UnsupportedOperationException e) {
            // Only logged: readerMode stays null, so a later resume or restored connection tries
            // again.
            LogUtils.e(getScreenName(), "startReading: " + e.getMessage());
        }
    }

    public void stopReading() {
        if (readerMode != null) {
            // Cancelled and then cleared, so startReading can turn reader mode on again.
            readerMode.cancel();
            readerMode = null;
        }
    }

    private static AccessKeySpec toKeySpec(NFCAccessKey nfcAccessKey) {
        // Maps each access key kind to its key spec: the MRZ fields to BACKey, the CAN to a PACE
        // CAN key, and the driving-licence MRZ to BapKey; any other kind, or null, gives null.
        if (nfcAccessKey instanceof ICAONFCAccessKey) {
            ICAONFCAccessKey key = (ICAONFCAccessKey) nfcAccessKey;
            return new BACKey(key.getDocumentNumber(), key.getDateOfBirth(), key.getDateOfExpiry());
        } else if (nfcAccessKey instanceof CANNFCAccessKey) {
            return PACEKeySpec.createCANKey(((CANNFCAccessKey) nfcAccessKey).getCAN());
        } else if (nfcAccessKey instanceof EDLNFCAccessKey) {
            return new BapKey(((EDLNFCAccessKey) nfcAccessKey).getMRZ());
        }
        return null;
    }

    /**
     * Called by NfcReader (reading thread) when a chip is found.
     */
    public void onTagFound(ReadIDSession session, Tag tag) {
        isProcessing = true;
        // Runs on the reading thread, so the flags are set directly and view changes are posted;
        // screenState 1 marks reading.
        screenState = 1;
        trackEvent(new NFCTagFound());
        trackEvent(new NFCReadProcessStarted());

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new InstructionsVisibilityRunnable(this, false));
            activity.runOnUiThread(new UpdateTextRunnable(this, R.string.readid_hold_together));
        }
        handler.post(new ScreenPresentedRunnable(this));
    }

    @Override
    public void showProgress(final boolean show, final int progress, final int max, final int textId) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Every progress call also replaces the message with textId.
        activity.runOnUiThread(new UpdateTextRunnable(this, textId));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (readProgressBar != null) {
                    // A max of 0 means the total is unknown, so the bar is shown as indeterminate.
                    readProgressBar.setIndeterminate(max == 0);
                    readProgressBar.setMax(max);
                    readProgressBar.setProgress(progress);
                    readProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onAccessControlFinished(ReadIDSession session, KeySpec keySpec, AccessControlStatus status, ReadState readState) {
        // Any state other than READING after access control is recorded as an access-control
        // error; onDocumentFinished uses this to offer MRZ re-entry.
        if (readState != ReadState.READING) {
            ReadIDData.setError(ErrorCode.NFC_ACCESS_CONTROL_ERROR);
        }
    }

    @Override
    public void onDataGroupFinished(ReadIDSession session, int dgNumber, byte[] rawDgBytes, ReadState readState) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (readProgressBar != null) {
                        // One step per finished data group, counted against the max from the last
                        // showProgress call.
                        readProgressBar.incrementProgressBy(1);
                    }
                }
            });
        }
    }

    /**
     * The bar counts whole data groups (onDataGroupFinished), not bytes.
     */
    @Override
    public void onDataGroupProgress(ReadIDSession session, int dgNumber, int read, int length, int offset, int totalLength) {
    }

    @Override
    public void onLdsFinished(ReadIDSession session, byte[] sodBytes, Map<Integer, byte[]> rawDgBytes, ReadState readState) {
    }

    @Override
    public void onVerificationFinished(ReadIDSession session, ReadState readState) {
        // Reports success only when the read is still in READING state; the verification is
        // labelled local.
        trackEvent(new NFCVerificationProcessFinished(readState == ReadState.READING ? "succeeded" : "failed", "local"));
    }

    @Override
    public void trackFragmentPausedEvent() {
        // NFCFinished is tracked before the base class's own pause event.
        trackEvent(new NFCFinished("paused"));
        super.trackFragmentPausedEvent();
    }

    @Override
    public void trackFragmentCanceledEvent() {
        trackEvent(new NFCFinished("canceled"));
        super.trackFragmentCanceledEvent();
    }

    /**
     * The end of the read: stores the result and moves on, or offers to try again.
     */
    @Override
    public void onDocumentFinished(final ReadIDSession session, byte[] sodBytes, Map<Integer, byte[]> rawDgBytes, final ReadState readState) {
        // The read is over, so the handle is dropped without cancel, which lets startReading run
        // again later.
        readerMode = null;
        Activity activity = getActivity();
        // A detached fragment or an interrupted flow discards the result.
        if (activity == null || interrupted) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the progress bar before the outcome is shown.
                showProgress(false, 0, 0, 0);

                if (readState == ReadState.READING) {
                    trackEvent(new NFCReadProcessFinished("succeeded"));
                    // Stored before any commit, so requestSucceeded can fall back to it when the
                    // commit answers without a session.
                    ReadIDData.setReadIDSession(session);
                    ReadIDData.setChipRead(true);
                    new SetViewVisibilityRunnable(CarouselPageFragment.this, true).run();
                    // A server session is committed first; requestSucceeded then moves on.
                    if (session instanceof Session && ((Session) session).getState() == Session.CommitState.UNCOMMITTED
                            && connectionListenerWrapper != null) {
                        showProgress(true);
                        ((Session) session).send(connectionListenerWrapper.getCompletionHandler(), connectionListenerWrapper.getErrorHandler());
                        // Navigation waits for the commit's completion handler.
                        return;
                    }
                    requestSucceeded(session);
                } else {
                    trackEvent(new NFCReadProcessFinished("failed"));
                    // Runs directly because this code is already on the UI thread.
                    new ResetFlagRunnable(CarouselPageFragment.this).run();
                    // A generic NFC error is set only when nothing more specific was recorded,
                    // such as the access-control error from onAccessControlFinished.
                    if (ReadIDData.getErrors().isEmpty()) {
                        ReadIDData.setError(ErrorCode.NFC_ERROR);
                    }
                    if (mrzConfiguration != null && ReadIDData.getErrors().containsKey(ErrorCode.NFC_ACCESS_CONTROL_ERROR)) {
                        // The key from the MRZ does not open the chip: the MRZ is given again, or
                        // another document chosen.
                        showDialog(R.string.readid_verification_failed, R.string.readid_access_control_failed_message,
                                R.string.readid_try_again, new MrzRetryClickListener(CarouselPageFragment.this),
                                R.string.readid_other_document, new DocumentSelectionClickListener(CarouselPageFragment.this));
                        return;
                    }
                    // For any other failure, the user can try again through ClearErrorsListener or
                    // cancel.
                    showDialog(R.string.readid_verification_failed, R.string.readid_remove_document_message,
                            R.string.readid_try_again, new ClearErrorsListener(CarouselPageFragment.this),
                            R.string.readid_cancel, new CancelDialogListener(CarouselPageFragment.this));
                }
            }
        });
    }

    @Override
    public void requestSucceeded(ReadIDSession session) {
        // A commit answered without a body leaves the session that was sent.
        if (session == null) {
            session = ReadIDData.getReadIDSession();
        }
        // The base class receives the resolved session; it stays null only if ReadIDData holds
        // none either.
        super.requestSucceeded(session);
        // Reset errors: a refused attempt before this read (retried, or with the MRZ given again) is over.
        ReadIDData.getErrors().clear();
        // Only the first face image and the first signature image are decoded, and either may be
        // null.
        ReadIDData.setResult(new NFCResult(session, getFaceImage(session), getSignatureImage(session)));
        trackEvent(new NFCFinished("succeeded"));
        trackFragmentSucceededEvent();
        nextTo(getNextFragmentClass(), getNextFragmentArguments(), false);
    }

    private static Bitmap getFaceImage(ReadIDSession session) {
        DocumentContent content = session.getDocumentContent();
        List<FaceImage> faceImages = content != null ? content.getFaceImages() : null;
        // Null when the content, the list or a decodable first image is missing.
        return faceImages != null && !faceImages.isEmpty() ? toBitmap(faceImages.get(0)) : null;
    }

    private static Bitmap getSignatureImage(ReadIDSession session) {
        DocumentContent content = session.getDocumentContent();
        List<Image> signatureImages = content != null ? content.getSignatureImages() : null;
        return signatureImages != null && !signatureImages.isEmpty() ? toBitmap(signatureImages.get(0)) : null;
    }

    /**
     * Decodes through the image's Bitmap decoder (ChipImageDecoder, which NfcReader registers:
     * JPEG, JPEG 2000, WSQ); null when there is none, no data, or the data does not decode.
     */
    private static Bitmap toBitmap(Image image) {
        // Images that cannot be rendered skip decoding and give null.
        Completable<Bitmap> decoding = image.isRenderable() ? image.getImage(Bitmap.class) : null;
        Bitmap[] bitmap = new Bitmap[1];
        if (decoding != null) {
            // This works because the decoder's Completable calls back synchronously inside
            // execute, and the one-element array lets the lambda store the result. With a null
            // error callback, a failed decode leaves the result null.
            decoding.execute(result -> bitmap[0] = result, null);
        }
        return bitmap[0];
    }
}
