/*
 * Pairs a status code string with how often it occurred, built directly or filtered through
 * createIfValid.
 */
package app.document.verification;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@AllArgsConstructor
@EqualsAndHashCode
public class StatusCodeCount implements Serializable {

    private static final long serialVersionUID = 564965L;

    private String statusCode = "";

    @Setter
    private int count;

    /**
     * Leaves statusCode as the empty string and count at 0.
     */
    public StatusCodeCount() {
    }

    /**
     * Returns null instead of an object when the code is null, blank after trimming, or the count
     * is below 1; otherwise stores the trimmed code. For example (" ab ", 3) yields code "ab" with
     * count 3, while ("ab", 0) yields null.
     */
    public static StatusCodeCount createIfValid(final String statusCode,
                                                final int count) {
        final StatusCodeCount result;

        if (statusCode == null) {
            result = null;
        } else if (count < 1) {
            result = null;
        } else {
            final var trimmedStatusCode = statusCode.trim();

            if (trimmedStatusCode.isEmpty()) {
                result = null;
            } else {
                result = new StatusCodeCount(trimmedStatusCode, count);
            }
        }

        return result;
    }

    public String toString() {
        return "NFCCommunicationStatusCodeCount(statusCode=" + this.statusCode + ", count=" + this.count + ")";
    }
}
