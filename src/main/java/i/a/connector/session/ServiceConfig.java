package i.a.connector.session;

import java.io.Serializable;
import java.net.URL;

/**
 * Contains connection configuration.
 */
public interface ServiceConfig extends Serializable {

    /**
     * Supported authentication methods.
     */
    enum AuthMethod {
        /**
         * Each value picks the header HttpRequest sets. A new value reaches HttpRequest's default
         * branch and fails with IOException until it is handled there.
         */
        ACCESSKEY,
        READY_TOKEN,
        BASIC,
        OAUTH
    }

    /**
     * User name and password for basic authentication.
     */
    String[] getBasicCredentials();

    /**
     * Request timeout.
     */
    long getTimeout();

    /**
     * Number of retries.
     */
    int getRetryCount();

    /**
     * Wait in milliseconds before fetching again after the retries ran out.
     */
    long getRetryDelay();

    /**
     * URL of the service endpoint.
     */
    URL getUrl();

    /**
     * Access key for the ACCESSKEY authentication method.
     */
    String getAccessKey();

    /**
     * OAuth access token.
     */
    String getOAuthToken();

    /**
     * Token for the READY_TOKEN authentication method.
     */
    String getSaasToken();

    /**
     * Authentication method.
     */
    AuthMethod getAuthMethod();
}
