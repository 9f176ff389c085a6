/*
 * Decodes a validity period from an ASN.1 sequence in which tag 1 holds years and tag 2 holds
 * months, both optional and defaulting to 0. Ordering, equality and hashing all use the total in
 * months, so 1 year equals 0 years and 12 months. DocumentInfo2.findVersion subtracts that total
 * from an expiry date.
 */
package docmetadata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

import app.util.AppUtils;
import textutil.LogText;

public class ValidityDuration implements Comparable {
  public int years;
  public int months;

  public ValidityDuration(ASN1Object encoded) {
    ASN1Sequence seq = (ASN1Sequence) encoded;
    Map<Integer, ASN1Encodable> taggedMap = new HashMap<Integer, ASN1Encodable>(seq.size());
    Iterator<ASN1Encodable> it = seq.iterator();
    while (it.hasNext()) {
      ASN1Encodable obj = it.next();
      // Untagged elements throw, and a repeated tag keeps its last value.
      if ((obj instanceof ASN1TaggedObject)) {
        ASN1TaggedObject taggedObject = ASN1TaggedObject.getInstance(obj);
        taggedMap.put(taggedObject.getTagNo(), taggedObject.getBaseObject());
      } else {
        throw new IllegalArgumentException(LogText.builder("Unexpected element type in sequence ").append(obj.getClass().getCanonicalName()).toString());
      }
    }
    if (taggedMap.containsKey(1)) {
      this.years = AppUtils.decodeInt(taggedMap.get(1));
    }
    this.months = 0;
    if (taggedMap.containsKey(2)) {
      this.months = AppUtils.decodeInt(taggedMap.get(2));
    }
  }

  public int getTotalMonths() {
    return this.years * 12 + this.months;
  }

  @Override
  public int compareTo(Object obj) {
    ValidityDuration other = (ValidityDuration)obj;
    // Compares total months; an argument that is not a ValidityDuration throws ClassCastException.
    return getTotalMonths() < other.getTotalMonths() ? -1 : getTotalMonths() > other.getTotalMonths() ? 1 : 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (ValidityDuration.class != obj.getClass()) {
      return false;
    }
    ValidityDuration other = (ValidityDuration)obj;
    return getTotalMonths() == other.getTotalMonths();
  }

  @Override
  public int hashCode() {
    int prime = 31;
    int result = 1;
    // Hashes only the total months, which keeps hashCode consistent with equals.
    result = prime * result + getTotalMonths();
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = LogText.builder("ValidityDuration [").append(LogText.builder("years: ").append(this.years).toString());
    sb.append(", months: " + this.months)
      .append("]");
    return sb.toString();
  }
}
