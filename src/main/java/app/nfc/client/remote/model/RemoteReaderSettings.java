package app.nfc.client.remote.model;

import java.net.URL;

import app.nfc.reader.ReaderSettings;

/**
 * Reader settings of a read whose results go to a document server: where the server is and how
 * its HTTP calls are retried.
 */
public class RemoteReaderSettings extends ReaderSettings {

    private final URL serverBaseUrl;
    private final int httpRetries;
    private final long httpWaitPeriod;

    public RemoteReaderSettings(URL serverBaseUrl, int httpRetries, long httpWaitPeriod) {
        this.serverBaseUrl = serverBaseUrl;
        this.httpRetries = httpRetries;
        this.httpWaitPeriod = httpWaitPeriod;
    }

    public URL getServerBaseUrl() {
        return serverBaseUrl;
    }

    public int getHttpRetries() {
        return httpRetries;
    }

    public long getHttpWaitPeriod() {
        return httpWaitPeriod;
    }
}
