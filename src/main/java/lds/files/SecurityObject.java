package lds.files;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * One member of the security objects set in EF.COM: a sequence whose first element is the
 * integer type (13 for an EF.SOD reference).
 */
public class SecurityObject {

	public final ASN1Sequence sequence;
	public final int type;

	public SecurityObject(ASN1Sequence sequence) {
		this.sequence = sequence;
		this.type = ASN1Integer.getInstance(sequence.getObjectAt(0)).intValueExact();
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return "SecurityObject [type: " + type + "]";
	}
}
