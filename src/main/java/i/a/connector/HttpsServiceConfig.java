package i.a.connector;

import i.a.connector.session.ServiceConfig;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Mutable config with public fields. Timeout, retry count and delay, basic credentials and the SaaS token
 * are fixed here, so only URL, auth method, access key and OAuth token vary per instance.
 */
public class HttpsServiceConfig implements ServiceConfig, Serializable {

    public URL url;
    public AuthMethod authMethod;
    public String accessKey;
    public String oauthToken;

    /**
     * Sets the service URL. Only HTTPS is accepted; a trailing slash is added to the path when missing.
     */
    public HttpsServiceConfig setUrl(URL url) {
        // The check runs before anything is stored, so a rejected URL leaves the previous url in
        // place.
        if (!"https".equals(url.getProtocol())) {
            throw new IllegalArgumentException("Trying to send privacy sensitive data over an unencrypted HTTP " +
                    "connection: " + url.toString() + ". Please use HTTPS");
        }
        if(url.getPath() != null && !url.getPath().endsWith("/")) {
            try {
                this.url = new URL(url, url.getPath() + "/");
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("Malformed URL: " + url.toString());
            }
        } else {
            this.url = url;
        }
        return this;
    }

    @Override
    public String[] getBasicCredentials() {
        return new String[]{null, null};
    }

    @Override
    public URL getUrl() {
        return this.url;
    }

    @Override
    public String getAccessKey() {
        return this.accessKey;
    }

    @Override
    public String getOAuthToken() { return this.oauthToken; }

    @Override
    public AuthMethod getAuthMethod() {
        return this.authMethod;
    }

    @Override
    public long getTimeout() {
        return 30000L;
    }

    @Override
    public int getRetryCount() {
        return 5;
    }

    @Override
    public long getRetryDelay() {
        return 60000L;
    }

    @Override
    public String getSaasToken() {
        return null;
    }
}
