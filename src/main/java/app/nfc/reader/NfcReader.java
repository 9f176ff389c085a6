/*
 * Prepares and starts a document chip read for an Android activity. enableReaderMode turns the
 * request's settings into an MRTDConfiguration and logs it, with the first attempt, through the
 * ChipReadLogger's remote logger. It then registers the chip image decoder once and puts the
 * adapter in reader mode with a ReadIdCallback. When a tag with ISO-DEP arrives, the callback
 * calls startReading, which works under a class-wide lock: it sets log levels, picks the AA
 * challenge, keeps or resets the static EAC-CA handler per session id, raises the ISO-DEP timeout
 * and starts an NfcDocumentReadSession. Cancelling the returned callback stops reader mode before
 * a tag is handled and cancels the read session afterwards.
 */
package app.nfc.reader;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import app.verification.VerifierMarker;
import app.util2.Cancelable;
import app.nfc.client.remote.model.RemoteReaderSettings;
import i.a.connector.bytes.BytesEncoder;
import i.a.connector.bytes.BytesProvider;
import nl.galtatia.logging.android.RemoteLogger;
import app.document.verification.NfcAttempt;
import app.nfc.reader.image.ChipImageDecoder;
import app.nfc.reader.state.NfcSessionState;
import app.util.AppUtils;
import app.nfc.result.CarouselPageFragment;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.model.AccessControlPreference;
import nl.galtatia.mrtd.model.ExtendedLengthAPDUPreference;
import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.model.NFCAttempt;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy;

import org.jmrtd.AccessKeySpec;

public class NfcReader
{
  /**
   * Shared with EacCaHandler; startReading sets its level to OFF or ALL on every read, so it logs
   * nothing unless the configuration's debug mode is on.
   */
  public static final Logger LOGGER = Logger.getLogger("nl.galtatia");

  /**
   * Guarded by LOCK and set once ChipImageDecoder has been added, so repeated enableReaderMode
   * calls add it only once.
   */
  public static boolean initialized;
  public static final Object LOCK = new Object();

  /**
   * Kept across reads with the same session id so later reads reuse the handler; startReading
   * clears it when the id changes and creates it only when EAC-CA is enabled and the NFC session
   * is a BytesEncoder, all under the NfcReader.class lock.
   */
  public static VerifierMarker eacCaHandler;

  /**
   * The current session id we're using eacCaHandler for.
   */
  public static String currentSessionId;

