/*
 * Carries the settings for an Mrtd reading as one serializable bean: flags for AA, BAC, PACE, EAC
 * chip authentication and DSCS, NFC and extended-length buffer and timing values, server retry
 * settings, the CSCA keystore type, the document type, allowed file ids and an access control
 * priority string. Every instance field is a reference type (Boolean, Integer, String or int[])
 * left null until its setter runs, so "not set" stays distinct from false or zero. equals,
 * hashCode and toString each cover all nineteen instance fields, handling the allowedFIDs array by
 * content. No value is checked or defaulted here.
 */
package app.document.verification;

import java.io.Serializable;
import java.util.Arrays;

public class MrtdConfiguration implements Serializable
{
	// enable the authentication of the passport by AA
	private Boolean AAEnabled;

	// allowed file identifiers (FIDs)
	private int[] allowedFIDs;

	// enable basic access control by default
	private Boolean BACByDefaultEnabled;

	// the server base URL
	private String clientServerBaseUrl;

	// the number of http retries on communication with the server
	private Integer clientServerHttpRetries;

	// the wait period between http retries
	private Integer clientServerHttpWaitPeriod;

	// the keystore type of the keystore for storing CSCAs
	private String CSCAKeyStoreType;

	// enables the debug mode
	private Boolean debugModeEnabled;

	// defines the document type to read
	private String documentType;

	/**
	 * Boxed flag, used under the name DSCSEnabled as it stands; null means not set and, like the
	 * other flags, does not compare equal to FALSE.
	 */
	private Boolean DSCSEnabled;

	// enables EAC chip authentication
	private Boolean EACCAEnabled;

	// enables extended-length APDUs
	private Boolean extendedLengthAPDUEnabled;

	// maximal buffer size for the extended-length MRTD connection
	// (data size per block)
	private Integer extendedLengthMaxBufferBlockSize;

	// mute time for the NFC foreground dispatch
	@Deprecated
	private Integer NFCForegroundDispatchMuteTime;

	// maximal buffer size for the NFC connection (data size per block)
	private Integer NFCMaxBufferBlockSize;

	// the minimal timeout for the IsoDep in NFC connections
	private Integer NFCMinimalIsoDepTimeout;

	// Presence Check Delay for NFC reader mode
	private Integer NFCReaderModePresenceCheckDelay;

	// enables PACE
	private Boolean PACEEnabled;

	/**
	 * Free-form string, stored and compared exactly and case-sensitively; no parsing or validation
	 * happens here.
	 */
	private String accessControlPriority;

    /**
     * Stores the value as given; passing null marks AA as not set rather than disabled, and equals
     * treats null and FALSE as different.
     */
    public void setAAEnabled(Boolean AAEnabled) {
        this.AAEnabled = AAEnabled;
    }

    public void setAccessControlPriority(String accessControlPriority) {
        this.accessControlPriority = accessControlPriority;
    }

