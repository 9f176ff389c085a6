/*
 * Mutable, serializable report of an NFC document read: counters, timings, tag found and lost
 * timestamp arrays, detected tag types, the NfcAttempt list, per-phase PerformanceMetrics and
 * per-phase StatusCodeCounts. Callers fill it through setters, and add attempts to the list that
 * getAttempts returns, since that list has no setter. equals, hashCode and toString are written
 * out by hand and cover the same twelve instance fields, comparing and printing arrays by content,
 * so a new field has to be added to all three to keep them consistent.
 */
package app.document.verification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NfcReport implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 124355L;
    /**
     * No getter exists; the value is read only by equals, hashCode and toString.
     */
    private Integer readAttempts;

    /**
     * Starts empty rather than null and has no setter, so the list from getAttempts is the one
     * callers add to and the one equals and hashCode read.
     */
    private List<NfcAttempt> attempts = new ArrayList<>();

    public List<NfcAttempt> getAttempts() {
        return attempts;
    }

    private Long findTime;

    /**
     * Starts as an empty PerformanceMetrics, so getNfcPerformanceMetrics returns non-null unless
     * the setter is given null.
     */
    private PerformanceMetrics nfcPerformanceMetrics = new PerformanceMetrics();

    /**
     * Unlike nfcPerformanceMetrics this starts null, so its getter returns null until the setter
     * runs.
     */
    private StatusCodeCounts nfcCommunicationStatusCodeCounts;

    private Boolean NFCTypeA;

    private Boolean NFCTypeB;

    private Long readTime;

    /**
     * Null until set; the getter and setter pass the array reference itself, so later writes to it
     * by the caller change this report and its equals and hashCode.
     */
    private long[] tagFoundTimestamps;

    public StatusCodeCounts getNfcCommunicationStatusCodeCounts() {
        return nfcCommunicationStatusCodeCounts;
    }

    private long[] tagLostTimestamps;

    private String[] tagTechnology;

    /**
     * Primitive, so it defaults to false and needs no null check in equals or hashCode.
     */
    private boolean extendedLengthFallbackTriggered;


    /**
     * Compares the flag first, then each object field with a null-safe check in which two nulls
     * count as equal, then the arrays by element content. instanceof lets subclasses match and
     * makes a null argument return false.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof NfcReport)) return false;
        final NfcReport other = (NfcReport) o;
        if (this.extendedLengthFallbackTriggered != other.extendedLengthFallbackTriggered) return false;
        final Object this$readAttempts = this.readAttempts;
        final Object other$readAttempts = other.readAttempts;
        if (this$readAttempts == null ? other$readAttempts != null : !this$readAttempts.equals(other$readAttempts))
            return false;
        final Object this$findTime = this.findTime;
        final Object other$findTime = other.findTime;
        if (this$findTime == null ? other$findTime != null : !this$findTime.equals(other$findTime)) return false;
        final Object this$NFCTypeA = this.NFCTypeA;
        final Object other$NFCTypeA = other.NFCTypeA;
        if (this$NFCTypeA == null ? other$NFCTypeA != null : !this$NFCTypeA.equals(other$NFCTypeA))
            return false;
        final Object this$NFCTypeB = this.NFCTypeB;
        final Object other$NFCTypeB = other.NFCTypeB;
        if (this$NFCTypeB == null ? other$NFCTypeB != null : !this$NFCTypeB.equals(other$NFCTypeB))
            return false;
        final Object this$readTime = this.readTime;
        final Object other$readTime = other.readTime;
        if (this$readTime == null ? other$readTime != null : !this$readTime.equals(other$readTime)) return false;
        final Object this$attempts = this.attempts;
        final Object other$attempts = other.attempts;
        if (this$attempts == null ? other$attempts != null : !this$attempts.equals(other$attempts)) return false;
        final Object this$nfcPerformanceMetrics = this.nfcPerformanceMetrics;
        final Object other$nfcPerformanceMetrics = other.nfcPerformanceMetrics;
        if (this$nfcPerformanceMetrics == null ? other$nfcPerformanceMetrics != null : !this$nfcPerformanceMetrics.equals(other$nfcPerformanceMetrics))
            return false;
        final Object this$nfcCommunicationStatusCodeCounts = this.nfcCommunicationStatusCodeCounts;
        final Object other$nfcCommunicationStatusCodeCounts = other.nfcCommunicationStatusCodeCounts;
        if (this$nfcCommunicationStatusCodeCounts == null ? other$nfcCommunicationStatusCodeCounts != null : !this$nfcCommunicationStatusCodeCounts.equals(other$nfcCommunicationStatusCodeCounts))
            return false;
        // Arrays match by content, not identity: two distinct arrays both holding {1, 2} are
        // equal, and two null arrays are equal too.
        if (!java.util.Arrays.equals(this.tagFoundTimestamps, other.tagFoundTimestamps)) return false;
        if (!java.util.Arrays.equals(this.tagLostTimestamps, other.tagLostTimestamps)) return false;
        if (!java.util.Arrays.deepEquals(this.tagTechnology, other.tagTechnology)) return false;
        return true;
    }

    /**
     * Folds the fields in the same order as equals using result = result * 59 + part, with 79 or
     * 97 for the flag and 43 for a null field, so reports that are equal hash alike. With the flag
     * false the first step gives 1 * 59 + 97 = 156; int overflow later just wraps.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.extendedLengthFallbackTriggered ? 79 : 97);
        final Object $readAttempts = this.readAttempts;
        result = result * PRIME + ($readAttempts == null ? 43 : $readAttempts.hashCode());
        final Object $findTime = this.findTime;
        result = result * PRIME + ($findTime == null ? 43 : $findTime.hashCode());
        final Object $NFCTypeA = this.NFCTypeA;
        result = result * PRIME + ($NFCTypeA == null ? 43 : $NFCTypeA.hashCode());
        final Object $NFCTypeB = this.NFCTypeB;
        result = result * PRIME + ($NFCTypeB == null ? 43 : $NFCTypeB.hashCode());
        final Object $readTime = this.readTime;
        result = result * PRIME + ($readTime == null ? 43 : $readTime.hashCode());
        final Object $attempts = this.attempts;
        result = result * PRIME + ($attempts == null ? 43 : $attempts.hashCode());
        final Object $nfcPerformanceMetrics = this.nfcPerformanceMetrics;
        result = result * PRIME + ($nfcPerformanceMetrics == null ? 43 : $nfcPerformanceMetrics.hashCode());
        final Object $nfcCommunicationStatusCodeCounts = this.nfcCommunicationStatusCodeCounts;
        result = result * PRIME + ($nfcCommunicationStatusCodeCounts == null ? 43 : $nfcCommunicationStatusCodeCounts.hashCode());
        // Arrays.hashCode gives 0 for a null array and otherwise hashes by content, matching
        // Arrays.equals above.
        result = result * PRIME + java.util.Arrays.hashCode(this.tagFoundTimestamps);
        result = result * PRIME + java.util.Arrays.hashCode(this.tagLostTimestamps);
        result = result * PRIME + java.util.Arrays.deepHashCode(this.tagTechnology);
        return result;
    }

    public PerformanceMetrics getNfcPerformanceMetrics() {
        return this.nfcPerformanceMetrics;
    }

    public long[] getTagFoundTimestamps() {
        return this.tagFoundTimestamps;
    }

    public long[] getTagLostTimestamps() {
        return this.tagLostTimestamps;
    }

    public void setExtendedLengthFallbackTriggered(final boolean extendedLengthFallbackTriggered) {
        this.extendedLengthFallbackTriggered = extendedLengthFallbackTriggered;
    }

    public void setFindTime(final Long findTime) {
        this.findTime = findTime;
    }

    public void setNFCTypeA(final Boolean NFCTypeA) {
        this.NFCTypeA = NFCTypeA;
    }

    public void setNFCTypeB(final Boolean NFCTypeB) {
        this.NFCTypeB = NFCTypeB;
    }

    public void setNfcCommunicationStatusCodeCounts(final StatusCodeCounts nfcCommunicationStatusCodeCounts) {
        this.nfcCommunicationStatusCodeCounts = nfcCommunicationStatusCodeCounts;
    }

    public void setNfcPerformanceMetrics(final PerformanceMetrics nfcPerformanceMetrics) {
        this.nfcPerformanceMetrics = nfcPerformanceMetrics;
    }

    public void setReadAttempts(final Integer readAttempts) {
        this.readAttempts = readAttempts;
    }

    public void setReadTime(final Long readTime) {
        this.readTime = readTime;
    }

    /**
     * Arrays print by content and null fields print as null; the text starts with NFC( rather than
     * the class name.
     */
    public String toString() {
        return "NFC(readAttempts=" + this.readAttempts + ", attempts=" + this.attempts + ", findTime=" + this.findTime + ", nfcPerformanceMetrics=" + this.nfcPerformanceMetrics + ", nfcCommunicationStatusCodeCounts=" + this.nfcCommunicationStatusCodeCounts + ", NFCTypeA=" + this.NFCTypeA + ", NFCTypeB=" + this.NFCTypeB + ", readTime=" + this.readTime + ", tagFoundTimestamps=" + java.util.Arrays.toString(this.tagFoundTimestamps) + ", tagLostTimestamps=" + java.util.Arrays.toString(this.tagLostTimestamps) + ", tagTechnology=" + java.util.Arrays.deepToString(this.tagTechnology) + ", extendedLengthFallbackTriggered=" + this.extendedLengthFallbackTriggered + ")";
    }

    public void setTagFoundTimestamps(final long[] tagFoundTimestamps) {
        this.tagFoundTimestamps = tagFoundTimestamps;
    }

    public void setTagLostTimestamps(final long[] tagLostTimestamps) {
        this.tagLostTimestamps = tagLostTimestamps;
    }

    public void setTagTechnology(final String[] tagTechnology) {
        this.tagTechnology = tagTechnology;
    }
}
