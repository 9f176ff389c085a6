/*
 * Keeps a pool of server-issued challenges and a SessionConfig, and tells weakly held listeners on
 * the Handler's thread when both are present, when the pool runs dry, or when fetching fails.
 * run() is meant for a worker thread: it requests the config once, then loops while running. Each
 * pass tops up the pool via retrieveChallenges and waits on lock until the first challenge nears
 * expiry or a response calls notify. The pool, failureCount and the in-flight flag are shared with
 * network callbacks under lock. run() does not set running, so it must already be true for the
 * loop to start.
 */
package app.allavo.session;

import java.net.HttpURLConnection;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.net.mime.JsonPart;
import app.net.mime.MimePart;
import app.passport.transport.CallbackFutureTask;
import app.util2.ErrorCallback;
import app.util2.ResultCallback;
import i.a.connector.ConnectorFactoryListener;
import i.a.connector.http.HttpException;
import i.a.connector.http.HttpRequest;
import i.a.connector.session.ServiceConfig;

@Deprecated
public class MrtdSessionFactory implements Runnable {
    public static final Logger LOGGER = Logger.getLogger("nl.galtatia");
    /**
     * new Handler() binds to the Looper of the constructing thread, so the factory must be created
     * on a thread with a Looper. Every listener callback is posted there.
     */
    public final Handler handler = new Handler();
    public final Set<WeakReference<ConnectorFactoryListener>> listeners = new HashSet();
    public volatile boolean ready = false;
    public volatile boolean running = false;
    /**
     * Set once failures reach the retry limit. While it is true, retrieveChallenges makes no
     * requests and leaves recovery to the ConfigRetryTask thread.
     */
    public volatile boolean shouldAwaitServerTimeResponse = false;
    /**
     * Blocks a second challenge request while one is in flight. Cleared by both callbacks and on
     * submit failure.
     */
    public boolean requestHasBeenSubmitted = false;
    /**
     * Counts empty or failed challenge responses. At the retry limit, countChallengesToRetrieve
     * returns 0.
     */
    public int failureCount = 0;
    public Thread worker = null;
    public SessionConfig config = null;
    public final Object lock = new Object();
    /**
     * Local clock minus server clock in ms, from the last challenge response; 0 when its date
     * header was missing or unparseable.
     */
    public long serverTimeOffset = 0;
    public final List<AaChallenge> challenges = new LinkedList();
    public final ServiceConfig settings;

    public MrtdSessionFactory(ServiceConfig settings) {
        this.settings = settings;
    }

    /**
     * i is put into the path, so 3 gives getChallenges(number=3) resolved against the service base
     * URL. A malformed result is logged and falls back to the base URL itself.
     */
    public final HttpRequest requestChallenges(int i) throws IOException {
        URL url = this.settings.getUrl();
        try {
            url = new URL(url, "getChallenges(number=%number%)".replace("%number%", i+""));
        } catch (MalformedURLException e) {
            LOGGER.log(Level.SEVERE, "We should not be able to reach this point with a bad base URL", e);
        }
        return new HttpRequest(url, this.settings, null, null);
    }

    /**
     * Reports only while running. stopWorker clears running first, so later errors in the same run
     * are dropped and the loop in run() exits at its next check.
     */
    public final void notifyFactoryError(final Throwable th) {
        if (this.running) {
            stopWorker();
            this.handler.post(new Runnable() {
                public void run() {
                    Iterator<WeakReference<ConnectorFactoryListener>> it = MrtdSessionFactory.this.listeners.iterator();
                    while (it.hasNext()) {
                        ConnectorFactoryListener listener = it.next().get();
                        if (listener != null) {
                            listener.factoryError(th);
                        } else {
                            it.remove();
                        }
                    }
                }
            });
        }
    }

    /**
     * The target pool size is five: the shortfall plus every challenge already stale, since stale
     * ones are removed only later in run(). Example: three held with one stale gives 5 - 3 + 1 =
     * 3. Returns 0 once failureCount reaches the retry limit.
     */
    public final int countChallengesToRetrieve() {
        int i = 0;
        synchronized (this.lock) {
            if (this.failureCount < this.settings.getRetryCount()) {
                i = (5 - this.challenges.size());
                LOGGER.log(Level.INFO, "Number of challenges to retrieve before counting stale: " + i);
                for (AaChallenge aaChallenge : this.challenges) {
                    // a challenge counts as stale once it is within three minutes of expiring
                    if (System.currentTimeMillis() - aaChallenge.fetchTime >= aaChallenge.expiryTime - 180000) {
                        i++;
                    }
                }
            }
        }
        LOGGER.log(Level.INFO, "Number of challenges to retrieve after counting stale: " + i);
        return i;
    }

