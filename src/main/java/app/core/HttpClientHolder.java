/*
 * Lazily builds one shared OkHttpClient with three-minute connect, read and write timeouts and
 * hands the cached instance to callers.
 */
package app.core;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class HttpClientHolder {
    public static OkHttpClient client;

    public static OkHttpClient buildClient() {
        if (client == null) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            // 180 second timeouts
            httpClient.connectTimeout(180L, unit);
            httpClient.readTimeout(180L, unit);
            httpClient.writeTimeout(180L, unit);

            client = httpClient.build();
        }
        return client;
    }

    /**
     * Holds the class lock while checking and delegating to buildClient; later calls return the
     * cached client.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = buildClient();
        }
        return client;
    }
}
