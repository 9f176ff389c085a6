package app.allavo.session;

import java.io.Serializable;

/**
 * A challenge the server issued for one session: the session id, the active authentication
 * challenge bytes, the expiry (server clock, ms) and the token that authorises the session's
 * analytics posts.
 */
public class AaChallenge implements Serializable {

    /**
     * A challenge is not handed out in its last minute.
     */
    public static final long MARGIN = 60000L;

    public final String sessionId;
    public final byte[] challenge;
    public final long expiryTime;
    public final String jwtToken;
    /**
     * Device clock when fetched, and device minus server clock at that time.
     */
    public final long fetchTime;
    public final long serverTimeOffset;

    public AaChallenge(String sessionId, byte[] challenge, long expiryTime, String jwtToken, long serverTimeOffset) {
        this.sessionId = sessionId;
        this.challenge = challenge;
        this.expiryTime = expiryTime;
        this.jwtToken = jwtToken;
        this.fetchTime = System.currentTimeMillis();
        this.serverTimeOffset = serverTimeOffset;
    }

    /**
     * The last server time at which the challenge may still be used.
     */
    public long getFetchToUsedDurationWithMargin() {
        return expiryTime - MARGIN;
    }

    public boolean needsRefresh() {
        return System.currentTimeMillis() - serverTimeOffset >= getFetchToUsedDurationWithMargin();
    }
}
