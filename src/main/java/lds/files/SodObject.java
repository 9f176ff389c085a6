package lds.files;

import org.bouncycastle.asn1.ASN1Sequence;

/**
 * A security object of type 13, referring to the document security object (EF.SOD).
 */
public class SodObject extends SecurityObject {

	public SodObject(ASN1Sequence sequence) {
		super(sequence);
	}

	@Override
	public String toString() {
		return "SodObject " + sequence;
	}
}
