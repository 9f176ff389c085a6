/*
 * Decodes an ASN.1 sequence of one to three elements into an optional maximum validity duration
 * and optional minimum and maximum ages, where -1 marks an absent age. Tagged elements are first
 * gathered by tag number, so tag 1 gives the duration and tags 2 and 3 give the ages whatever
 * their order. An untagged sequence is also accepted as the duration, with a warning. equals,
 * hashCode and toString all use the same three fields.
 */
package docmetadata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import app.util.AppUtils;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

public class ValidityRange {

	public static final Logger logger = Logger.getLogger("nl.galtatia.docmetadata");

	/**
	 * Maximum validity duration, null when not present
	 */
	public ValidityDuration maxValidity;

	/**
	 * Minimum age. When -1 then not specified
	 */
	public int minAge ;

	/**
	 * Maximum age. When -1 then not specified
	 */
	public int maxAge ;

	/**
	 * Throws IllegalArgumentException when the list has fewer than 1 or more than 3 elements, or
	 * holds an element that is neither tagged nor a sequence.
	 */
	public ValidityRange(ASN1Object object) {
		List<ASN1Encodable> info = AppUtils.asList(object);
		if(info.size() < 1 || info.size() > 3) {
			throw new IllegalArgumentException("Expected sequence of min length 1, max length 3, found length " + info.size());
		}

		// Defaults are set before parsing so that any field not found in the input keeps its
		// "absent" value.
		maxValidity = null;
		minAge = -1;
		maxAge = -1;
		
		// Tagged elements by tag number
		Map<Integer,ASN1Encodable> mapElements = new HashMap<Integer, ASN1Encodable>(info.size());
		// A repeated tag number keeps only the last element with that tag, because put replaces
		// the earlier entry.
		for (ASN1Encodable el : info) {
			if(el instanceof ASN1TaggedObject) {
				ASN1TaggedObject to = ASN1TaggedObject.getInstance(el);
				mapElements.put(to.getTagNo(), to.getBaseObject());
			} else if(el instanceof ASN1Sequence) {
				logger.warning("Found untagged sequence in validity range");
				// An untagged sequence is decoded at once; if tag 1 is also present, it replaces
				// this value below.
				maxValidity = new ValidityDuration((ASN1Object) el);
			} else {
				throw new IllegalArgumentException("Unexpected element in sequence: " + el.getClass().getCanonicalName());
			}
        }

		// The map is read only after the whole loop, so a tagged duration wins over an untagged
		// one whatever their order in the input.
		if(mapElements.containsKey(1)) {
			if(maxValidity != null) {
				logger.warning("Overwriting validity duration");
			}
			ASN1Encodable eMaxValidity = mapElements.get(1);
			maxValidity = new ValidityDuration((ASN1Object) eMaxValidity);
		}
		if(mapElements.containsKey(2)) {
			// The decoded value replaces the -1 default only when the tag is present.
			minAge = AppUtils.decodeInt(mapElements.get(2));
		}
		if(mapElements.containsKey(3)) {
			maxAge = AppUtils.decodeInt(mapElements.get(3));
		}
	}

	/**
	 * Combines maxAge, minAge and maxValidity with multiplier 31, a null duration adding 0, so
	 * objects that are equal by equals hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + maxAge;
		result = prime * result + minAge;
		result = prime * result
				+ ((maxValidity == null) ? 0 : maxValidity.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance never equals a ValidityRange.
		if (ValidityRange.class != obj.getClass())
			return false;
		ValidityRange other = (ValidityRange) obj;
		if (maxAge != other.maxAge)
			return false;
		if (minAge != other.minAge)
			return false;
		if (maxValidity == null) {
			if (other.maxValidity != null)
				return false;
		} else if (!maxValidity.equals(other.maxValidity))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ValidityRange");
		builder.append(" [");
		builder.append("maxValidity: ").append(maxValidity);
		builder.append(", ");
		builder.append("minAge: " + minAge);
		builder.append(", ");
		builder.append("maxAge: " + maxAge + "]");
		return builder.toString();
	}
}