    /**
     * Compares all nineteen instance fields, each null-safely: two nulls match, but null and a
     * value do not. The order of checks differs from declaration order, but the result does not
     * depend on it.
     */
    public boolean equals(final Object o) {
        if(o == this) return true;
        if(!(o instanceof MrtdConfiguration)) return false;
        final MrtdConfiguration other = (MrtdConfiguration) o;
        final Object this$AAEnabled = this.AAEnabled;
        final Object other$AAEnabled = other.AAEnabled;
        if(this$AAEnabled == null ? other$AAEnabled != null : !this$AAEnabled.equals(other$AAEnabled)) return false;
        final Object this$BACByDefaultEnabled = this.BACByDefaultEnabled;
        final Object other$BACByDefaultEnabled = other.BACByDefaultEnabled;
        if(this$BACByDefaultEnabled == null ? other$BACByDefaultEnabled != null : !this$BACByDefaultEnabled.equals(other$BACByDefaultEnabled))
            return false;
        final Object this$clientServerHttpRetries = this.clientServerHttpRetries;
        final Object other$clientServerHttpRetries = other.clientServerHttpRetries;
        if(this$clientServerHttpRetries == null ? other$clientServerHttpRetries != null : !this$clientServerHttpRetries.equals(other$clientServerHttpRetries))
            return false;
        final Object this$clientServerHttpWaitPeriod = this.clientServerHttpWaitPeriod;
        final Object other$clientServerHttpWaitPeriod = other.clientServerHttpWaitPeriod;
        if(this$clientServerHttpWaitPeriod == null ? other$clientServerHttpWaitPeriod != null : !this$clientServerHttpWaitPeriod.equals(other$clientServerHttpWaitPeriod))
            return false;
        final Object this$debugModeEnabled = this.debugModeEnabled;
        final Object other$debugModeEnabled = other.debugModeEnabled;
        if(this$debugModeEnabled == null ? other$debugModeEnabled != null : !this$debugModeEnabled.equals(other$debugModeEnabled))
            return false;
        final Object this$DSCSEnabled = this.DSCSEnabled;
        final Object other$DSCSEnabled = other.DSCSEnabled;
        if(this$DSCSEnabled == null ? other$DSCSEnabled != null : !this$DSCSEnabled.equals(other$DSCSEnabled)) return false;
        final Object this$EACCAEnabled = this.EACCAEnabled;
        final Object other$EACCAEnabled = other.EACCAEnabled;
        if(this$EACCAEnabled == null ? other$EACCAEnabled != null : !this$EACCAEnabled.equals(other$EACCAEnabled)) return false;
        final Object this$extendedLengthAPDUEnabled = this.extendedLengthAPDUEnabled;
        final Object other$extendedLengthAPDUEnabled = other.extendedLengthAPDUEnabled;
        if(this$extendedLengthAPDUEnabled == null ? other$extendedLengthAPDUEnabled != null : !this$extendedLengthAPDUEnabled.equals(other$extendedLengthAPDUEnabled))
            return false;
        final Object this$extendedLengthMaxBufferBlockSize = this.extendedLengthMaxBufferBlockSize;
        final Object other$extendedLengthMaxBufferBlockSize = other.extendedLengthMaxBufferBlockSize;
        if(this$extendedLengthMaxBufferBlockSize == null ? other$extendedLengthMaxBufferBlockSize != null : !this$extendedLengthMaxBufferBlockSize.equals(other$extendedLengthMaxBufferBlockSize))
            return false;
        final Object this$NFCForegroundDispatchMuteTime = this.NFCForegroundDispatchMuteTime;
        final Object other$NFCForegroundDispatchMuteTime = other.NFCForegroundDispatchMuteTime;
        if(this$NFCForegroundDispatchMuteTime == null ? other$NFCForegroundDispatchMuteTime != null : !this$NFCForegroundDispatchMuteTime.equals(other$NFCForegroundDispatchMuteTime))
            return false;
        final Object this$NFCMaxBufferBlockSize = this.NFCMaxBufferBlockSize;
        final Object other$NFCMaxBufferBlockSize = other.NFCMaxBufferBlockSize;
        if(this$NFCMaxBufferBlockSize == null ? other$NFCMaxBufferBlockSize != null : !this$NFCMaxBufferBlockSize.equals(other$NFCMaxBufferBlockSize))
            return false;
        final Object this$NFCMinimalIsoDepTimeout = this.NFCMinimalIsoDepTimeout;
        final Object other$NFCMinimalIsoDepTimeout = other.NFCMinimalIsoDepTimeout;
        if(this$NFCMinimalIsoDepTimeout == null ? other$NFCMinimalIsoDepTimeout != null : !this$NFCMinimalIsoDepTimeout.equals(other$NFCMinimalIsoDepTimeout))
            return false;
        final Object this$NFCReaderModePresenceCheckDelay = this.NFCReaderModePresenceCheckDelay;
        final Object other$NFCReaderModePresenceCheckDelay = other.NFCReaderModePresenceCheckDelay;
        if(this$NFCReaderModePresenceCheckDelay == null ? other$NFCReaderModePresenceCheckDelay != null : !this$NFCReaderModePresenceCheckDelay.equals(other$NFCReaderModePresenceCheckDelay))
            return false;
        final Object this$PACEEnabled = this.PACEEnabled;
        final Object other$PACEEnabled = other.PACEEnabled;
        if(this$PACEEnabled == null ? other$PACEEnabled != null : !this$PACEEnabled.equals(other$PACEEnabled)) return false;
        // Arrays.equals compares length and then elements in order: {1, 2} matches a separate {1,
        // 2} array but not {2, 1}, two null arrays match, and null never matches an empty array.
        if(!java.util.Arrays.equals(this.allowedFIDs, other.allowedFIDs)) return false;
        final Object this$clientServerBaseUrl = this.clientServerBaseUrl;
        final Object other$clientServerBaseUrl = other.clientServerBaseUrl;
        if(this$clientServerBaseUrl == null ? other$clientServerBaseUrl != null : !this$clientServerBaseUrl.equals(other$clientServerBaseUrl))
            return false;
        final Object this$CSCAKeyStoreType = this.CSCAKeyStoreType;
        final Object other$CSCAKeyStoreType = other.CSCAKeyStoreType;
        if(this$CSCAKeyStoreType == null ? other$CSCAKeyStoreType != null : !this$CSCAKeyStoreType.equals(other$CSCAKeyStoreType))
            return false;
        final Object this$documentType = this.documentType;
        final Object other$documentType = other.documentType;
        if(this$documentType == null ? other$documentType != null : !this$documentType.equals(other$documentType))
            return false;
        final Object this$accessControlPriority = this.accessControlPriority;
        final Object other$accessControlPriority = other.accessControlPriority;
        if(this$accessControlPriority == null ? other$accessControlPriority != null : !this$accessControlPriority.equals(other$accessControlPriority))
            return false;
        return true;
    }

