package app.core;

import j.f0.c_2;
import j.u;

import java.util.concurrent.TimeUnit;

public class HttpClientHolder {
    public static u client;

    /**
     * Builds the client on the first call and caches it in client. Later calls return that same
     * instance.
     */
    public static u buildClient() {
        if (client == null) {
            u.b_2 httpClient = new u.b_2();
            TimeUnit unit = TimeUnit.SECONDS;
            // 180 second timeouts
            httpClient.s = c_2.d("timeout", 180L, unit);
            httpClient.t = c_2.d("timeout", 180L, unit);
            httpClient.u_2 = c_2.d("timeout", 180L, unit);

            client = new u(httpClient);
        }
        return client;
    }

    /**
     * Holds the class lock while checking, so callers that use this method share one build.
     */
    public static synchronized u getClient() {
        if (client == null) {
            client = buildClient();
        }
        return client;
    }
}
