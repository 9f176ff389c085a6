/*
 * Holds settings for MRTD reading: document type, on/off flags for AA, BAC, DSCS, EACCA, PACE,
 * extended-length APDUs and debug mode, NFC timing values, client-server HTTP settings, a list of
 * allowed FIDs, a CSCA key store type name and an access control priority. createMRTDConfiguration
 * returns a filled-in default set, while the plain constructor leaves every object field null and
 * the one primitive field at 0. Most fields are plain properties without validation. equals and
 * hashCode compare all of them after the superclass part and treat an empty FID list the same as
 * none.
 */
package nl.galtatia.mrtd.model;

import java.util.LinkedList;
import java.util.List;

/**
 * Configuration for MRTD functionality.
 */
public class MRTDConfiguration extends Timestamped<MRTDConfiguration> {

  private static final long serialVersionUID = 193460274L;

  /**
   * Null until addAllowedFID or setAllowedFIDs supplies a list; equals and hashCode treat null and
   * an empty list as the same value.
   */
  private List<Short> allowedFIDs;
  private String clientServerBaseUrl;
  /**
   * The retry count and wait period are only stored, compared and printed here; their meaning
   * comes from the getter descriptions.
   */
  private Integer clientServerHttpRetries;
  private Integer clientServerHttpWaitPeriod;
  /**
   * The only primitive setting, so it reads 0 rather than null when never set, and its setter maps
   * null to 0.
   */
  private int dispatchMuteTime;
  private DocumentType documentType;
  private Integer extendedLengthMaxBufferBlockSize;
  private Boolean isAAEnabled;
  private Boolean isBACByDefaultEnabled;
  private Boolean isDSCSEnabled;
  private Boolean isEACCAEnabled;
  private Boolean isDebugModeEnabled;
  private Boolean isExtendedLengthAPDUEnabled;
  private Boolean isPACEEnabled;
  /**
   * Reached through the getters and setters whose names carry the NFC prefix rather than through
   * names matching these fields.
   */
  private Integer isoDepTimeout;
  private Integer presenceCheckDelay;
  /**
   * Null means no priority chosen; createMRTDConfiguration sets it to null explicitly.
   */
  private AccessControlPriority accessControlPriority;

  private String CSCAKeyStoreTypeName;

  public MRTDConfiguration() {
    // Leaves every object field null and dispatchMuteTime at 0; use createMRTDConfiguration for
    // the default values.
    super(MRTDConfiguration.class);
  }

  /**
   * Creates a MRTDConfiguration with default values
   *
   * @return a <code>MRTDConfiguration</code> with default values
   */
  public static MRTDConfiguration createMRTDConfiguration() {
    // Fields not assigned below, namely allowedFIDs, CSCAKeyStoreTypeName and the three
    // client-server settings, stay null, and the superclass timestamp is not set here.
    MRTDConfiguration config = new MRTDConfiguration();
    // Defaults are the ICAO_MRTD document type with BAC by default, AA and DSCS on, and PACE,
    // EACCA, extended-length APDUs and debug mode off.
    config.documentType = DocumentType.ICAO_MRTD;
    config.isDebugModeEnabled = false;
    // The numbers are stored as given: 30000 for the IsoDep timeout, 4200 for the presence check
    // delay, 3600 for the mute time (milliseconds per its getter's description) and 64000 for the
    // extended-length block size.
    config.isoDepTimeout = 30000;
    config.presenceCheckDelay = 4200;
    config.dispatchMuteTime = 3600;
    config.isPACEEnabled = false;
    config.isBACByDefaultEnabled = true;
    config.isAAEnabled = true;
    config.isDSCSEnabled = true;
    config.isEACCAEnabled = false;
    config.isExtendedLengthAPDUEnabled = false;
    config.extendedLengthMaxBufferBlockSize = 64000;
    config.accessControlPriority = null;

    return config;
  }

