/*
 * Builds a controller that records app, device and network-country facts into a LogMessage and can
 * ship it. create stores that LogMessage in the session's internal state under the key
 * "LogMessage", so every logger created for the same session fills the same message. It also
 * mirrors the same facts into the session's own App, DeviceInfo and Lib objects. Each write to the
 * message's data root is bracketed by beforeChange and afterChange. send posts the message as JSON
 * on a background thread when remote logging is enabled, then hands it to the session if that
 * session is a MessageListener.
 */
package nl.galtatia.logging.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.Keep;

import common.json.writer.LogSerializer;
import textutil.LogText;

import i.a.connector.session.MessageListener;
import app.allavo.model.AccessStatusMapper;
import app.allavo.model.DocumentMapper;
import app.allavo.model.LdsFileReader;
import app.allavo.model.LibConfigMapper;
import app.allavo.model.ReadIdController;
import app.allavo.model.ReaderSettings;
import app.allavo.model.RecordMapper;
import app.allavo.model.Utils;
import app.document.verification.AppInfo;
import app.document.verification.DeviceInfo2;
import app.document.verification.LibraryInfo;
import app.document.verification.LogMessage;
import app.allavo.model.remote.LogMessageWrapper;
import app.allavo.model.remote.LogPoster;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.model.App;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy;

/**
 * Logger that logs locally and remotely. Remote logging needs to be enabled
 * explicitly using the {@link LoggerConfiguration}.
 */
public class RemoteLogger extends ReadIdController {

    /**
     * Same logger name as LoggerConfiguration.LOGGER, so both use one Logger instance.
     */
    public static final Logger LOGGER = Logger.getLogger("nl.galtatia");

    /**
     * A fresh cached thread pool per logger; create builds a new logger on every call, so each
     * call owns its own pool.
     */
    public final ExecutorService executor;
    public final LogPoster logPoster;

    /**
     * Without a session the logger gets a LogMessage of its own, and no session objects are
     * filled.
     */
    @Deprecated @Keep
    public static RemoteLogger create(Context context) {
        return create(context, null);
    }

    @Deprecated @Keep
    public static RemoteLogger getInstance(Context context) {
        return create(context, null);
    }

    @Keep
    public static RemoteLogger create(Context context, ReadIDSession session) {

        LogMessage message;

        // Reusing the wrapper stored in the session keeps one shared message per session; a
        // missing entry, or anything else under that key, is replaced by a newly wrapped message.
        if(session == null) {
            message = new LogMessage();
        } else {
            Object internalObject = ReadIDSessionInternalStateProxy.getInternalState(session, "LogMessage");
            if(internalObject instanceof LogMessageWrapper) {
                message = ((LogMessageWrapper)internalObject).logMessage;
            } else {
                message = new LogMessage();
                ReadIDSessionInternalStateProxy.setInternalState(session, "LogMessage", new LogMessageWrapper(message));
            }
        }

        RemoteLogger logger = new RemoteLogger(session, message);

        // Each of the three collection steps has its own catch, so a failure in one, such as a
        // package lookup that throws, is logged through logThrowable and the later steps still
        // run.
        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();

                if (packageManager != null && packageName != null) {
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    // The app's visible label is recorded as the customer name.
                    String customerName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));

                    // An existing App record on the message is updated in place rather than
                    // replaced, so fields set earlier survive.
                    AppInfo app = logger.dataRoot.getApp();
                    if (app == null) {
                        app = new AppInfo();
                    }
                    app.setPackageName(packageName);
                    app.setAppVersion(packageInfo.versionName);
                    app.setCustomerName(customerName);
                    try {
                        // afterChange sits in finally, so it runs even when the setter throws,
                        // keeping every beforeChange paired.
                        logger.beforeChange();
                        logger.getDataRoot().setApp(app);
                    } catch (final Exception e) {
                        logger.logWithException(Level.SEVERE, "log(nl.galtatia.logging.data.App)", e);
                    } finally {
                        logger.afterChange();
                    }

