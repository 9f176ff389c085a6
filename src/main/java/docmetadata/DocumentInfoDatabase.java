package docmetadata;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;

import app.util.AppUtils;
import textutil.LogText;
import app.verification.ReaderUtils;

/** Document type property database. */
public class DocumentInfoDatabase {
  public static final Logger logger = Logger.getLogger("nl.galtatia.docmetadata");

  /** The timestamp describing the version of the database, or -1 when absent. */
  public long creationTimestamp;
  /** Document type properties. */
  public final List<DocumentInfo2> documents;

  /**
   * Accepts two layouts: a bare sequence of documents, or a timestamp followed by that sequence.
   * The stream is always closed, including one passed in as an ASN1InputStream. A failure to close
   * is only logged at FINE.
   */
  public DocumentInfoDatabase(InputStream s) throws IOException {
    ASN1InputStream in;
    if (s instanceof ASN1InputStream) {
      in = (ASN1InputStream) s;
    } else {
      in = new ASN1InputStream(s);
    }
    try {
      ASN1Sequence seq = (ASN1Sequence) in.readObject();
      ASN1Encodable obj = seq.getObjectAt(0);
      // A first element that is itself a sequence means the layout has no timestamp.
      if (obj instanceof ASN1Sequence) {
        creationTimestamp = -1;
        documents = parseDocuments(seq);
      } else {
        creationTimestamp = AppUtils.decodeTimestamp(obj);
        documents = parseDocuments((ASN1Sequence) seq.getObjectAt(1));
      }
    } finally {
      try {
        in.close();
      } catch (IOException cause) {
        logger.log(Level.FINE, "Error closing stream", cause);
      }
    }
  }

  public static List<DocumentInfo2> parseDocuments(ASN1Sequence docInfoSeq) {
    List<DocumentInfo2> documents = new ArrayList<>(docInfoSeq.size());
    Iterator<ASN1Encodable> it = docInfoSeq.iterator();
    while (it.hasNext()) {
      documents.add(new DocumentInfo2((ASN1Object) it.next()));
    }
    return documents;
  }

  /**
   * Treats '<' filler as spaces, trims, and ignores case, so "P<<" matches "p". Two nulls match; a
   * single null does not.
   */
  public static boolean matchesIgnoringFiller(String value, String other) {
    if (value == other) {
      return true;
    } else if (value == null || other == null) {
      return false;
    }
    return value
            .replace("<", " ")
            .trim()
            .equalsIgnoreCase(other.replace("<", " ").trim());
  }

  /**
   * A negative EDL version selects date matching; otherwise the EDL number must match exactly.
   * Infos are tried in database order, and the first hit is returned. Returns null if none
   * matches.
   */
  public final DocumentVersion findDocumentVersion(
      String documentCode, String issuingCountryCode, String mrzBirthDate, String mrzExpiryDate, int mrzEdlVersion) {
    if (mrzEdlVersion < 0) {
      List<DocumentInfo2> recentInfos = findDocumentInfos(documentCode, issuingCountryCode);
      DocumentVersion docVersion = null;
      if (mrzBirthDate == null || mrzExpiryDate == null) {
        // Date matching needs both dates. A missing date returns null without searching.
        return docVersion; // We don't have birth and expiry date
      }
      try {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date currentDate = new Date();
        // MRZ dates are converted to yyyyMMdd relative to today. The expiry conversion also uses
        // the already converted birth date.
        mrzBirthDate =
            ReaderUtils.convertDateFormat(mrzBirthDate, currentDate, "yyyyMMdd");
        mrzExpiryDate =
            ReaderUtils.convertBirthDate(
                mrzExpiryDate, currentDate, mrzBirthDate, "yyyyMMdd");
        Date birthDate = dateFormat.parse(mrzBirthDate);
        Date expiryDate = dateFormat.parse(mrzExpiryDate);
        for (DocumentInfo2 info : recentInfos) {
          docVersion = info.findVersion(birthDate, expiryDate);
          if (docVersion != null) {
            return docVersion;
          }
        }
      } catch (ParseException cause) {
        // An unparseable date is logged, and the method then returns null.
        logger.log(Level.WARNING, "Error parsing date", cause);
      }
    } else {
      List<DocumentInfo2> recentInfos = findDocumentInfos(documentCode, issuingCountryCode);
      for (DocumentInfo2 info : recentInfos) {
        List<DocumentVersion> candidates = new ArrayList<>(info.versions.size());
        for (DocumentVersion version : info.versions) {
          if (version.edlVersionNumber == mrzEdlVersion) {
            candidates.add(version);
          }
        }
        if (!candidates.isEmpty()) {
          // Among versions with the same EDL number, the one with the most recent first issued
          // date wins.
          Collections.sort(candidates, DocumentInfo2.dateComparator);
          return candidates.get(0);
        }
      }
    }
    return null;
  }

  /**
   * Retrieves document type properties matching the specified document code and issuing country.
   *
   * @param documentCode the document code
   * @param issuingCountryCode the issuing country code
   * @return the document type properties matching the specified document code and issuing country
   */
  public List<DocumentInfo2> findDocumentInfos(String documentCode, String issuingCountryCode) {
    List<DocumentInfo2> result = new ArrayList<>(documents.size());
    for (DocumentInfo2 info : documents) {
      if (matchesIgnoringFiller(documentCode, info.documentCode)
          && matchesIgnoringFiller(issuingCountryCode, info.issuingCountryCode)) {
        result.add(info);
      }
    }
    return result;
  }

  /**
   * Retrieves the correct document version from a set of document properties, matching the specified document code,
   * issuing country, and dataset version.
   *
   * @param documentCode the document code
   * @param issuingCountryCode the issuing country code
   * @param mrzVersion the EDL version number
   * @return the document properties from the set matching the specified document code, issuing country, and dataset
   *     version
   */
  public DocumentVersion findVersionByEdlNumber(
      String documentCode, String issuingCountryCode, int mrzVersion) {
    // The dates are null here, so a negative mrzVersion always yields null.
    return findDocumentVersion(documentCode, issuingCountryCode, null, null, mrzVersion);
  }

  /**
   * Retrieves the correct document version from a set of document properties, matching the specified document code,
   * issuing country, and some dates.
   *
   * @param documentCode the document code
   * @param issuingCountryCode the issuing country code
   * @param birthDate the birth date
   * @param expiryDate the expiry date
   * @return the document properties from the set matching the specified document code, issuing country, and dates
   */
  public DocumentVersion findVersionByDate(
      String documentCode, String issuingCountryCode, String birthDate, String expiryDate) {
    return findDocumentVersion(documentCode, issuingCountryCode, birthDate, expiryDate, -1);
  }

  @Override
  public String toString() {
    StringBuilder sb = LogText.builder("DocumentInfoDatabase [", "Creation timestamp: ");
    // A negative timestamp means none was present and is printed as "-".
    sb.append(creationTimestamp < 0 ? "-" : (Object) Long.valueOf(creationTimestamp))
        .append("Document-infos: ")
        .append(documents.size())
        .append("]");
    return sb.toString();
  }
}
