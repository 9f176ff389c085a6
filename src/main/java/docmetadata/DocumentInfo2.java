/*
 * Parses one document type entry, an issuing country, a document code and a set of versions, from
 * an ASN.1 sequence, and picks the version matching a holder's birth and expiry dates. The
 * constructor fills three final fields once; findVersion filters versions by date and
 * validity-range rules and sorts the survivors with dateComparator, returning the most recently
 * first-issued one. DocumentInfoDatabase also sorts with dateComparator when it matches on EDL
 * version number.
 */
package docmetadata;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1String;

import textutil.LogText;

/** Document type identification and version properties. */
public class DocumentInfo2 {
  public static final Logger logger = Logger.getLogger("nl.galtatia.docmetadata");
  /** Orders versions by first issued date, most recent first. */
  public static final Comparator<DocumentVersion> dateComparator =
      new Comparator<DocumentVersion>() {
        // Returns the days from o1's to o2's first issued date, so a later o1 gives a negative
        // result and sorts first; for example o1 20200101 and o2 20190101 give -365. An
        // unparseable date leaves the result 0, so that pair counts as equal.
        @Override
        public int compare(DocumentVersion o1, DocumentVersion o2) {
          int days = 0;
          // Versions without a first issued date sort after those that have one.
          if (o1.firstIssuedDate == null || o2.firstIssuedDate == null) {
            return o1.firstIssuedDate == null ? (o2.firstIssuedDate == null ? 0 : 1) : -1;
          }
          SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
          try {
            days =
                (int)
                    ((sdf.parse(o2.firstIssuedDate).getTime() - sdf.parse(o1.firstIssuedDate).getTime())
                        / (24 * 60 * 60 * 1000));
          } catch (ParseException e) {
            logger.log(Level.WARNING, "Error parsing date", e);
          }
          return days;
        }
      };
  public final String issuingCountryCode;
  public final String documentCode;
  public final Set<DocumentVersion> versions;

  /**
   * Reads three elements in order: a country string, a document code string and a set of versions;
   * other types fail the casts, and any later elements are ignored. Versions equal by
   * DocumentVersion.equals merge into one set entry.
   */
  public DocumentInfo2(ASN1Object object) {
    Iterator<ASN1Encodable> it = ((ASN1Sequence) object).iterator();
    ASN1Encodable encodable = it.next();
    issuingCountryCode = ((ASN1String) encodable.toASN1Primitive()).getString();
    encodable = it.next();
    documentCode = ((ASN1String) encodable.toASN1Primitive()).getString();
    encodable = it.next();
    ASN1Set versionSet = (ASN1Set) encodable;
    versions = new HashSet<>(versionSet.size());
    for (ASN1Encodable ae : versionSet) {
      versions.add(new DocumentVersion((ASN1Object) ae));
    }
  }

  /**
   * Returns the passing version with the latest first issued date, or null when none pass. Ties
   * keep the set's iteration order, since the sort is stable and HashSet order is unspecified.
   */
  public DocumentVersion findVersion(Date birthDate, Date expiryDate) {
    List<DocumentVersion> result = new ArrayList<>(versions.size());
    for (DocumentVersion docVersion : versions) {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      Set<ValidityRange> validity = docVersion.validity;
      Date firstIssued = null;
      if (docVersion.firstIssuedDate != null) {
        try {
          firstIssued = sdf.parse(docVersion.firstIssuedDate);
        } catch (ParseException e) {
          DocumentVersion.logger.warning(
              LogText.builder("Unable to parse first issued date: ")
                  .append(docVersion.firstIssuedDate)
                  .toString());
        }
      }
      boolean valid = true;
      // Without ranges, the only test is that expiry falls strictly after the first issue date; a
      // missing expiry or first issued date accepts the version.
      if (validity.isEmpty()) {
        if (expiryDate != null && firstIssued != null) {
          valid = expiryDate.after(firstIssued);
        }
      } else {
        // With ranges, missing birth or expiry dates, or no matching range, reject the version.
        valid = false;
        if (birthDate != null && expiryDate != null) {
          Calendar birth = Calendar.getInstance();
          birth.setTime(birthDate);
          Date invalid = null;
          if (docVersion.invalidDate != null) {
            try {
              invalid = sdf.parse(docVersion.invalidDate);
            } catch (ParseException e) {
              DocumentVersion.logger.warning(
                  LogText.builder("Unable to parse invalid date: ")
                      .append(docVersion.invalidDate)
                      .toString());
            }
          }
          // Only the first range whose age bounds match the holder's age at issuance counts
          Calendar issueDate = null;
          // Each range estimates the issue date as expiry minus maxValidity, or the expiry itself
          // when maxValidity is absent, and the holder's age on that date. Example: expiry
          // 2030-05-10 with 10 years gives 2020-05-10; birth 2000-06-01 gives 20, lowered to 19
          // because June follows May.
          for (ValidityRange range : validity) {
            ValidityDuration duration = range.maxValidity;
            int months = duration != null ? duration.getTotalMonths() : 0;
            Calendar candidate = Calendar.getInstance();
            candidate.setTime(expiryDate);
            candidate.add(Calendar.MONTH, -months);
            int age = candidate.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (birth.get(Calendar.MONTH) > candidate.get(Calendar.MONTH)
                || birth.get(Calendar.MONTH) == candidate.get(Calendar.MONTH)
                    && birth.get(Calendar.DAY_OF_MONTH) > candidate.get(Calendar.DAY_OF_MONTH)) {
              age--;
            }
            // A negative minAge or maxAge leaves that bound open; the first range whose bounds
            // hold wins, in HashSet order.
            if ((range.minAge < 0 || age >= range.minAge)
                && (range.maxAge < 0 || age <= range.maxAge)) {
              issueDate = candidate;
              break;
            }
          }
          if (issueDate != null) {
            Date issued = issueDate.getTime();
            // The estimated issue date must not precede the first issued date and must fall
            // strictly before the invalid date; a missing or unparseable date drops that bound.
            valid =
                (firstIssued == null || !issued.before(firstIssued))
                    && (invalid == null || !issued.equals(invalid) && !issued.after(invalid));
          }
        }
      }
      if (valid) {
        result.add(docVersion);
      }
    }

    if (result.isEmpty()) {
      return null;
    }
    Collections.sort(result, dateComparator);
    return result.get(0);
  }

  /**
   * Equality covers the country, the document code and the whole version set, matching hashCode.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (DocumentInfo2.class != obj.getClass()) {
      return false;
    }
    DocumentInfo2 other = (DocumentInfo2) obj;
    if (documentCode == null) {
      if (other.documentCode != null) {
        return false;
      }
    } else if (!documentCode.equals(other.documentCode)) {
      return false;
    }
    if (issuingCountryCode == null) {
      if (other.issuingCountryCode != null) {
        return false;
      }
    } else if (!issuingCountryCode.equals(other.issuingCountryCode)) {
      return false;
    }
    if (versions == null) {
      if (other.versions != null) {
        return false;
      }
    } else if (!versions.equals(other.versions)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int prime = 31;
    int result = 1;
    result = prime * result + ((documentCode == null) ? 0 : documentCode.hashCode());
    result = prime * result + ((issuingCountryCode == null) ? 0 : issuingCountryCode.hashCode());
    result = prime * result + ((versions == null) ? 0 : versions.hashCode());
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = LogText.builder("DocumentInfo [", "issuingCountryCode: ");
    LogText.appendAll(sb, issuingCountryCode, ", ", "documentCode: ");
    LogText.appendAll(sb, documentCode, ", ", "versions: ");
    return sb.append(versions).append("]").toString();
  }
}
