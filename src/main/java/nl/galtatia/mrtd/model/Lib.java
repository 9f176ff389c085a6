/*
 * Holds the version strings of the NFC, OCR and core libraries, a mobile country code, and three
 * configuration objects (MRTD configuration, its preferences, and OCR configuration) as one
 * timestamped value. Every instance field is a plain property with a getter and setter and no
 * validation, so any of them may be set to null. The constructors create fresh configuration
 * objects. equals, hashCode and toString work through the same seven fields after the superclass
 * part, comparing nested configurations through their own equals and hashCode.
 */
package nl.galtatia.mrtd.model;

/**
 * Library versions and configuration.
 */
public class Lib extends Timestamped<Lib> {

  private static final long serialVersionUID = 1L;

  private String NFCVersion;
  private String OCRVersion;
  private String coreVersion;
  private String mobileCountryCode;
  /**
   * Starts as an MRTDConfiguration from its no-argument constructor, not from
   * createMRTDConfiguration, so its object settings are null and its mute time is 0 until
   * something replaces it.
   */
  private MRTDConfiguration mrtdConfiguration = new MRTDConfiguration();
  private OCRConfiguration ocrConfiguration = new OCRConfiguration();
  private MRTDConfigurationPreferences mrtdConfigurationPreferences =
      new MRTDConfigurationPreferences();

  public Lib() {
    super(Lib.class);
  }

  /**
   * Delegates to the no-argument constructor first so the nested configuration objects exist
   * before the superclass timestamp is set.
   */
  public Lib(long timestamp) {
    this();
    setTimestamp(timestamp);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    // Superclass state is compared first, and a mismatch there returns false before any field of
    // this class is looked at.
    if (!super.equals(obj)) {
      return false;
    }

    if (getClass() != obj.getClass()) {
      return false;
    }

    // Each field is compared null-safely: two nulls are equal, a null and a non-null are not, and
    // otherwise the field's own equals decides; the first difference returns false.
    Lib other = (Lib) obj;

    if (NFCVersion == null) {
      if (other.NFCVersion != null) {
        return false;
      }
    } else if (!NFCVersion.equals(other.NFCVersion)) {
      return false;
    }

    if (OCRVersion == null) {
      if (other.OCRVersion != null) {
        return false;
      }
    } else if (!OCRVersion.equals(other.OCRVersion)) {
      return false;
    }

    if (coreVersion == null) {
      if (other.coreVersion != null) {
        return false;
      }
    } else if (!coreVersion.equals(other.coreVersion)) {
      return false;
    }

    if (mobileCountryCode == null) {
      if (other.mobileCountryCode != null) {
        return false;
      }
    } else if (!mobileCountryCode.equals(other.mobileCountryCode)) {
      return false;
    }

    if (mrtdConfiguration == null) {
      if (other.mrtdConfiguration != null) {
        return false;
      }
    } else if (!mrtdConfiguration.equals(other.mrtdConfiguration)) {
      return false;
    }

    if (mrtdConfigurationPreferences == null) {
      if (other.mrtdConfigurationPreferences != null) {
        return false;
      }
    } else if (!mrtdConfigurationPreferences.equals(other.mrtdConfigurationPreferences)) {
      return false;
    }

    if (ocrConfiguration == null) {
      if (other.ocrConfiguration != null) {
        return false;
      }
    } else if (!ocrConfiguration.equals(other.ocrConfiguration)) {
      return false;
    }

    return true;
  }

  // The version of the core library
  public String getCoreVersion() {
    return coreVersion;
  }

  /**
   * Returns the stored object itself, so changes made through it change this Lib and its equality
   * and hash.
   */
  public MRTDConfiguration getMRTDConfiguration() {
    return mrtdConfiguration;
  }

  public MRTDConfigurationPreferences getMRTDConfigurationPreferences() {
    return mrtdConfigurationPreferences;
  }

  // The mobile country code
  public String getMobileCountryCode() {
    return mobileCountryCode;
  }

  /**
   * @return A string containing the version of the NFC library.
   */
  public String getNFCVersion() {
    return NFCVersion;
  }

  public OCRConfiguration getOCRConfiguration() {
    return ocrConfiguration;
  }

  /**
   * @return A string containing the version of the OCR library.
   */
  public String getOCRVersion() {
    return OCRVersion;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // Starts from the superclass hash and folds in the same seven fields equals compares, with a
    // null field adding 0; a field added to equals must be added here too, or equal objects could
    // hash differently.
    int result = super.hashCode();

    result = prime * result + (NFCVersion == null ? 0 : NFCVersion.hashCode());

    result = prime * result + (OCRVersion == null ? 0 : OCRVersion.hashCode());

    result = prime * result + (coreVersion == null ? 0 : coreVersion.hashCode());

    result = prime * result + (mobileCountryCode == null ? 0 : mobileCountryCode.hashCode());

    result = prime * result + (mrtdConfiguration == null ? 0 : mrtdConfiguration.hashCode());

    result =
        prime
            * result
            + (mrtdConfigurationPreferences == null ? 0 : mrtdConfigurationPreferences.hashCode());

    result = prime * result + (ocrConfiguration == null ? 0 : ocrConfiguration.hashCode());

    return result;
  }

  public void setCoreVersion(String coreVersion) {
    this.coreVersion = coreVersion;
  }

  public void setMRTDConfiguration(MRTDConfiguration mrtdConfiguration) {
    this.mrtdConfiguration = mrtdConfiguration;
  }

  public void setMRTDConfigurationPreferences(
      MRTDConfigurationPreferences mrtdConfigurationPreferences) {
    this.mrtdConfigurationPreferences = mrtdConfigurationPreferences;
  }

  public void setMobileCountryCode(String mobileCountryCode) {
    this.mobileCountryCode = mobileCountryCode;
  }

  public void setNFCVersion(String NFCVersion) {
    this.NFCVersion = NFCVersion;
  }

  public void setOCRConfiguration(OCRConfiguration ocrConfiguration) {
    this.ocrConfiguration = ocrConfiguration;
  }

  public void setOCRVersion(String OCRVersion) {
    this.OCRVersion = OCRVersion;
  }

  @Override
  public String toString() {
    // Nested configurations are printed through their own toString, and no superclass state is
    // appended.
    StringBuilder builder = new StringBuilder();
    builder.append("Lib [NFCVersion=");
    builder.append(NFCVersion);
    builder.append(", OCRVersion=");
    builder.append(OCRVersion);
    builder.append(", coreVersion=");
    builder.append(coreVersion);
    builder.append(", mobileCountryCode=");
    builder.append(mobileCountryCode);
    builder.append(", mrtdConfiguration=");
    builder.append(mrtdConfiguration);
    builder.append(", mrtdConfigurationPreferences=");
    builder.append(mrtdConfigurationPreferences);
    builder.append(", ocrConfiguration=");
    builder.append(ocrConfiguration);
    builder.append("]");
    return builder.toString();
  }
}
