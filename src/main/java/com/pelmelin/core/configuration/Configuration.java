package com.pelmelin.core.configuration;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.pelmelin.core.events.ReadIDTracker;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Class to configure basic settings of the SDK.
 */
@Keep
public class Configuration implements Serializable {
    private static final String TAG = Configuration.class.getSimpleName();

    /**
     * Setters return this so calls can be chained. Only setBaseUrl and setOpaqueId validate; both
     * throw IllegalArgumentException and keep the previous value.
     */
    private String baseUrl = System.getProperty("security.documentServer.url", "https://saas.pelmelin.com:443/odata/v1/ODataServlet/");
    private String accessKey;
    private String oAuthToken;
    private String opaqueId;
    private boolean pinningEnabled = true;
    private boolean showInstructionsEnabled = true;
    private int instructionsReplays = 2;
    private boolean showInstructionsAlwaysEnabled = false;
    private boolean showInstructionButtonEnabled = true;
    private boolean maskPersonalDataEnabled = false;
    private boolean allowScreenShotsEnabled = false;
    private DateFormat dateFormat = DateFormat.YYMMDD;
    private DateSeparator dateSeparator = DateSeparator.HYPHENS;
    /**
     * 15 * 60 * 1000 = 900000, which is 15 minutes in milliseconds. The product is an int, fits
     * easily, and is widened to long.
     */
    private long backgroundTimeout = 15 * 60 * 1000;
    private boolean debugEnabled = false;
    private String debugEmailAddress = null;
    /**
     * Transient, so it is not serialized: a deserialized copy has a null tracker and needs it set
     * again.
     */
    private transient ReadIDTracker readIDTracker = null;

    /**
     * Null until setLanguage is called, and getLanguage returns that null as is.
     */
    private Language language = null;

    /**
     * Checks if the url is valid
     *
     * @param url url to check
     */
    private void urlSanityCheck(final String url) {
        // Each check only records a message, so every failure ends in the single throw below.
        String message = null;
        // TextUtils.isEmpty covers both null and "", so a null url is rejected here and never
        // reaches the endsWith call in setBaseUrl.
        if (TextUtils.isEmpty(url)) {
            message = "Url should not be null or empty!";
        } else {
            try {
                // A string without a scheme, such as "host/path", throws MalformedURLException and
                // is reported as malformed.
                URL urlObj = new URL(url);
                if (!urlObj.getProtocol().equals("https")) { // only https allowed
                    message = "Only HTTPS is allowed!";
                }
            } catch (MalformedURLException e) { // isn't a url
                message = "The given URL is malformed!";
            }
        }
        // throw illegal argument exception
        if (message != null) {
            throw new IllegalArgumentException(message);
        }
    }

    public String getAccessKey() {
        return accessKey;
    }

    public long getBackgroundTimeout() {
        return backgroundTimeout;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public DateSeparator getDateSeparator() {
        return dateSeparator;
    }

    public String getDebugEmailAddress() {
        return debugEmailAddress;
    }

    public int getInstructionsReplays() {
        return instructionsReplays;
    }

    public Language getLanguage() {
        return language;
    }

    public String getOAuthToken() {
        return oAuthToken;
    }

    public String getOpaqueId() {
        return opaqueId;
    }

    public ReadIDTracker getReadIDTracker() {
        return readIDTracker;
    }

    /**
     * Returns the value set with {@link #setAllowScreenshotsEnabled(boolean)}.
     *
     * @return true to allow screenshots;
     * otherwise false
     */
    public boolean isAllowScreenShotsEnabled() {
        return allowScreenShotsEnabled;
    }

    /**
     * Returns the value set with {@link #setDebugEnabled(boolean)}.
     *
     * @return true if debug information is active for the SDK;
     * otherwise false
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isMaskPersonalDataEnabled() {
        return maskPersonalDataEnabled;
    }

    public boolean isPinningEnabled() {
        return pinningEnabled;
    }

    /**
     * Returns the value set with {@link #setShowInstructionButtonEnabled(boolean)}.
     *
     * @return true if the instructions button is enabled;
     * otherwise false
     */
    public boolean isShowInstructionButtonEnabled() {
        return showInstructionButtonEnabled;
    }

    /**
     * Returns the value set with {@link #setShowInstructionsAlwaysEnabled(boolean)}.
     *
     * @return true if instructions always need to be showed;
     * otherwise false
     */
    public boolean isShowInstructionsAlwaysEnabled() {
        return showInstructionsAlwaysEnabled;
    }

    /**
     * Returns the value set with {@link #setShowInstructionsEnabled(boolean)}.
     *
     * @return true if instructions need to be showed;
     * otherwise false
     */
    public boolean isShowInstructionsEnabled() {
        return showInstructionsEnabled;
    }

    /**
     * Sets the access key.
     *
     * @param accessKey the access key
     */
    public Configuration setAccessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    /**
     * Sets whether screenshots are allowed.
     * Normally this property should be set to false (which is default).
     *
     * @param allowScreenshotsEnabled true to allows screenshots;
     *                                otherwise false
     */
    public Configuration setAllowScreenshotsEnabled(boolean allowScreenshotsEnabled) {
        this.allowScreenShotsEnabled = allowScreenshotsEnabled;
        return this;
    }

    /**
     * Stored in the same unit as the 900000 default, milliseconds. There is no range check.
     */
    public Configuration setBackgroundTimeout(long backgroundTimeout) {
        this.backgroundTimeout = backgroundTimeout;
        return this;
    }

    public Configuration setBaseUrl(String baseUrl) {
        // Validation runs before assignment, so an invalid url throws and leaves the old baseUrl
        // unchanged.
        urlSanityCheck(baseUrl);
        this.baseUrl = baseUrl;

        if (!baseUrl.endsWith("/")) {
            this.baseUrl += "/";
        }

        return this;
    }

    public Configuration setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        return this;
    }