  /**
   * Logs the reading configuration and enables NFC reader mode for the activity; reading starts
   * when a tag is discovered.
   */
  public static Cancelable enableReaderMode(final Activity activity, final ReadIdRequest request,
      final ReadEventHandler performCall)
  {
    String version;

    //<editor-fold desc="CHIP read logger">
    Context context = activity.getApplicationContext();
    // Everything below is recorded through this helper's readIdSession and remoteLogger;
    // logDeviceInfo is called here without an IsoDep and again in startReading once one exists.
    ChipReadLogger helper = new ChipReadLogger(context, request.session);
    ExtendedLengthAPDUPreference extendedPreference = null;

    helper.logDeviceInfo(null);
    Lib lib = helper.readIdSession.getLib();
    // The session may not have a Lib yet, so one is created and attached; the versions and
    // configuration set below then land on the session.
    if (lib == null) {
      lib = new Lib();
      helper.readIdSession.setLib(lib);
    }

    version = "4.76.3";
    lib.setCoreVersion(version);
    lib.setNFCVersion(version);
    MRTDConfiguration mrtdConfiguration = new MRTDConfiguration();
    final ReaderSettings readerSettings = request.settings;
    mrtdConfiguration.setAAEnabled(readerSettings.isAAEnabled());
    List allowedFIDs = readerSettings.config.getAllowedFIDs();
    ArrayList sortedFIDs;
    // Duplicates collapse and the rest is sorted in natural order, so [B, A, B] becomes [A, B]; a
    // null or empty list is stored as null.
    if (allowedFIDs != null && !allowedFIDs.isEmpty()) {
      // remove duplicates and sort
      HashSet uniqueFIDs = new HashSet<>(allowedFIDs);
      sortedFIDs = new ArrayList<>(uniqueFIDs);
      Collections.sort(sortedFIDs);
    } else {
      sortedFIDs = null;
    }
    mrtdConfiguration.setAllowedFIDs(sortedFIDs);
    mrtdConfiguration.setBACByDefaultEnabled(
        AppUtils.unboxBoolean(readerSettings.config.getBACByDefaultEnabled()));
    KeyStore keyStore = readerSettings.keyStore;
    // Only the key store's type is recorded, or null when no key store was set through
    // withKeyStore.
    mrtdConfiguration.setCSCAKeyStoreType(keyStore != null ? keyStore.getType() : null);
    mrtdConfiguration.setDebugModeEnabled(
        AppUtils.unboxBoolean(readerSettings.config.getDebugModeEnabled()));
    mrtdConfiguration.setDocumentType(readerSettings.getDocumentType());
    mrtdConfiguration.setDSCSEnabled(AppUtils.unboxBoolean(readerSettings.config.getDSCSEnabled()));
    mrtdConfiguration.setEACCAEnabled(readerSettings.isEACCAEnabled());
    mrtdConfiguration.setExtendedLengthAPDUEnabled(readerSettings.isExtendedLengthAPDUEnabled());
    mrtdConfiguration.setExtendedLengthMaxBufferBlockSize(
        AppUtils.unboxInt(readerSettings.config.getExtendedLengthMaxBufferBlockSize()));
    mrtdConfiguration.setNFCMinimalIsoDepTimeout(
        AppUtils.unboxInt(readerSettings.config.getNFCMinimalIsoDepTimeout()));
    mrtdConfiguration.setNFCReaderModePresenceCheckDelay(
        AppUtils.unboxInt(readerSettings.config.getNFCReaderModePresenceCheckDelay()));
    mrtdConfiguration.setPACEEnabled(readerSettings.isPACEEnabled());

    MetadataReader.AccessPreference accessPreference = request.priority;
    boolean paceEnabled = readerSettings.isPACEEnabled();
    // BAC_ONLY gives BAC and PACE_ONLY gives PACE; every other preference gives PACE_BAC when PACE
    // is enabled, else BAC_PACE, so AUTO with PACE disabled yields BAC_PACE. A null preference
    // leaves the priority null.
    MRTDConfiguration.AccessControlPriority accessPriority;
    if (accessPreference == null) {
      accessPriority = null;
    } else {
      switch (accessPreference) {
        case BAC_ONLY:
          accessPriority = MRTDConfiguration.AccessControlPriority.BAC;
          break;
        case PACE_ONLY:
          accessPriority = MRTDConfiguration.AccessControlPriority.PACE;
          break;
        default:
          accessPriority = paceEnabled ? MRTDConfiguration.AccessControlPriority.PACE_BAC
              : MRTDConfiguration.AccessControlPriority.BAC_PACE;
          break;
      }
    }
    mrtdConfiguration.setAccessControlPriority(accessPriority);

    // Only remote settings carry a server base URL, HTTP retries and a wait period; the cast
    // narrows the wait period to int.
    if (readerSettings instanceof RemoteReaderSettings) {
      RemoteReaderSettings remoteSettings = (RemoteReaderSettings) readerSettings;
      URL url = remoteSettings.getServerBaseUrl();
      mrtdConfiguration.setClientServerBaseUrl(url == null ? null : String.valueOf(url));
      mrtdConfiguration.setClientServerHttpRetries(remoteSettings.getHttpRetries());
      mrtdConfiguration.setClientServerHttpWaitPeriod((int) remoteSettings.getHttpWaitPeriod());
    }
    // Attached before logLib so the logged Lib includes the full configuration.
    lib.setMRTDConfiguration(mrtdConfiguration);

    // Send initial app/device configuration
    RemoteLogger remoteLogger = helper.remoteLogger;
    remoteLogger.logLib(lib);

    // Each of the five preferences maps to the model enum of the same name; any other value, or
    // null, maps to null and is not logged.
    AccessControlPreference accessControlPreference;
    if (accessPreference != null) {
      switch (accessPreference) {
        case BAC_ONLY:
          accessControlPreference = AccessControlPreference.BAC_ONLY;
          break;
        case PACE_ONLY:
          accessControlPreference = AccessControlPreference.PACE_ONLY;
          break;
        case AUTO:
          accessControlPreference = AccessControlPreference.AUTO;
          break;
        case BAC_PREFERRED:
          accessControlPreference = AccessControlPreference.BAC_PREFERRED;
          break;
        case PACE_PREFERRED:
          accessControlPreference = AccessControlPreference.PACE_PREFERRED;
          break;
        default:
          accessControlPreference = null;
          break;
      }
    } else {
      accessControlPreference = null;
    }
    // beforeChange and afterChange bracket each edit of the remote logger's records; afterChange
    // sits in finally so it follows even a failed edit, and it is also called when there is
    // nothing to edit.
    if (accessControlPreference == null) {
      remoteLogger.afterChange();
    } else {
      try {
        remoteLogger.beforeChange();
        remoteLogger.getMrtdConfiguration().setAccessControlPreference(accessControlPreference);
        remoteLogger.getSubRecord().setAccessControlPreference(
            remoteLogger.logMapper.nameOf(accessControlPreference));
      } catch (Exception e) {
        remoteLogger.logWithException(Level.SEVERE,
            "Exception in log(nl.galtatia.mrtd.model.AccessControlPreference)", e);
      } finally {
        remoteLogger.afterChange();
      }
    }

    // Only AUTO and DISABLED map to an extended-length APDU preference; any other mode, or null,
    // leaves it null so nothing is logged.
    MetadataReader.ChipAuthMode chipAuthMode = request.preference;
    if (chipAuthMode != null) {
      switch (chipAuthMode) {
        case AUTO:
          extendedPreference = ExtendedLengthAPDUPreference.AUTO;
          break;
        case DISABLED:
          extendedPreference = ExtendedLengthAPDUPreference.DISABLED;
          break;
        default:
          break;
      }
    }
    if (extendedPreference == null) {
      remoteLogger.afterChange();
    } else {
      try {
        remoteLogger.beforeChange();
        remoteLogger.getMrtdConfiguration().setExtendedLengthAPDUPreference(extendedPreference);
        remoteLogger.getSubRecord().setExtendedLengthAPDUPreference(
            remoteLogger.logMapper.nameOf(extendedPreference));
      } catch (Exception e) {
        remoteLogger.logWithException(Level.SEVERE,
            "Exception in  log(nl.galtatia.mrtd.model.ExtendedLengthAPDUPreference)", e);
      } finally {
        remoteLogger.afterChange();
      }
    }

    // The attempt uses the priority and extended-length flag just set on the configuration,
    // stamped with the current time in milliseconds.
    MRTDConfiguration.AccessControlPriority attemptPriority =
        mrtdConfiguration.getAccessControlPriority();
    Boolean extendedLengthEnabled = mrtdConfiguration.getExtendedLengthAPDUEnabled();
    Long timestamp = System.currentTimeMillis();
    remoteLogger.beforeChange();
    // The attempt is added to two records, the NFC model and the document data; each add has its
    // own try so a failure in one still lets the other run, and both sit inside one
    // beforeChange/afterChange pair.
    try {
      NFCAttempt attempt = NFCAttempt.of(attemptPriority, extendedLengthEnabled, timestamp);
      remoteLogger.getNfc().getAttempts().add(attempt);
    } catch (Exception e) {
      remoteLogger.logWithException(Level.SEVERE,
          "logNFCModelAttempt(final String accessControlPriority, final Boolean extendedLengthEnabled, final Long timestamp)",
          e);
    }
    try {
      String priorityName = remoteLogger.logMapper.nameOf(attemptPriority);
      NfcAttempt attemptRecord = new NfcAttempt(priorityName, extendedLengthEnabled, timestamp);
      remoteLogger.getDocumentData().getAttempts().add(attemptRecord);
    } catch (Exception e) {
      remoteLogger.logWithException(Level.SEVERE,
          "void logNFCReadIDAnalyticsAttempt(final nl.galtatia.mrtd.model.MRTDConfiguration.AccessControlPriority accessControlPriority, final Boolean extendedLengthEnabled, final Long timestamp)",
          e);
    }
    remoteLogger.afterChange();
    //</editor-fold>

    synchronized (LOCK) {
      // Image.addDecoder is static, so this check under LOCK keeps repeated or concurrent calls
      // from adding ChipImageDecoder twice.
      if (!initialized) {
        Image.addDecoder(new ChipImageDecoder());
        initialized = true;
      }
    }

    final ReadIDSession session = request.session;
    AccessKeySpec keySpec = request.keySpec;

    // keySpec must be non-null. A later attempt with the same key keeps the earlier start time.
    if (NfcDocumentReadSession.documentReadCount != keySpec.hashCode()) {

      // remember the key of a new document and when its reading started
      NfcDocumentReadSession.documentReadCount = keySpec.hashCode();
      NfcDocumentReadSession.documentElapsedMs = System.currentTimeMillis();
    }

    //<editor-fold desc="readerMode">
    NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);