                    // The session's App, DeviceInfo and Lib are created on first use and then
                    // overwritten with the same values written to the log message.
                    if(session != null) {
                        App apiApp = session.getApp();
                        if(apiApp == null) {
                            apiApp = new App();
                            session.setApp(apiApp);
                        }
                        apiApp.setPackageName(packageName);
                        apiApp.setAppVersion(packageInfo.versionName);
                        apiApp.setCustomerName(customerName);
                    }

                }
            } catch (Exception e) {
                logger.logThrowable(e);
            }
        }

        try {
            DeviceInfo2 deviceInfo = logger.dataRoot.getDeviceInfo();
            if (deviceInfo == null) {
                deviceInfo = new DeviceInfo2();
            }

            final String brand = Build.BRAND;
            final String manufacturer = Build.MANUFACTURER;
            final String model = Build.MODEL;
            final String v2 = Build.VERSION.RELEASE;
            // Holds the same literal written to the log message below and is the value given to
            // the session's DeviceInfo.
            final String platform = "android";

            deviceInfo.setBrand(brand);
            deviceInfo.setManufacturer(manufacturer);
            deviceInfo.setModel(model);
            deviceInfo.setOSVersion(v2);
            deviceInfo.setPlatform("android");

            try {
                logger.beforeChange();
                logger.getDataRoot().setDeviceInfo(deviceInfo);
            } catch (final Exception e) {
                logger.logWithException(Level.SEVERE, "Exception in log(DeviceInfo)", e);
            } finally {
                logger.afterChange();
            }

            if(session != null) {
                nl.galtatia.mrtd.model.DeviceInfo apiDeviceInfo = session.getDeviceInfo();
                if(apiDeviceInfo == null) {
                    apiDeviceInfo = new nl.galtatia.mrtd.model.DeviceInfo();
                    session.setDeviceInfo(apiDeviceInfo);
                }
                apiDeviceInfo.setBrand(brand);
                apiDeviceInfo.setManufacturer(manufacturer);
                apiDeviceInfo.setModel(model);
                apiDeviceInfo.setOSVersion(v2);
                apiDeviceInfo.setPlatform(platform);

            }
        } catch (Exception e) {
            logger.logThrowable(e);
        }

        if (context != null) {
            try {
                // getNetworkCountryIso gives the country code of the registered network, stored as
                // returned without checking for empty.
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    String iso = telephonyManager.getNetworkCountryIso();
                    LibraryInfo lib = logger.dataRoot.getLib();
                    if (lib == null) {
                        lib = new LibraryInfo();
                    }
                    lib.setMobileCountryCode(iso);
                    try {
                        logger.beforeChange();
                        logger.getDataRoot().setLib(lib);
                    } catch (final Exception e) {
                        logger.logWithException(Level.SEVERE, "Exception in log(nl.galtatia.logging.data.Lib)", e);
                    } finally {
                        logger.afterChange();
                    }

                    if(session != null) {
                        nl.galtatia.mrtd.model.Lib apiLib = session.getLib();
                        if(apiLib == null) {
                            apiLib = new nl.galtatia.mrtd.model.Lib();
                            session.setLib(apiLib);
                        }
                        apiLib.setMobileCountryCode(iso);
                    }

                }
            } catch (Exception e) {
                logger.logThrowable(e);
            }
        }

        return logger;
    }

    @Keep
    public static RemoteLogger getInstance(Context context, ReadIDSession session) {
        return create(context, session);
    }

    /**
     * Passes the shared singleton helpers to ReadIdController, then stores the session; executor
     * and logPoster are only created after the superclass constructor returns.
     */
    public RemoteLogger(ReadIDSession session, LogMessage dataRoot) {
        super(dataRoot,
                session,
                Utils.InstanceHolder.INSTANCE,
                LibConfigMapper.InstanceHolder.INSTANCE,
                DocumentMapper.Holder.instance,
                RecordMapper.Holder.instance,
                AccessStatusMapper.AccessStatusMapperHolder.instance,
                LdsFileReader.Holder.INSTANCE,
                ReaderSettings.DefaultHolder.INSTANCE);

        setReadIdSession(session);

        executor = Executors.newCachedThreadPool();
        logPoster = new LogPoster();
    }

    @Override
    public void setReadIdSession(ReadIDSession readIdSession) {
        // Both fields receive the same session; session is the one send later checks for
        // MessageListener.
        this.readIdSession = readIdSession;
        this.session = readIdSession;

        if(readIdSession != null) {
            // The identifier is only ever set, never cleared: a null session or a null id leaves
            // whatever identifier the message already has.
            String sessionIdentifier = readIdSession.getSessionId();
            if(sessionIdentifier != null) {
                try {
                    dataRoot.setIdentifier(UUID.fromString(sessionIdentifier));
                } catch (RuntimeException e) {
                    // a session id that is not a UUID is not used as identifier
                }
            }
        }
    }

    /**
     * Logs only the message text to the shared Logger, then passes the full throwable to
     * logException at WARNING.
     */
    public final void logThrowable(Throwable e) {
        LOGGER.warning(LogText.builder("RemoteLogger.logThrowable: ").append(e.getMessage()).toString());
        logException(Level.WARNING, e);
    }

    /**
     * Assigned in setReadIdSession and read by send's task on the worker thread when it runs, not
     * when send is called.
     */
    public ReadIDSession session;

    @Keep
    public void send() {
        // Captures the message reference, not a copy, so changes made before the worker runs are
        // part of what is sent.
        final LogMessage logMessage = dataRoot;
        try {
            if (logMessage != null) {
                // Only the submission happens on the caller's thread; a failure to submit, such as
                // a rejection, is caught by the outer handler and logged.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // post the log message as JSON when remote logging is enabled
                        if (logPoster.configuration.isEnabled()) {
                            // A null serializer skips posting but still lets the listener delivery
                            // below run.
                            LogSerializer serializer = logPoster.serializer;
                            if (serializer != null) {
                                String json = serializer.serialize(logMessage);
                                HttpURLConnection connection = null;
                                try {
                                    // A new connection is opened for each send, and the body is
                                    // the UTF-8 bytes of the JSON.
                                    connection = (HttpURLConnection) logPoster.configuration.getUrl().openConnection();
                                    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
                                    connection.setDoOutput(true);
                                    connection.setRequestProperty("accept", "application/json");
                                    connection.setRequestProperty("Content-Type", "application/json");
                                    // Declaring the exact byte count streams the body with a known
                                    // length instead of buffering it or using chunked encoding.
                                    connection.setFixedLengthStreamingMode(bytes.length);
                                    try (OutputStream stream = new BufferedOutputStream(connection.getOutputStream())) {
                                        stream.write(bytes);
                                        stream.flush();
                                    }
                                    // Reading the response code completes the exchange; the code
                                    // is only logged at FINE, so a non-success status is not
                                    // treated as an error.
                                    int responseCode = connection.getResponseCode();
                                    LogPoster.LOGGER.fine("LogPoster.postLog: sent analytics, response code: " + responseCode);
                                } catch (NullPointerException | IOException | ClassCastException | AssertionError e) {
                                    LogPoster.LOGGER.warning("LogPoster.postLog: " + e.getMessage());
                                } finally {
                                    // connection stays null when opening failed, leaving nothing
                                    // to disconnect.
                                    if (connection != null) {
                                        try {
                                            connection.disconnect();
                                        } catch (Exception e) {
                                            LogPoster.LOGGER.warning(LogText.builder("LogPoster.postLog: ").append(e.getMessage()).toString());
                                        }
                                    }
                                }
                            }
                        }
                        // Runs whether or not the post was attempted or succeeded, so the session
                        // receives the message even with remote logging off.
                        if (session instanceof MessageListener) {
                            ((MessageListener) session).deliver(logMessage);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LOGGER.warning(LogText.builder("RemoteLogger.send: ").append(e.getMessage()).toString());
        }
    }

}