    /**
     * Fires once per transition. It needs a challenge and the config, and ready is set before
     * posting so repeat calls post nothing. Both the config listener and the challenge callback
     * call it, so whichever arrives second makes the factory ready.
     */
    public final void notifyFactoryReady() {
        if (!this.ready && !this.challenges.isEmpty() && this.config != null) {
            this.ready = true;
            this.handler.post(new Runnable() {
                public void run() {
                    Iterator<WeakReference<ConnectorFactoryListener>> it = MrtdSessionFactory.this.listeners.iterator();
                    while (it.hasNext()) {
                        ConnectorFactoryListener listener = it.next().get();
                        if (listener != null) {
                            listener.factoryReady();
                        } else {
                            it.remove();
                        }
                    }
                }
            });
        }
    }

    /**
     * Counterpart to notifyFactoryReady. Only a ready factory whose pool is empty flips back, so
     * one that never became ready posts nothing.
     */
    public final void notifyFactoryUnavailable() {
        if (this.challenges.isEmpty() && this.ready) {
            this.ready = false;
            this.handler.post(new Runnable() {
                public void run() {
                    Iterator<WeakReference<ConnectorFactoryListener>> it = MrtdSessionFactory.this.listeners.iterator();
                    while (it.hasNext()) {
                        ConnectorFactoryListener listener = it.next().get();
                        if (listener != null) {
                            listener.factoryUnavailable();
                        } else {
                            it.remove();
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs wholly under lock. run() calls it while already holding lock, which works because Java
     * monitors are reentrant.
     */
    public final void retrieveChallenges() {
        synchronized (this.lock) {
            LOGGER.log(Level.INFO, "retrieveChallenges");
            if (this.requestHasBeenSubmitted) {
                LOGGER.log(Level.INFO, "request active, not retrieving challenges");
                return;
            }
            // True here means no request is made: either the factory is stopped or a config retry
            // is pending.
            boolean isCurrentlyFetchingNewChallenges = false;
            if (!this.running) {
                stopWorker();
                isCurrentlyFetchingNewChallenges = true;
            } else {
                if (!this.shouldAwaitServerTimeResponse) {
                    int numberOfFailsToFetchServerTime = this.failureCount;
                    int maxConfigFetchRetries = this.settings.getRetryCount();
                    // At the retry limit, recovery is handed once to a ConfigRetryTask thread; the
                    // flag keeps repeat calls from starting more threads.
                    if (numberOfFailsToFetchServerTime >= maxConfigFetchRetries) {
                        this.shouldAwaitServerTimeResponse = true;
                        new Thread(new ConfigRetryTask(this)).start();
                    }
                }
                isCurrentlyFetchingNewChallenges = this.shouldAwaitServerTimeResponse;
            }
            if (!isCurrentlyFetchingNewChallenges) {
                int challengesToRequest = countChallengesToRetrieve();
                if (challengesToRequest > 0) {
                    try {
                        // If submit() throws IOException, the in-flight flag is never set and the
                        // catch below counts a failure.
                        CallbackFutureTask<MimePart> submit = requestChallenges(challengesToRequest).submit();
                        this.requestHasBeenSubmitted = true;
                        // The callbacks can run on another thread, so they take lock themselves,
                        // and lock.notify wakes run() if it is waiting.
                        submit.execute(new ResultCallback() {
                            @Override
                            public void onResult(Object obj) {
                                MimePart part = (MimePart) obj;
                                Log.d("MRTDSessionFactory", "retrieveChallenges onSuccess");
                                if (part instanceof JsonPart) {
                                    JsonPart jsonPart = (JsonPart) part;
                                    Map<String, List<String>> map = jsonPart.headers;
                                    String X_GALTATIA_DATE = "X-Galtatia-Date";
                                    long offset = 0;
                                    if (map.containsKey(X_GALTATIA_DATE)) {
                                        List<String> list = map.get(X_GALTATIA_DATE);
                                        if (list == null || list.isEmpty()) {
                                            LOGGER.log(Level.WARNING, "Response header X-Galtatia-Date does not have a value!");
                                        } else {
                                            String str = list.get(0);
                                            if (str == null) {
                                                LOGGER.log(Level.WARNING, "Response header X-Galtatia-Date is null!");
                                            } else {
                                                Calendar instance = Calendar.getInstance();
                                                // The header is read as UTC in yyyy-MM-dd'T'HH:mm:ss
                                                // form. Example: local clock 12:00:05 with header
                                                // 12:00:00 gives an offset of 5000 ms.
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                                try {
                                                    instance.setTime(Objects.requireNonNull(simpleDateFormat.parse(str)));
                                                    offset = System.currentTimeMillis() - instance.getTimeInMillis();
                                                } catch (ParseException unused) {
                                                    LOGGER.log(Level.WARNING, "Could not parse X-Galtatia-Date: " + str);
                                                }
                                            }
                                        }
                                    } else {
                                        LOGGER.log(Level.WARNING, "Response header does not contain X-Galtatia-Date!");
                                    }
                                    // The offset is stored even when 0, so a response without a
                                    // usable date replaces an earlier offset.
                                    MrtdSessionFactory.this.serverTimeOffset = offset;
                                    AaChallenges challenges = AaChallenges.parseChallenges(jsonPart.json, offset);
                                    synchronized (MrtdSessionFactory.this.lock) {
                                        // A null or empty batch counts as a failure toward the
                                        // retry limit instead of adding challenges.
                                        if (challenges == null || challenges.challenges.isEmpty()) {
                                            MrtdSessionFactory.this.failureCount = MrtdSessionFactory.this.failureCount + 1;
                                        } else {
                                            MrtdSessionFactory.this.challenges.addAll(challenges.challenges);
                                            MrtdSessionFactory.LOGGER.log(Level.INFO, "Received " + challenges.challenges.size() + " challenges");
                                        }
                                        MrtdSessionFactory.this.lock.notify();
                                    }
                                    MrtdSessionFactory.this.notifyFactoryReady();
                                } else {
                                    MrtdSessionFactory.this.notifyFactoryError(new IllegalArgumentException("Challenges response is not a JSON response!"));
                                }
                                // Cleared last, so retrieveChallenges stays blocked until this
                                // response is fully handled, including a non-JSON body.
                                synchronized (MrtdSessionFactory.this.lock) {
                                    MrtdSessionFactory.this.requestHasBeenSubmitted = false;
                                }
                            }
                        }, new ErrorCallback() {
                            @Override
                            public void onError(Throwable th) {
                                Log.e("MRTDSessionFactory", "retrieveChallenges onError: " + th.getMessage(), th);
                                synchronized (MrtdSessionFactory.this.lock) {
                                    MrtdSessionFactory factory = MrtdSessionFactory.this;
                                    int i = factory.failureCount + 1;
                                    factory.failureCount = i;
                                    factory.requestHasBeenSubmitted = false;
                                    // An HTTP 401 is reported at once; other errors are reported
                                    // only when failures reach the retry limit. Reporting stops
                                    // the worker through notifyFactoryError.
                                    if ((th instanceof HttpException && ((HttpException) th).statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) || i >= factory.settings.getRetryCount()) {
                                        factory.notifyFactoryError(th);
                                    }
                                    factory.lock.notify();
                                }
                            }
                        });
                    } catch (IOException e) {
                        // The submit failure counts toward the retry limit and is reported at
                        // once, which stops the worker.
                        Log.e("MRTDSessionFactory", "retrieveChallenges error: " + e.getMessage(), e);
                        this.failureCount++;
                        this.requestHasBeenSubmitted = false;
                        notifyFactoryError(e);
                    }
                }
            }
        }
    }

    /**
     * This reads the pool and config directly instead of the ready flag, so it can be true before
     * listeners were told.
     */
    public boolean isReady() {
        boolean z;
        synchronized (this.lock) {
            z = !this.challenges.isEmpty() && this.config != null;
        }
        return z;
    }

    /**
     * Tells the listeners the current state: ready when a challenge and the config are held,
     * unavailable when the pool ran dry after being ready.
     */
    public void updateStatus() {
        // At most one of the two posts. Ready needs ready false and a non-empty pool, and
        // unavailable needs ready true and an empty pool.
        notifyFactoryReady();
        notifyFactoryUnavailable();
    }

    /**
     * Called under the lock after a challenge was taken from the pool.
     */
    public void onSessionTaken() {
        notifyFactoryUnavailable();
    }

    /**
     * Matches by identity and also prunes references whose listener was collected.
     */
    public void removeListener(ConnectorFactoryListener listener) {
        Iterator<WeakReference<ConnectorFactoryListener>> it = this.listeners.iterator();
        while (it.hasNext()) {
            ConnectorFactoryListener current = it.next().get();
            if (current != null) {
                if (current == listener) {
                    it.remove();
                }
            } else {
                it.remove();
            }
        }
    }

    /**
     * Interrupting the worker breaks it out of lock.wait, so the loop in run() sees running false
     * and ends.
     */
    public void stopWorker() {
        this.running = false;
        Thread worker = this.worker;
        if (worker != null) {
            worker.interrupt();
            this.worker = null;
        }
    }

    /**
     * Records its own thread so stopWorker can interrupt it. The config response is handled
     * asynchronously by ConfigResponseListener or ConfigErrorHandler. A submit failure clears
     * config and reports an error, which clears running so the loop is skipped.
     */
    @Override
    public void run() {
        this.worker = Thread.currentThread();
        try {
            URL url = this.settings.getUrl();
            try {
                url = new URL(url, "getConfig()");
            } catch (MalformedURLException e) {
                LOGGER.log(Level.SEVERE, "We should not be able to reach this point with a bad base URL", e);
            }
            new HttpRequest(url, this.settings, null, null).submit().execute(new ConfigResponseListener(this), new ConfigErrorHandler(this));
        } catch (IOException e2) {
            Log.e("MRTDSessionFactory", "retrieveConfig error: " + e2.getMessage(), e2);
            this.config = null;
            notifyFactoryError(e2);
        }
        while (this.running) {
            synchronized (this.lock) {
                if (!this.challenges.isEmpty()) {
                    AaChallenge first = challenges.get(0);
                    // The wait is the time left until expiryTime minus 180 s, measured on the
                    // server clock (local time minus serverTimeOffset). Example: offset 5000,
                    // local now 1,000,005,000 and expiryTime 1,000,300,000 give 1,000,120,000 -
                    // 1,000,000,000 = 120,000 ms.
                    long durationFromFetchToSessionUsageE180s = first.expiryTime - 180000;
                    long diffBetweenServerAndClientInMilli = System.currentTimeMillis() - this.serverTimeOffset;
                    long cameraLaunchAlert = durationFromFetchToSessionUsageE180s - diffBetweenServerAndClientInMilli;
                    boolean wasCameraStartedWithinDurationFromFetchToUsedPlus180s = cameraLaunchAlert < 0;
                    // Already inside the last 180 s, so the wait is recomputed from
                    // getFetchToUsedDurationWithMargin instead.
                    if (wasCameraStartedWithinDurationFromFetchToUsedPlus180s) {
                        cameraLaunchAlert = first.getFetchToUsedDurationWithMargin() - (System.currentTimeMillis() - this.serverTimeOffset);
                    }
                    if (cameraLaunchAlert > 0) {
                        try {
                            LOGGER.log(
                                    Level.INFO,
                                    "Waiting " + cameraLaunchAlert + " ms for next session to expire"
                            );
                            // wait releases lock, which lets response callbacks add challenges and
                            // notify. The loop goes on after a timeout, a notify or an interrupt
                            // alike, and the while condition catches a stop.
                            this.lock.wait(cameraLaunchAlert);
                        } catch (InterruptedException unused) {
                        }
                    }
                    // Challenges whose needsRefresh holds are dropped here, so the following
                    // refill replaces them.
                    Iterator<AaChallenge> iterator = this.challenges.iterator();
                    while (iterator.hasNext()) {
                        AaChallenge next = iterator.next();
                        if (next.needsRefresh()) {
                            Log.d("MRTDSessionFactory", "Culling challenge with TTL " + (next.getFetchToUsedDurationWithMargin() - (System.currentTimeMillis() - this.serverTimeOffset)));
                            iterator.remove();
                        }
                    }

                    notifyFactoryUnavailable();
                    retrieveChallenges();
                } else {
                    // Empty pool: request, then block with no timeout until a callback notifies or
                    // stopWorker interrupts.
                    retrieveChallenges();
                    try {
                        this.lock.wait();
                    } catch (InterruptedException unused) {
                    }
                }
            }
        }
    }
}
