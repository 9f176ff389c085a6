/*
 * Holds timing data for one remote call: a nullable duration and a nullable timeout flag.
 * Instances come either from the static of factory, which uses the private all-fields constructor,
 * or from the no-argument constructor plus setters. equals and hashCode both compare the two
 * fields, and a null field matches only a null field.
 */
package nl.galtatia.mrtd.model.api;

import java.io.Serializable;

public class APICall implements Serializable {
    /**
     * Changing this number makes instances serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 532214L;
    private Long duration;
    private Boolean timeout;

    public APICall() {}

    public static APICall of(
        final Long duration,
        final Boolean timeout
    ) {
        return new APICall(
            duration,
            timeout
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        APICall apiCall = (APICall) obj;

        // A null duration matches only a null duration; otherwise Long.equals decides, so 5L and
        // 5L are equal even when they are separate objects.
        if (duration != null ? !duration.equals(apiCall.duration) : apiCall.duration != null) return false;
        return timeout != null ? timeout.equals(apiCall.timeout) : apiCall.timeout == null;

    }

    public Long getDuration() {
        return duration;
    }

    public Boolean getTimeout() {
        return timeout;
    }

    @Override
    public int hashCode() {
        // Combines the two field hashes as 31*a+b, with null counted as 0; for example, duration
        // null and timeout true give 31*0+1231 = 1231.
        int result = duration != null ? duration.hashCode() : 0;
        result = 31 * result + (timeout != null ? timeout.hashCode() : 0);
        return result;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setTimeout(Boolean timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        return "APICall{" +
            "duration=" + duration +
            ", timeout=" + timeout +
            '}';
    }

    private APICall(
        final Long duration,
        final Boolean timeout
    ) {
        this.duration = duration;
        this.timeout = timeout;
    }
}
