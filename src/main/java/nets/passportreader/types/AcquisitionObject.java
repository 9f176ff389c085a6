/*
 * Kinds of item passed to the acquire and upload calls.
 */
package nets.passportreader.types;

public enum AcquisitionObject
{
	ACTIVATION_CODE,
	NFC_SCAN,
	MRZ_SCAN,
	FACEMAP_SCAN,
	DOCUMENT_MAIN_IMAGE,
	DOCUMENT_BACK_IMAGE,
	SELFIE_IMAGE,
	VOID,
};