  /**
   * Adds an FID to the list of allowed FIDs. The result is chainable
   *
   * @param fid FID to be added
   * @return this object for chaining
   */
  public MRTDConfiguration addAllowedFID(short fid) {
    // The list is created on first use, so a fresh configuration can chain addAllowedFID((short)
    // 1).addAllowedFID((short) 2) to get [1, 2].
    if (allowedFIDs == null) {
      allowedFIDs = new LinkedList<Short>();
    }

    // Appends without checking for duplicates, so adding the same FID twice stores it twice and
    // changes equality. If a list was supplied through setAllowedFIDs, that caller's list is
    // modified in place and must support add.
    allowedFIDs.add(fid);

    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Superclass state is compared first; a mismatch there ends the comparison.
    if (!super.equals(obj)) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }

    MRTDConfiguration other = (MRTDConfiguration) obj;

    if (CSCAKeyStoreTypeName == null) {
      if (other.CSCAKeyStoreTypeName != null) {
        return false;
      }
    } else if (!CSCAKeyStoreTypeName.equals(other.CSCAKeyStoreTypeName)) {
      return false;
    }

    // An empty list counts the same as no list
    if ((allowedFIDs == null || allowedFIDs.isEmpty())) {
      if (other.allowedFIDs != null && !other.allowedFIDs.isEmpty()) {
        return false;
      }
    } else if (other.allowedFIDs == null || other.allowedFIDs.isEmpty()) {
      if (allowedFIDs != null && !allowedFIDs.isEmpty()) {
        return false;
      }
    } else if (!allowedFIDs.equals(other.allowedFIDs)) {
      return false;
    }

    if (clientServerBaseUrl == null) {
      if (other.clientServerBaseUrl != null) {
        return false;
      }
    } else if (!clientServerBaseUrl.equals(other.clientServerBaseUrl)) {
      return false;
    }

    if (clientServerHttpRetries == null) {
      if (other.clientServerHttpRetries != null) {
        return false;
      }
    } else if (!clientServerHttpRetries.equals(other.clientServerHttpRetries)) {
      return false;
    }

    if (clientServerHttpWaitPeriod == null) {
      if (other.clientServerHttpWaitPeriod != null) {
        return false;
      }
    } else if (!clientServerHttpWaitPeriod.equals(other.clientServerHttpWaitPeriod)) {
      return false;
    }

    // Compared directly as ints, so a mute time set to null through the setter compares equal to
    // an explicit 0.
    if (dispatchMuteTime != other.dispatchMuteTime) {
      return false;
    }

    // documentType is compared by reference with ==, unlike the other object fields, which use
    // equals.
    if (documentType != other.documentType) {
      return false;
    }

    if (extendedLengthMaxBufferBlockSize == null) {
      if (other.extendedLengthMaxBufferBlockSize != null) {
        return false;
      }
    } else if (!extendedLengthMaxBufferBlockSize.equals(other.extendedLengthMaxBufferBlockSize)) {
      return false;
    }

    if (isAAEnabled == null) {
      if (other.isAAEnabled != null) {
        return false;
      }
    } else if (!isAAEnabled.equals(other.isAAEnabled)) {
      return false;
    }

    if (isBACByDefaultEnabled == null) {
      if (other.isBACByDefaultEnabled != null) {
        return false;
      }
    } else if (!isBACByDefaultEnabled.equals(other.isBACByDefaultEnabled)) {
      return false;
    }

    if (isDSCSEnabled == null) {
      if (other.isDSCSEnabled != null) {
        return false;
      }
    } else if (!isDSCSEnabled.equals(other.isDSCSEnabled)) {
      return false;
    }

    if (isDebugModeEnabled == null) {
      if (other.isDebugModeEnabled != null) {
        return false;
      }
    } else if (!isDebugModeEnabled.equals(other.isDebugModeEnabled)) {
      return false;
    }

    if (isEACCAEnabled == null) {
      if (other.isEACCAEnabled != null) {
        return false;
      }
    } else if (!isEACCAEnabled.equals(other.isEACCAEnabled)) {
      return false;
    }

