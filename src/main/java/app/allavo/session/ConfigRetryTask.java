/*
 * Waits the configured retry delay, then clears the factory's failure count and its server-time
 * wait flag and wakes one thread waiting on the factory's lock.
 */
package app.allavo.session;

public class ConfigRetryTask implements Runnable {
    public final MrtdSessionFactory session;

    public ConfigRetryTask(MrtdSessionFactory session) {
        this.session = session;
    }

    @Override
    public void run() {
        try {
            // An interruption only ends the wait early, and the reset below still runs.
            Thread.sleep(this.session.settings.getRetryDelay());
        } catch (InterruptedException e) {
        }
        // notify requires holding the monitor of session.lock, so the state reset and the wake-up
        // happen together under it.
        synchronized (this.session.lock) {
            this.session.failureCount = 0;
            this.session.shouldAwaitServerTimeResponse = false;
            this.session.lock.notify();
        }
    }
}
