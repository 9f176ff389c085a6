package nl.galtatia.logging.android;

import android.text.TextUtils;

import androidx.annotation.Keep;

import textutil.LogText;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

/**
 * Where remote logs are sent and whether sending is on at all. Remote logging is off until
 * setEnabled(true).
 */
public class LoggerConfiguration {

    public static final Logger LOGGER = Logger.getLogger("nl.galtatia");

    public static final LoggerConfiguration INSTANCE = new LoggerConfiguration();
    
    private static final String ACCEPTOR1_URL = System.getProperty("security.logAcceptor.url", "https://loggingacceptor1.example");

    public boolean enabled;

    public URL url;

    @Keep
    public static LoggerConfiguration getInstance() {
        return INSTANCE;
    }

    /**
     * Starts with the default acceptor URL. If that URL were rejected, url would stay null and
     * only a warning is logged.
     */
    public LoggerConfiguration() {
        try {
            setUrl(ACCEPTOR1_URL);
        } catch (MalformedURLException e) {
            LOGGER.warning(LogText.builder("LoggerConfiguration: ").append(e.getMessage()).toString());
        }
    }

    @Keep
    public URL getUrl() {
        return url;
    }

    @Keep
    public void setUrl(final String url) throws MalformedURLException {
        if (TextUtils.isEmpty(url)) {
            throw new MalformedURLException("url is null or empty");
        }
        URL u = new URL(url);
        if (u.getProtocol().equals("https")) {
            this.url = u;
        } else {
            throw new MalformedURLException(LogText.builder("Unsupported protocol: ").append(u.getProtocol()).toString());
        }
    }

    @Keep
    public boolean isEnabled() {
        return enabled;
    }

    @Keep
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