    if (isExtendedLengthAPDUEnabled == null) {
      if (other.isExtendedLengthAPDUEnabled != null) {
        return false;
      }
    } else if (!isExtendedLengthAPDUEnabled.equals(other.isExtendedLengthAPDUEnabled)) {
      return false;
    }

    if (isPACEEnabled == null) {
      if (other.isPACEEnabled != null) {
        return false;
      }
    } else if (!isPACEEnabled.equals(other.isPACEEnabled)) {
      return false;
    }

    if (isoDepTimeout == null) {
      if (other.isoDepTimeout != null) {
        return false;
      }
    } else if (!isoDepTimeout.equals(other.isoDepTimeout)) {
      return false;
    }

    if (presenceCheckDelay == null) {
      if (other.presenceCheckDelay != null) {
        return false;
      }
    } else if (!presenceCheckDelay.equals(other.presenceCheckDelay)) {
      return false;
    }

    if (accessControlPriority == null) {
      if (other.accessControlPriority != null) {
        return false;
      }
    } else if (!accessControlPriority.equals(other.accessControlPriority)) {
      return false;
    }

    // Reached only after every field matched, including the empty-list rule for allowedFIDs.
    return true;
  }

  /**
   * Returns the wrapper as stored, which is null on a plain-constructed configuration; unboxing
   * that into a boolean would throw a NullPointerException.
   */
  public Boolean getAAEnabled() {
    return isAAEnabled;
  }

  public AccessControlPriority getAccessControlPriority() {
    return accessControlPriority;
  }

  /**
   * Returns the stored list itself, possibly null; changes made through it change this object's
   * equality and hash.
   */
  public List<Short> getAllowedFIDs() {
    return allowedFIDs;
  }

  public Boolean getBACByDefaultEnabled() {
    return isBACByDefaultEnabled;
  }

  public String getCSCAKeyStoreTypeName() {
    return CSCAKeyStoreTypeName;
  }

  /** @return the base url used for client-server HTTP requests */
  public String getClientServerBaseUrl() {
    return clientServerBaseUrl;
  }

  /** @return the amount of HTTP retries when issuing a client-server request */
  public Integer getClientServerHttpRetries() {
    return clientServerHttpRetries;
  }

  /** @return the period to wait between HTTP client-server requests */
  public Integer getClientServerHttpWaitPeriod() {
    return clientServerHttpWaitPeriod;
  }

  public Boolean getDSCSEnabled() {
    return isDSCSEnabled;
  }

  public Boolean getDebugModeEnabled() {
    return isDebugModeEnabled;
  }

  public DocumentType getDocumentType() {
    return documentType;
  }

  public Boolean getEACCAEnabled() {
    return isEACCAEnabled;
  }

  public Boolean getExtendedLengthAPDUEnabled() {
    return isExtendedLengthAPDUEnabled;
  }

  public Integer getExtendedLengthMaxBufferBlockSize() {
    return extendedLengthMaxBufferBlockSize;
  }

  /**
   * @return the time window in millisecond in which no foreground dispatch is done after returning
   *     from the foreground dispatch
   */
  @Deprecated
  public Integer getNFCForegroundDispatchMuteTime() {
    // Boxes the primitive field, so this getter never returns null, even after the setter was
    // given null.
    return dispatchMuteTime;
  }

  /** @return the minimal time out that is used when the tag is connected through IsoDep */
  public Integer getNFCMinimalIsoDepTimeout() {
    return isoDepTimeout;
  }

  public Integer getNFCReaderModePresenceCheckDelay() {
    return presenceCheckDelay;
  }

  /** @return Whether Password Authenticated Connection Establishment is enabled */
  public Boolean getPACEEnabled() {
    return isPACEEnabled;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // Starts from the superclass hash and mixes in each field in the order equals compares them,
    // multiplying by 31 at each step; a null field adds 0.
    int result = super.hashCode();

    result = prime * result + (CSCAKeyStoreTypeName == null ? 0 : CSCAKeyStoreTypeName.hashCode());

    // An empty list adds 0 just as null does, matching equals, so a configuration holding [] and
    // one holding no list hash the same.
    result =
        prime * result
            + ((allowedFIDs == null || allowedFIDs.isEmpty()) ? 0 : allowedFIDs.hashCode());

    result = prime * result + (clientServerBaseUrl == null ? 0 : clientServerBaseUrl.hashCode());

    result =
        prime * result + (clientServerHttpRetries == null ? 0 : clientServerHttpRetries.hashCode());

    result =
        prime * result
            + (clientServerHttpWaitPeriod == null ? 0 : clientServerHttpWaitPeriod.hashCode());

    // The primitive mute time is added as is: with a value of 3600, this step adds 3600 after the
    // multiply.
    result = prime * result + dispatchMuteTime;

    result = prime * result + (documentType == null ? 0 : documentType.hashCode());

    result =
        prime * result
            + (extendedLengthMaxBufferBlockSize == null
                ? 0
                : extendedLengthMaxBufferBlockSize.hashCode());

    result = prime * result + (isAAEnabled == null ? 0 : isAAEnabled.hashCode());

    result = prime * result + (isBACByDefaultEnabled == null ? 0 : isBACByDefaultEnabled.hashCode());

    result = prime * result + (isDSCSEnabled == null ? 0 : isDSCSEnabled.hashCode());

    result = prime * result + (isDebugModeEnabled == null ? 0 : isDebugModeEnabled.hashCode());

    result = prime * result + (isEACCAEnabled == null ? 0 : isEACCAEnabled.hashCode());

    result =
        prime * result
            + (isExtendedLengthAPDUEnabled == null ? 0 : isExtendedLengthAPDUEnabled.hashCode());

    result = prime * result + (isPACEEnabled == null ? 0 : isPACEEnabled.hashCode());

    result = prime * result + (isoDepTimeout == null ? 0 : isoDepTimeout.hashCode());

    result = prime * result + (presenceCheckDelay == null ? 0 : presenceCheckDelay.hashCode());

    result = prime * result + (accessControlPriority == null ? 0 : accessControlPriority.hashCode());

    return result;
  }

  public void setAAEnabled(Boolean enableAA) {
    isAAEnabled = enableAA;
  }

  public void setAccessControlPriority(AccessControlPriority priority) {
    // Null is accepted and means no priority, the same as the default set by
    // createMRTDConfiguration.
    this.accessControlPriority = priority;
  }

  /**
   * Stores the given list without copying it, so later changes by the caller show up here, and
   * addAllowedFID will add to that same list.
   */
  public void setAllowedFIDs(List<Short> allowedFIDs) {
    this.allowedFIDs = allowedFIDs;
  }

  public void setBACByDefaultEnabled(Boolean enableBAC) {
    isBACByDefaultEnabled = enableBAC;
  }

  /**
   * Sets the value returned by getCSCAKeyStoreTypeName, even though the method names differ.
   */
  public void setCSCAKeyStoreType(String CSCAKeyStoreTypeName) {
    this.CSCAKeyStoreTypeName = CSCAKeyStoreTypeName;
  }

  /**
   * @param clientServerBaseUrl the base url used for client-server HTTP requests
   */
  public void setClientServerBaseUrl(String clientServerBaseUrl) {
    this.clientServerBaseUrl = clientServerBaseUrl;
  }

  public void setClientServerHttpRetries(Integer clientServerHttpRetries) {
    this.clientServerHttpRetries = clientServerHttpRetries;
  }

  public void setClientServerHttpWaitPeriod(Integer clientServerHttpWaitPeriod) {
    this.clientServerHttpWaitPeriod = clientServerHttpWaitPeriod;
  }

  public void setDSCSEnabled(Boolean isDSCSEnabled) {
    this.isDSCSEnabled = isDSCSEnabled;
  }

  public void setDebugModeEnabled(Boolean isDebugModeEnabled) {
    this.isDebugModeEnabled = isDebugModeEnabled;
  }

  public void setDocumentType(DocumentType documentType) {
    this.documentType = documentType;
  }

  public void setEACCAEnabled(Boolean enableCA) {
    isEACCAEnabled = enableCA;
  }

  public void setExtendedLengthAPDUEnabled(Boolean isExtendedLengthAPDUEnabled) {
    this.isExtendedLengthAPDUEnabled = isExtendedLengthAPDUEnabled;
  }

  public void setExtendedLengthMaxBufferBlockSize(Integer extendedLengthMaxBufferBlockSize) {
    this.extendedLengthMaxBufferBlockSize = extendedLengthMaxBufferBlockSize;
  }

  @Deprecated
  public void setNFCForegroundDispatchMuteTime(Integer nfcForegroundDispatchMuteTime) {
    // Null maps to 0 because the field is a primitive int, so a get after a null set returns 0,
    // not null.
    if (nfcForegroundDispatchMuteTime == null) {
      dispatchMuteTime = 0;
    } else {
      dispatchMuteTime = nfcForegroundDispatchMuteTime;
    }
  }

  /**
   * Stored as given; null and non-positive values are not rejected.
   */
  public void setNFCMinimalIsoDepTimeout(Integer nfcMinimalIsoDepTimeout) {
    this.isoDepTimeout = nfcMinimalIsoDepTimeout;
  }

  public void setNFCReaderModePresenceCheckDelay(Integer nfcReaderModePresenceCheckDelay) {
    this.presenceCheckDelay = nfcReaderModePresenceCheckDelay;
  }

  /**
   * Sets whether Password Authenticated Connection Establishment is enabled
   *
   * @param enablePACE whether PACE is enabled
   */
  public void setPACEEnabled(Boolean enablePACE) {
    isPACEEnabled = enablePACE;
  }

  @Override
  public String toString() {
    // allowedFIDs is printed as stored, so null and [] appear differently here even though equals
    // treats them alike.
    StringBuilder builder = new StringBuilder();
    builder.append("MRTDConfiguration [allowedFIDs=");
    builder.append(allowedFIDs);
    builder.append(", clientServerBaseUrl=");
    builder.append(clientServerBaseUrl);
    builder.append(", clientServerHttpRetries=");
    builder.append(clientServerHttpRetries);
    builder.append(", clientServerHttpWaitPeriod=");
    builder.append(clientServerHttpWaitPeriod);
    builder.append(", CSCAKeyStoreTypeName=");
    builder.append(CSCAKeyStoreTypeName);
    builder.append(", dispatchMuteTime=");
    builder.append(dispatchMuteTime);
    builder.append(", documentType=");
    builder.append(documentType);
    builder.append(", extendedLengthMaxBufferBlockSize=");
    builder.append(extendedLengthMaxBufferBlockSize);
    builder.append(", isAAEnabled=");
    builder.append(isAAEnabled);
    builder.append(", isBACByDefaultEnabled=");
    builder.append(isBACByDefaultEnabled);
    builder.append(", isDebugModeEnabled=");
    builder.append(isDebugModeEnabled);
    builder.append(", isDSCSEnabled=");
    builder.append(isDSCSEnabled);
    builder.append(", isEACCAEnabled=");
    builder.append(isEACCAEnabled);
    builder.append(", isExtendedLengthAPDUEnabled=");
    builder.append(isExtendedLengthAPDUEnabled);
    builder.append(", isoDepTimeout=");
    builder.append(isoDepTimeout);
    builder.append(", isPACEEnabled=");
    builder.append(isPACEEnabled);
    builder.append(", presenceCheckDelay=");
    builder.append(presenceCheckDelay);
    builder.append(", accessControlPriority= ");
    builder.append(accessControlPriority);
    builder.append("]");
    return builder.toString();
  }

  /** Priority for setting up an SM-channel */
  public enum AccessControlPriority {
    /** BAC first, then PACE */
    BAC_PACE,
    /** PACE first, then BAC */
    PACE_BAC,
    /** BAC only */
    BAC,
    /** PACE only */
    PACE;
  }
}