    /**
     * Fixed id for Java serialization; keep it unchanged when fields are added so previously
     * serialized configurations still load, with the new fields left null.
     */
    private static final long serialVersionUID = 79557L;

    /**
     * Starts at 1 and folds each field in with multiplier 59, covering the same fields as equals
     * so equal configurations hash equally. Example: AAEnabled TRUE gives 1*59+1231 = 1290 because
     * Boolean.TRUE hashes to 1231, while AAEnabled null gives 1*59+43 = 102. Int overflow in later
     * steps wraps without error.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $AAEnabled = this.AAEnabled;
        result = result * PRIME + ($AAEnabled == null ? 43 : $AAEnabled.hashCode());
        final Object $BACByDefaultEnabled = this.BACByDefaultEnabled;
        result = result * PRIME + ($BACByDefaultEnabled == null ? 43 : $BACByDefaultEnabled.hashCode());
        final Object $clientServerHttpRetries = this.clientServerHttpRetries;
        result = result * PRIME + ($clientServerHttpRetries == null ? 43 : $clientServerHttpRetries.hashCode());
        final Object $clientServerHttpWaitPeriod = this.clientServerHttpWaitPeriod;
        result = result * PRIME + ($clientServerHttpWaitPeriod == null ? 43 : $clientServerHttpWaitPeriod.hashCode());
        final Object $debugModeEnabled = this.debugModeEnabled;
        result = result * PRIME + ($debugModeEnabled == null ? 43 : $debugModeEnabled.hashCode());
        final Object $DSCSEnabled = this.DSCSEnabled;
        result = result * PRIME + ($DSCSEnabled == null ? 43 : $DSCSEnabled.hashCode());
        final Object $EACCAEnabled = this.EACCAEnabled;
        result = result * PRIME + ($EACCAEnabled == null ? 43 : $EACCAEnabled.hashCode());
        final Object $extendedLengthAPDUEnabled = this.extendedLengthAPDUEnabled;
        result = result * PRIME + ($extendedLengthAPDUEnabled == null ? 43 : $extendedLengthAPDUEnabled.hashCode());
        final Object $extendedLengthMaxBufferBlockSize = this.extendedLengthMaxBufferBlockSize;
        result = result * PRIME + ($extendedLengthMaxBufferBlockSize == null ? 43 : $extendedLengthMaxBufferBlockSize.hashCode());
        final Object $NFCForegroundDispatchMuteTime = this.NFCForegroundDispatchMuteTime;
        result = result * PRIME + ($NFCForegroundDispatchMuteTime == null ? 43 : $NFCForegroundDispatchMuteTime.hashCode());
        final Object $NFCMaxBufferBlockSize = this.NFCMaxBufferBlockSize;
        result = result * PRIME + ($NFCMaxBufferBlockSize == null ? 43 : $NFCMaxBufferBlockSize.hashCode());
        final Object $NFCMinimalIsoDepTimeout = this.NFCMinimalIsoDepTimeout;
        result = result * PRIME + ($NFCMinimalIsoDepTimeout == null ? 43 : $NFCMinimalIsoDepTimeout.hashCode());
        final Object $NFCReaderModePresenceCheckDelay = this.NFCReaderModePresenceCheckDelay;
        result = result * PRIME + ($NFCReaderModePresenceCheckDelay == null ? 43 : $NFCReaderModePresenceCheckDelay.hashCode());
        final Object $PACEEnabled = this.PACEEnabled;
        result = result * PRIME + ($PACEEnabled == null ? 43 : $PACEEnabled.hashCode());
        // Arrays.hashCode hashes contents, matching Arrays.equals above. A null array adds 0
        // rather than the 43 used for other null fields, and an empty array adds 1, so null and
        // empty hash apart just as equals keeps them apart.
        result = result * PRIME + java.util.Arrays.hashCode(this.allowedFIDs);
        final Object $clientServerBaseUrl = this.clientServerBaseUrl;
        result = result * PRIME + ($clientServerBaseUrl == null ? 43 : $clientServerBaseUrl.hashCode());
        final Object $CSCAKeyStoreType = this.CSCAKeyStoreType;
        result = result * PRIME + ($CSCAKeyStoreType == null ? 43 : $CSCAKeyStoreType.hashCode());
        final Object $documentType = this.documentType;
        result = result * PRIME + ($documentType == null ? 43 : $documentType.hashCode());
        final Object $accessControlPriority = this.accessControlPriority;
        result = result * PRIME + ($accessControlPriority == null ? 43 : $accessControlPriority.hashCode());
        return result;
    }

    /**
     * Keeps the caller's array reference without copying, so later changes to that array change
     * this configuration, its equals result and its hash code; don't mutate it while the object is
     * a key in a hash-based collection.
     */
    public void setAllowedFIDs(int[] allowedFIDs) {
        this.allowedFIDs = allowedFIDs;
    }

