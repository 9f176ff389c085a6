/*
 * Decodes one document version from an ASN.1 sequence of context-tagged elements into public
 * fields: EDL version number, first issued and invalid dates, chip support, chip location, three
 * access control limitations, an extended-length APDU fallback flag and a set of validity ranges.
 * The constructor first gathers tagged elements by tag number, then decodes tags 1 to 10 in order,
 * so tag 8 replaces an untagged set seen earlier. Absent tags leave fields null, except
 * edlVersionNumber, which becomes -1, and validity, which becomes an empty set. equals and
 * hashCode cover all ten fields, so equal versions merge in DocumentInfo2's HashSet.
 */
package docmetadata;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;

import app.util.AppUtils;
import textutil.LogText;

/** Properties of a specific version of an identity document type. */
public class DocumentVersion {
  public static final Logger logger = Logger.getLogger("nl.galtatia.docmetadata");
  /** The EDL version number, or -1 when absent. */
  public int edlVersionNumber;
  /** Earliest issue date of this document version (yyyyMMdd). */
  public String firstIssuedDate;
  /** Date from which this document version is no longer issued (yyyyMMdd). */
  public String invalidDate;
  /** Chip support of the document. */
  public ChipSupport chipSupport;
  /** Location of the chip. */
  public ReadLocation readLocation;
  /** The limitation on the support of PACE or BAC. */
  public AccessControlLimitation2 accessControlLimitation;
  /** Support for extended-length APDU fallback. */
  public Boolean extendedLengthApduFallbackSupported;
  /** Validity ranges of this document version. */
  public Set<ValidityRange> validity;
  /** iOS access control mechanism limitation. */
  public AccessControlLimitation2 accessControlLimitationIos;
  /** Android access control mechanism limitation. */
  public AccessControlLimitation2 accessControlLimitationAndroid;

  public DocumentVersion(ASN1Object object) {
    Iterator<ASN1Encodable> it = ((ASN1Sequence) object).iterator();
    // Maps each tag number to its unwrapped primitive; a repeated tag keeps only its last element.
    Map<Integer, ASN1Primitive> taggedMap = new HashMap<>();

    while (it.hasNext()) {
      ASN1Encodable obj = it.next();
      if (obj instanceof ASN1TaggedObject) {
        ASN1TaggedObject taggedObject = ASN1TaggedObject.getInstance(obj);
        taggedMap.put(taggedObject.getTagNo(), taggedObject.getBaseObject().toASN1Primitive());
      } else if (obj instanceof ASN1Set) {
        logger.warning("Found untagged set in document version");
        validity = parseValidity((ASN1Set) obj);
      } else {
        // Any other untagged element aborts construction.
        throw new IllegalArgumentException(
            LogText.builder("Unexpected object ").append(obj.getClass().getCanonicalName()).toString());
      }
    }

    // 1
    if (taggedMap.get(1) != null) {
      // Only the first octet is read, as an unsigned value from 0 to 255; an empty octet string
      // throws ArrayIndexOutOfBoundsException, and a non-octet-string fails the cast.
      edlVersionNumber = ((ASN1OctetString) taggedMap.get(1)).getOctets()[0] & 0xFF;
    } else {
      edlVersionNumber = -1;
    }

    // 2
    if (taggedMap.get(2) != null) {
      firstIssuedDate = AppUtils.decodeDate(taggedMap.get(2));
    }

    // 3
    if (taggedMap.get(3) != null) {
      invalidDate = AppUtils.decodeDate(taggedMap.get(3));
    }

    // 4
    if (taggedMap.get(4) != null) {
      // The decoded integer must match a ChipSupport code; an unknown code throws
      // NumberFormatException and no version is built.
      int code = AppUtils.decodeInt(taggedMap.get(4));
      for (ChipSupport support : ChipSupport.values()) {
        if (support.code == code) {
          chipSupport = support;
          break;
        }
      }
      if (chipSupport == null) {
        throw new NumberFormatException(LogText.concat("Invalid code ", code));
      }
    }

    // 5
    if (taggedMap.get(5) != null) {
      // ReadLocation codes follow the same rule: an unknown code throws NumberFormatException.
      int code = AppUtils.decodeInt(taggedMap.get(5));
      for (ReadLocation location : ReadLocation.values()) {
        if (location.code == code) {
          readLocation = location;
          break;
        }
      }
      if (readLocation == null) {
        throw new NumberFormatException(LogText.concat("Invalid code ", code));
      }
    }

    // 6
    if (taggedMap.get(6) != null) {
      // fromCode throws NumberFormatException for an unknown code, and tags 9 and 10 below use it
      // the same way.
      accessControlLimitation =
          AccessControlLimitation2.fromCode(AppUtils.decodeInt(taggedMap.get(6)));
    }

    // 7
    if (taggedMap.get(7) != null) {
      ASN1Encodable obj = taggedMap.get(7);
      // Handle both DERBoolean and DEROctet style encoding of Boolean objects
      boolean value;
      if (obj instanceof ASN1Boolean) {
        value = ((ASN1Boolean) obj).isTrue();
      } else if (obj instanceof ASN1OctetString) {
        // For an octet string, only the first byte counts: zero is false, any other value is true,
        // and an empty string throws.
        value = (((ASN1OctetString) obj).getOctets()[0] & 0xFF) != 0;
      } else {
        throw new IllegalArgumentException("Could not decode boolean from " + obj);
      }
      extendedLengthApduFallbackSupported = value;
    }

    // 8
    if (taggedMap.get(8) != null) {
      // Reaching here with validity already set means an untagged set came first; the tag-8 ranges
      // replace it.
      if (validity != null) {
        logger.warning("Overwriting validity");
      }
      validity = parseValidity((ASN1Object) taggedMap.get(8));
    }
    if (validity == null) {
      // The empty set lets DocumentInfo2.findVersion call isEmpty without a null check and selects
      // its first-issued-versus-expiry rule; this set is immutable, so adding to validity later
      // throws UnsupportedOperationException.
      validity = Collections.emptySet();
    }

    // 9
    if (taggedMap.get(9) != null) {
      accessControlLimitationIos =
          AccessControlLimitation2.fromCode(AppUtils.decodeInt(taggedMap.get(9)));
    }

    // 10
    if (taggedMap.get(10) != null) {
      accessControlLimitationAndroid =
          AccessControlLimitation2.fromCode(AppUtils.decodeInt(taggedMap.get(10)));
    }
  }