    public Configuration setDateSeparator(DateSeparator dateSeparator) {
        this.dateSeparator = dateSeparator;
        return this;
    }

    /**
     * Sets the e-mail address used for debugging.
     *
     * @param emailAddress e-mail address for debugging purposes.
     */
    public Configuration setDebugEmailAddress(String emailAddress) {
        this.debugEmailAddress = emailAddress;
        return this;
    }

    /**
     * Defines if debug information should be active for the SDK.
     *
     * @param debugEnabled true to enable debug information;
     *                     otherwise false
     */
    public Configuration setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        return this;
    }

    /**
     * Stored without a range check; the default is 2.
     */
    public Configuration setInstructionsReplays(int instructionsReplays) {
        this.instructionsReplays = instructionsReplays;
        return this;
    }
    /**
     * Sets the language for all displayed texts within the SDK.
     *
     * @param language language used in SDK
     */
    public Configuration setLanguage(Language language) {
        this.language = language;
        return this;
    }

    /**
     * Sets whether personal data shown in verification results should be masked.
     *
     * @param maskPersonalDataEnabled true to mask personal data shown in the scan results;
     *                                otherwise false
     */
    public Configuration setMaskPersonalDataEnabled(boolean maskPersonalDataEnabled) {
        this.maskPersonalDataEnabled = maskPersonalDataEnabled;
        return this;
    }

    /**
     * Sets the oAuth token.
     *
     * @param oAuthToken the oAuth token
     */
    public Configuration setOAuthToken(String oAuthToken) {
        this.oAuthToken = oAuthToken;
        return this;
    }

    /**
     * Sets the opaque ID.
     *
     * @param opaqueId the opaque ID, at most 255 characters
     */
    public Configuration setOpaqueId(String opaqueId) {
        String message = null;
        // Null is accepted and clears the ID. 255 characters pass, 256 throw.
        if (opaqueId != null && opaqueId.length() > 255) {
            message = "Opaque ID cannot be longer than 255 characters!";
        } else {
            // The assignment only happens in this branch, so a rejected ID leaves the previous one
            // in place.
            this.opaqueId = opaqueId;
        }
        // throw illegal argument exception
        if (message != null) {
            throw new IllegalArgumentException(message);
        }
        return this;
    }

    public Configuration setPinningEnabled(boolean pinningEnabled) {
        this.pinningEnabled = pinningEnabled;
        return this;
    }

    /**
     * Sets the {@link ReadIDTracker}. A null tracker is ignored.
     *
     * @param tracker the tracker implementation
     */
    public Configuration setReadIDTracker(final ReadIDTracker tracker) {
        // Null is ignored, so once a tracker is set, this setter cannot clear it.
        if (tracker != null) {
            this.readIDTracker = tracker;
        }
        return this;
    }

    /**
     * Handles the visibility of the instruction button.
     *
     * @param showInstructionButtonEnabled the visibility of the instruction button
     */
    public Configuration setShowInstructionButtonEnabled(boolean showInstructionButtonEnabled) {
        this.showInstructionButtonEnabled = showInstructionButtonEnabled;
        return this;
    }

    /**
     * Sets that instructions always need to be showed.
     *
     * @param showInstructionsAlwaysEnabled true when instructions need to always be showed;
     *                                      otherwise false
     */
    public Configuration setShowInstructionsAlwaysEnabled(boolean showInstructionsAlwaysEnabled) {
        this.showInstructionsAlwaysEnabled = showInstructionsAlwaysEnabled;
        return this;
    }

    /**
     * Sets that instructions need to be showed.
     *
     * @param showInstructionsEnabled true when instructions need to be showed;
     *                                otherwise false
     */
    public Configuration setShowInstructionsEnabled(boolean showInstructionsEnabled) {
        this.showInstructionsEnabled = showInstructionsEnabled;
        return this;
    }
}