    public void setBACByDefaultEnabled(Boolean BACByDefaultEnabled) {
        this.BACByDefaultEnabled = BACByDefaultEnabled;
    }

    public void setCSCAKeyStoreType(String CSCAKeyStoreType) {
        this.CSCAKeyStoreType = CSCAKeyStoreType;
    }

    public void setClientServerBaseUrl(String clientServerBaseUrl) {
        this.clientServerBaseUrl = clientServerBaseUrl;
    }

    /**
     * No range check: zero, negative values and null are stored unchanged.
     */
    public void setClientServerHttpRetries(Integer clientServerHttpRetries) {
        this.clientServerHttpRetries = clientServerHttpRetries;
    }

    /**
     * Stored as given, with no unit conversion or check; this class fixes no unit for the value.
     */
    public void setClientServerHttpWaitPeriod(Integer clientServerHttpWaitPeriod) {
        this.clientServerHttpWaitPeriod = clientServerHttpWaitPeriod;
    }

    public void setDSCSEnabled(Boolean DSCSEnabled) {
        this.DSCSEnabled = DSCSEnabled;
    }

    public void setDebugModeEnabled(Boolean debugModeEnabled) {
        this.debugModeEnabled = debugModeEnabled;
    }

    /**
     * Any string is accepted, including null or empty; equals compares it exactly and
     * case-sensitively.
     */
    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setEACCAEnabled(Boolean EACCAEnabled) {
        this.EACCAEnabled = EACCAEnabled;
    }

    public void setExtendedLengthAPDUEnabled(Boolean extendedLengthAPDUEnabled) {
        this.extendedLengthAPDUEnabled = extendedLengthAPDUEnabled;
    }

    /**
     * Lists all nineteen instance fields, rendering allowedFIDs with Arrays.toString so the ids
     * appear instead of an array reference; the prefix is spelled MRTDConfiguration with the
     * capitals as written, which matters when searching output for it.
     */
    public String toString() {
        return "MRTDConfiguration(AAEnabled=" + this.AAEnabled + ", allowedFIDs=" + java.util.Arrays.toString(this.allowedFIDs) + ", BACByDefaultEnabled=" + this.BACByDefaultEnabled + ", clientServerBaseUrl=" + this.clientServerBaseUrl + ", clientServerHttpRetries=" + this.clientServerHttpRetries + ", clientServerHttpWaitPeriod=" + this.clientServerHttpWaitPeriod + ", CSCAKeyStoreType=" + this.CSCAKeyStoreType + ", debugModeEnabled=" + this.debugModeEnabled + ", documentType=" + this.documentType + ", DSCSEnabled=" + this.DSCSEnabled + ", EACCAEnabled=" + this.EACCAEnabled + ", extendedLengthAPDUEnabled=" + this.extendedLengthAPDUEnabled + ", extendedLengthMaxBufferBlockSize=" + this.extendedLengthMaxBufferBlockSize + ", NFCForegroundDispatchMuteTime=" + this.NFCForegroundDispatchMuteTime + ", NFCMaxBufferBlockSize=" + this.NFCMaxBufferBlockSize + ", NFCMinimalIsoDepTimeout=" + this.NFCMinimalIsoDepTimeout + ", NFCReaderModePresenceCheckDelay=" + this.NFCReaderModePresenceCheckDelay + ", PACEEnabled=" + this.PACEEnabled + ", accessControlPriority=" + this.accessControlPriority + ")";
    }

    /**
     * Stored as given; no check ties this size to NFCMaxBufferBlockSize or to any limit.
     */
    public void setExtendedLengthMaxBufferBlockSize(Integer extendedLengthMaxBufferBlockSize) {
        this.extendedLengthMaxBufferBlockSize = extendedLengthMaxBufferBlockSize;
    }

    /**
     * Null, zero or negative values pass through unchecked.
     */
    public void setNFCMinimalIsoDepTimeout(Integer NFCMinimalIsoDepTimeout) {
        this.NFCMinimalIsoDepTimeout = NFCMinimalIsoDepTimeout;
    }

    public void setNFCReaderModePresenceCheckDelay(Integer NFCReaderModePresenceCheckDelay) {
        this.NFCReaderModePresenceCheckDelay = NFCReaderModePresenceCheckDelay;
    }

    /**
     * Null leaves PACE unset rather than disabled; the setter changes no other access control flag
     * and not the priority string.
     */
    public void setPACEEnabled(Boolean PACEEnabled) {
        this.PACEEnabled = PACEEnabled;
    }
}