    // Without an adapter nothing is enabled, and UnsupportedOperationException is thrown instead
    // of returning a Cancelable.
    if (nfcAdapter != null) {
      Bundle options = new Bundle();

      // User preferences
      options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY,
          AppUtils.unboxInt(request.settings.config.getNFCReaderModePresenceCheckDelay()));

      // The callback serves both as the reader callback and as the Cancelable returned to the
      // caller.
      ReadIdCallback callback = new ReadIdCallback(nfcAdapter, activity, request, performCall, session,
          helper, null);

      // Polls NFC-A and NFC-B only and skips the NDEF check that reader mode otherwise performs on
      // each tag.
      int flags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
          | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;
      nfcAdapter.enableReaderMode(activity, callback, flags, options);

      return callback;
    } else {
      LOGGER.severe("ERROR: enableReaderMode called but no NFC nfcAdapter present");
      throw new UnsupportedOperationException("no NFC nfcAdapter present");
    }
    //</editor-fold>
  }

  /**
   * This class handles the reader mode callback
   */
  public static class ReadIdCallback implements NfcAdapter.ReaderCallback, Cancelable
  {
    public final NfcAdapter adapter;
    /**
     * Held weakly so enabled reader mode does not keep a finished activity alive; once the
     * reference is cleared, onTagDiscovered ignores tags and cancel skips disabling.
     */
    public final WeakReference<Activity> activityRef;
    public final ReadIdRequest settings;
    public final ReadEventHandler callback;
    public final ReadIDSession session;
    public final ChipReadLogger helper;

    //internal variables
    public boolean tagHandled = false;
    /**
     * The read session returned by startReading; stays null until a tag with ISO-DEP is
     * discovered.
     */
    public Cancelable delegate;

    public ReadIdCallback(NfcAdapter adapter, Activity activity, ReadIdRequest settings,
        ReadEventHandler callback, ReadIDSession session, ChipReadLogger helper, EacCaHandler handler)
    {
      this.adapter = adapter;
      activityRef = new WeakReference<>(activity);
      this.settings = settings;
      this.callback = callback;
      this.session = session;
      this.helper = helper;
    }

    /**
     * Before a tag is handled, this disables reader mode itself if the activity is still alive;
     * afterwards, disabling is left to the onDone runnable and only the read session is cancelled.
     * Synchronized with onTagDiscovered so both see tagHandled and delegate together.
     */
    @Override
    public synchronized void cancel()
    {
      Activity activity = activityRef.get();
      if (!tagHandled && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
        adapter.disableReaderMode(activity);
      }
      if (delegate != null) {
        delegate.cancel();
      }
    }

    /**
     * Reader mode stays enabled while the chip is read; the onDone runnable disables it once the
     * read session finishes, and errors while disabling are only logged.
     */
    @Override
    public synchronized void onTagDiscovered(final Tag tag)
    {
      final Activity activity = activityRef.get();

      if (activity == null) {
        return;
      }
      // A tag without ISO-DEP cannot be read; it is ignored and reader mode stays active.
      if (IsoDep.get(tag) == null) {
        LOGGER.warning("Ignoring tag without ISO-DEP support");
        return;
      }
      // Set before reading starts so a later cancel leaves reader mode to onDone and cancels the
      // delegate instead.
      tagHandled = true;

      delegate = NfcReader.startReading(activity, helper, settings, tag, callback, session,
          new Runnable()
          {
            @Override
            public void run()
            {
              try {
                // disableReaderMode needs a live activity, so a destroyed or finishing one is
                // skipped.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                  adapter.disableReaderMode(activity);
                }
              } catch (RuntimeException e) {
                LOGGER.log(Level.WARNING, "Error while disabling reader mode", e);
              }
            }
          });
    }
  }

  /**
   * Starts reading the discovered tag.
   *
   * @param settings    the settings for reading.
   * @param tag         the tag to connect to.
   * @param callback    the handler for calling back
   * @param onDone      any operation to be executed after reading is done.
   */
  public static Cancelable startReading(Context context, ChipReadLogger helper,
      ReadIdRequest settings, Tag tag,
      ReadEventHandler callback,
      ReadIDSession session, Runnable onDone)
  {
    NfcDocumentReadSession digitalSession;
    // One lock on the class serialises reads because the EAC-CA handler, session id and logger
    // levels set below are static and shared by all of them.
    synchronized (NfcReader.class) {
      NfcSessionState nfcState = AppUtils.getNfcState(session);
      // Counts the tags read in this session and writes the changed state back through the proxy;
      // a second tag turns a count of 1 into 2.
      nfcState.count = nfcState.count + 1;
      ReadIDSessionInternalStateProxy.setInternalState(session, "NFCState", nfcState);

      final ReaderSettings readerSettings = settings.settings;

      //<editor-fold desc="logging">
      Logger jmrtdLogger = Logger.getLogger("org.jmrtd");
      // Logger levels are global, so with debug mode off both the jmrtd and app loggers are
      // silenced for every later message, including EacCaHandler's.
      if (!AppUtils.unboxBoolean(readerSettings.config.getDebugModeEnabled())) {
        jmrtdLogger.setLevel(Level.OFF);
        LOGGER.setLevel(Level.OFF);
      } else {
        jmrtdLogger.setLevel(Level.ALL);
        LOGGER.setLevel(Level.ALL);
        LOGGER.info("Debugging mode is on");
      }
      //</editor-fold>

      helper.logNfcTag(tag);
      NFCSession state = session.getNFCSession();

      //<editor-fold desc="challenge">
      byte[] challenge = null;
      // With AA enabled, the challenge comes from the NFC session when it provides bytes,
      // otherwise it is 8 fresh random bytes; with AA disabled it stays null.
      if (readerSettings.isAAEnabled()) {
        if (state instanceof BytesProvider) {
          challenge = ((BytesProvider) state).getBytes();
          LOGGER.log(Level.FINE, "Using server-generated AA challenge");
        } else {
          challenge = new byte[8];
          new SecureRandom().nextBytes(challenge);
          LOGGER.log(Level.FINE, "Using locally generated AA challenge");
        }
      }
      //</editor-fold>

      // Reset EAC-CA handler if we get a new session id
      final String sessionId = session.getSessionId();

      // A null stored id or a changed id drops the old handler; a null new id is stored as is, so
      // the next call resets again.
      if (currentSessionId == null || (!currentSessionId.equals(sessionId))) {
        eacCaHandler = null;
        currentSessionId = sessionId;
      }

      // Created once per session id and reused by later reads in that session; with EAC-CA
      // disabled, or a session that is not a BytesEncoder, null is passed to the read session.
      if (readerSettings.isEACCAEnabled() && state instanceof BytesEncoder
          && eacCaHandler == null) {
        eacCaHandler = new EacCaHandler((BytesEncoder) state);
      }

      // The handler must be a CarouselPageFragment; a ClassCastException or any failure in
      // onTagFound is logged, and reading continues.
      try {
        ((CarouselPageFragment) callback).onTagFound(session, tag);
      } catch (Exception e) {
        LOGGER.log(Level.WARNING, "Exception during onTagFound", e);
      }

      //<editor-fold desc="ISO-DEP timeouts">
      IsoDep isoDep = IsoDep.get(tag);
      // IsoDep.get must not return null here; onTagDiscovered checks this, and direct callers must
      // pass an ISO-DEP tag.
      int timeout = isoDep.getTimeout();

      // The timeout is only raised, never lowered: with a current 618 ms and a configured minimum
      // of 1000 it becomes 1000, while a minimum of 300 keeps 618.
      isoDep.setTimeout(
          Math.max(AppUtils.unboxInt(readerSettings.config.getNFCMinimalIsoDepTimeout()),
              timeout));
      helper.logDeviceInfo(isoDep);
      //</editor-fold>

      digitalSession = new NfcDocumentReadSession(session, helper, settings, eacCaHandler,
          callback, challenge, onDone, isoDep);
      // Started while still holding the lock, so another tag's setup waits until this call
      // returns.
      digitalSession.startReading();
    }

    // Returned as the Cancelable that ReadIdCallback keeps as its delegate and cancels.
    return digitalSession;
  }
}
