/*
 * Serializable record of version strings, a mobile country code and three configuration objects.
 * The configuration fields start as fresh default instances, so a new object has them non-null
 * until a setter replaces them, possibly with null. Equality and hashing cover all seven fields
 * and call the configuration classes' own equals and hashCode. Two freshly built instances
 * therefore compare equal only if those default objects do.
 */
package app.document.verification;

import java.io.Serializable;
import java.util.Objects;

public class LibraryInfo implements Serializable {

  private String coreVersion;

  private String mobileCountryCode;

  /**
   * Created eagerly for each instance. Writing this object with Java serialization also writes
   * this object and the other configuration objects, which fails unless their classes are
   * serializable too.
   */
  private MrtdConfiguration MRTDConfiguration = new MrtdConfiguration();

  private String NFCVersion;

  private OcrConfiguration OCRConfiguration = new OcrConfiguration();

  private MrtdConfigurationPreferences MRTDConfigurationPreferences = new MrtdConfigurationPreferences();

  private String OCRVersion;

  private static final long serialVersionUID = 232999L;

  /**
   * Returns the held object itself, so changes made through it show up in this instance's equals,
   * hashCode and toString.
   */
  public MrtdConfigurationPreferences getMRTDConfigurationPreferences() {
    return this.MRTDConfigurationPreferences;
  }

  public void setCoreVersion(String string) {
    this.coreVersion = string;
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }

    if (!(object instanceof LibraryInfo)) {
      return false;
    }

    LibraryInfo other = (LibraryInfo) object;
    Objects.requireNonNull(other);

    boolean wrongCoreVersion = this.coreVersion == null ? other.coreVersion != null : !this.coreVersion.equals(other.coreVersion);
    if (wrongCoreVersion) {
      return false;
    }

    boolean wrongMobileCountryCode = this.mobileCountryCode == null ? other.mobileCountryCode != null : !this.mobileCountryCode.equals(other.mobileCountryCode);
    if (wrongMobileCountryCode) {
      return false;
    }

    // Delegates to MrtdConfiguration.equals. A null stored through the setter matches only another
    // null.
    boolean wrongMRTDConfiguration = this.MRTDConfiguration == null ? other.MRTDConfiguration != null : !this.MRTDConfiguration.equals(other.MRTDConfiguration);
    if (wrongMRTDConfiguration) {
      return false;
    }

    boolean wrongNFCVersion = this.NFCVersion == null ? other.NFCVersion != null : !this.NFCVersion.equals(other.NFCVersion);
    if (wrongNFCVersion) {
      return false;
    }

    boolean wrongOCRConfiguration = this.OCRConfiguration == null ? other.OCRConfiguration != null : !this.OCRConfiguration.equals(other.OCRConfiguration);
    if (wrongOCRConfiguration) {
      return false;
    }

    boolean wrongMRTDConfigurationPreferences = this.MRTDConfigurationPreferences == null ? other.MRTDConfigurationPreferences != null : !this.MRTDConfigurationPreferences.equals(other.MRTDConfigurationPreferences);
    if (wrongMRTDConfigurationPreferences) {
      return false;
    }

    boolean wrongOCRVersion = this.OCRVersion == null ? other.OCRVersion != null : !this.OCRVersion.equals(other.OCRVersion);
    if (wrongOCRVersion) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Same 59/43 scheme as the other value types here. The configuration objects add their own
    // hashCode, so this hash changes whenever one of them is changed in place, which matters while
    // a LibraryInfo sits in a hash-based collection.
    int i = 1;
    i = i * 59 + (this.coreVersion == null ? 43 : this.coreVersion.hashCode());
    i = i * 59 + (this.mobileCountryCode == null ? 43 : this.mobileCountryCode.hashCode());
    i = i * 59 + (this.MRTDConfiguration == null ? 43 : this.MRTDConfiguration.hashCode());
    i = i * 59 + (this.NFCVersion == null ? 43 : this.NFCVersion.hashCode());
    i = i * 59 + (this.OCRConfiguration == null ? 43 : this.OCRConfiguration.hashCode());
    i = i * 59 + (this.MRTDConfigurationPreferences == null ? 43 : this.MRTDConfigurationPreferences.hashCode());
    return i * 59 + (this.OCRVersion == null ? 43 : this.OCRVersion.hashCode());
  }

  public void setMRTDConfiguration(MrtdConfiguration mrtdConfiguration) {
    this.MRTDConfiguration = mrtdConfiguration;
  }

  /**
   * Accepts null, which replaces the default instance, and getMRTDConfigurationPreferences then
   * returns null.
   */
  public void setMRTDConfigurationPreferences(MrtdConfigurationPreferences mrtdConfigurationPreferences) {
    this.MRTDConfigurationPreferences = mrtdConfigurationPreferences;
  }

  public void setMobileCountryCode(String string) {
    this.mobileCountryCode = string;
  }

  public void setNFCVersion(String string) {
    this.NFCVersion = string;
  }

  public void setOCRConfiguration(OcrConfiguration ocrConfiguration) {
    this.OCRConfiguration = ocrConfiguration;
  }

  public void setOCRVersion(String string) {
    this.OCRVersion = string;
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    // Output is labelled Lib and embeds each configuration object's own toString.
    stringBuilder.append("Lib(coreVersion=").append(this.coreVersion).append(", mobileCountryCode=").append(this.mobileCountryCode).append(", MRTDConfiguration=").append(this.MRTDConfiguration);
    stringBuilder.append(", NFCVersion=").append(this.NFCVersion).append(", OCRConfiguration=").append(this.OCRConfiguration).append(", MRTDConfigurationPreferences=").append(this.MRTDConfigurationPreferences);
    stringBuilder.append(", OCRVersion=").append(this.OCRVersion).append(")");
    return stringBuilder.toString();
  }
}