  /**
   * Turns each element of the list returned by AppUtils.asList into a ValidityRange; an element
   * that is not an ASN1Object fails the cast, and ranges equal by their own equals collapse in the
   * HashSet.
   */
  public static Set<ValidityRange> parseValidity(ASN1Object encoded) {
    List<ASN1Encodable> list = AppUtils.asList(encoded);
    Iterator<ASN1Encodable> it = list.iterator();
    Set<ValidityRange> validity = new HashSet<>();
    while (it.hasNext()) {
      validity.add(new ValidityRange((ASN1Object) it.next()));
    }
    return validity;
  }

  /**
   * Compares all ten fields: the enum fields by identity, and the strings, the Boolean flag and
   * the validity set by equals.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (DocumentVersion.class != obj.getClass()) {
      return false;
    }
    DocumentVersion other = (DocumentVersion) obj;
    if (accessControlLimitation != other.accessControlLimitation) {
      return false;
    }
    if (chipSupport != other.chipSupport) {
      return false;
    }
    if (edlVersionNumber != other.edlVersionNumber) {
      return false;
    }
    if (firstIssuedDate == null) {
      if (other.firstIssuedDate != null) {
        return false;
      }
    } else if (!firstIssuedDate.equals(other.firstIssuedDate)) {
      return false;
    }
    if (invalidDate == null) {
      if (other.invalidDate != null) {
        return false;
      }
    } else if (!invalidDate.equals(other.invalidDate)) {
      return false;
    }
    if (extendedLengthApduFallbackSupported == null) {
      if (other.extendedLengthApduFallbackSupported != null) {
        return false;
      }
    } else if (!extendedLengthApduFallbackSupported.equals(
        other.extendedLengthApduFallbackSupported)) {
      return false;
    }
    if (readLocation != other.readLocation) {
      return false;
    }
    if (validity == null) {
      if (other.validity != null) {
        return false;
      }
    } else if (!validity.equals(other.validity)) {
      return false;
    }
    if (accessControlLimitationIos != other.accessControlLimitationIos) {
      return false;
    }
    if (accessControlLimitationAndroid != other.accessControlLimitationAndroid) {
      return false;
    }
    return true;
  }

  /**
   * Combines the same ten fields as equals, so versions that are equal also hash alike.
   */
  @Override
  public int hashCode() {
    int prime = 31;
    int result = 1;
    result = prime * result + ((accessControlLimitation == null) ? 0 : accessControlLimitation.hashCode());
    result = prime * result + ((chipSupport == null) ? 0 : chipSupport.hashCode());
    result = prime * result + edlVersionNumber;
    result = prime * result + ((firstIssuedDate == null) ? 0 : firstIssuedDate.hashCode());
    result = prime * result + ((invalidDate == null) ? 0 : invalidDate.hashCode());
    result =
        prime * result
            + ((extendedLengthApduFallbackSupported == null)
                ? 0
                : extendedLengthApduFallbackSupported.hashCode());
    result = prime * result + ((readLocation == null) ? 0 : readLocation.hashCode());
    result = prime * result + ((validity == null) ? 0 : validity.hashCode());
    result = prime * result + ((accessControlLimitationIos == null) ? 0 : accessControlLimitationIos.hashCode());
    result = prime * result + ((accessControlLimitationAndroid == null) ? 0 : accessControlLimitationAndroid.hashCode());
    return result;
  }

  @Override
  public String toString() {
    // Null dates print as the text null; the remaining fields rely on StringBuilder.append.
    StringBuilder sb = LogText.builder("DocumentVersion [", "edlVersionNumber: ");
    sb.append(edlVersionNumber);
    sb.append(", ");
    sb.append("firstIssuedDate: ");
    LogText.appendAll(sb, firstIssuedDate == null ? "null" : firstIssuedDate, ", ", "invalidDate: ");
    LogText.appendAll(sb, invalidDate == null ? "null" : invalidDate, ", ", "chipSupport: ");
    return sb.append(chipSupport)
        .append(", ")
        .append("readLocation: ")
        .append(readLocation)
        .append(", ")
        .append("accessControlLimitation: ")
        .append(accessControlLimitation)
        .append(", ")
        .append("isExtendedLengthAPDUFallbackSupported: ")
        .append(extendedLengthApduFallbackSupported)
        .append(", ")
        .append("validity: ")
        .append(validity)
        .append(", ")
        .append("accessControlLimitationIOS: ")
        .append(accessControlLimitationIos)
        .append(", ")
        .append("accessControlLimitationAndroid: ")
        .append(accessControlLimitationAndroid)
        .append("]")
        .toString();
  }
}
