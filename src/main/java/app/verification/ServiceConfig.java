/*
 * Holds the settings for reading a document: document type, supported algorithm list, enabled
 * protocols, cipher, key-agreement and authentication preferences, read lengths, buffer size and a
 * raw data array. The no-argument and copying constructors both delegate to the full constructor.
 * That constructor copies the list and the array and replaces null preferences with the DEFAULT_
 * constants. equals and hashCode compare only a subset of the fields. The class is Serializable,
 * but the data array is transient.
 */
package app.verification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.galtatia.mrtd.model.DocumentType;

public class ServiceConfig implements Serializable {
	/**
	 * The no-argument constructor uses these defaults, and the full constructor substitutes them
	 * for null preferences.
	 */
	public static final DocumentType DEFAULT_DOCUMENT_TYPE = DocumentType.ICAO_MRTD;
	public static final CipherPreference DEFAULT_CIPHER_PREFERENCE = CipherPreference.AES_DES;
	public static final AuthPreference DEFAULT_AUTH_PREFERENCE = AuthPreference.GM_CAM_IM;
	public static final KeyAgreementPreference DEFAULT_KEY_AGREEMENT_PREFERENCE = KeyAgreementPreference.ECDH_DH;
	/**
	 * The secondary default is the same constant as the primary key-agreement default.
	 */
	public static final KeyAgreementPreference DEFAULT_SECONDARY_KEY_AGREEMENT = DEFAULT_KEY_AGREEMENT_PREFERENCE;

	public DocumentType documentType;
	/**
	 * The constructor stores a copy of the caller's list. The getter returns a read-only view, but
	 * this public field can still be replaced or changed directly.
	 */
	public List<Short> supportedAlgorithms;
	public boolean bacByDefaultEnabled;
	public int bufferSize;
	public boolean sfiEnabled;
	public boolean aaEnabled;
	public boolean skipAAWithExtendedLength;
	public boolean eacCaEnabled;
	public boolean auxiliaryEnabled;
	public boolean passiveAuthEnabled;
	public boolean fallbackEnabled;
	public CipherPreference cipherPreference;
	public KeyAgreementPreference keyAgreement;
	public KeyAgreementPreference secondaryKeyAgreement;
	public boolean paceEnabled;
	public boolean bacEnabled;
	public boolean checkMac;
	public AuthPreference authPreference;
	public int readLength;
	public int maxReadLength;

	/**
	 * Transient, so serialization skips it and a deserialized config has null here.
	 */
	public transient byte[] data;

	/**
	 * Arguments bind by parameter position, not field order. paceEnabled, bacEnabled, aaEnabled, eacCaEnabled and
	 * fallbackEnabled are true; bacByDefaultEnabled, sfiEnabled, auxiliaryEnabled, passiveAuthEnabled and checkMac are false.
	 * readLength is 256, maxReadLength 223, bufferSize 1373, and skipAAWithExtendedLength true.
	 */
	public ServiceConfig() { this(DEFAULT_DOCUMENT_TYPE, null, true, true, false, true, false, true, false, false, true, DEFAULT_CIPHER_PREFERENCE, DEFAULT_KEY_AGREEMENT_PREFERENCE, DEFAULT_SECONDARY_KEY_AGREEMENT, DEFAULT_AUTH_PREFERENCE, null, false, 256, 223, 1373, true); }

	/**
	 * Uses exactly the fields equals compares. Configs that differ only in cipherPreference,
	 * keyAgreement, bacEnabled, aaEnabled, fallbackEnabled, bufferSize, skipAAWithExtendedLength, the lengths or data are equal and hash
	 * alike. Keep the two methods in step.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((supportedAlgorithms == null) ? 0 : supportedAlgorithms.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (passiveAuthEnabled ? 1231 : 1237);
		result = prime * result + ((documentType == null) ? 0 : documentType.hashCode());
		result = prime * result + (eacCaEnabled ? 1231 : 1237);
		result = prime * result + (paceEnabled ? 1231 : 1237);
		result = prime * result + (auxiliaryEnabled ? 1231 : 1237);
		result = prime * result + (sfiEnabled ? 1231 : 1237);
		result = prime * result + (bacByDefaultEnabled ? 1231 : 1237);
		result = prime * result + ((secondaryKeyAgreement == null) ? 0 : secondaryKeyAgreement.hashCode());
		result = prime * result + ((authPreference == null) ? 0 : authPreference.hashCode());
		result = prime * result + (checkMac ? 1231 : 1237);
		return result;
	}
	
	/**
	 * Stores a copy, so later changes to the caller's array don't reach this config; null stays
	 * null.
	 */
	public void setData(final byte[] data) {
		if (data == null) {
			this.data = null;
		} else {
			this.data = new byte[data.length];
			System.arraycopy(data, 0, this.data, 0, data.length);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison means an instance of a subclass never equals a ServiceConfig.
		if (ServiceConfig.class != obj.getClass())
			return false;
		ServiceConfig other = (ServiceConfig) obj;
		if (supportedAlgorithms == null) {
			if (other.supportedAlgorithms != null)
				return false;
		} else if (!supportedAlgorithms.equals(other.supportedAlgorithms))
			return false;
		if (passiveAuthEnabled != other.passiveAuthEnabled)
			return false;
		if (documentType != other.documentType)
			return false;
		if (eacCaEnabled != other.eacCaEnabled)
			return false;
		if (paceEnabled != other.paceEnabled)
			return false;
		if (auxiliaryEnabled != other.auxiliaryEnabled)
			return false;
		if (sfiEnabled != other.sfiEnabled)
			return false;
		if (bacByDefaultEnabled != other.bacByDefaultEnabled)
			return false;
		// Enum constants are single instances, so != compares them correctly.
		if (secondaryKeyAgreement != other.secondaryKeyAgreement)
			return false;
		if (authPreference != other.authPreference)
			return false;
		if (checkMac != other.checkMac)
			return false;
		return true;
	}

	public enum CipherPreference {
		DES_AES,
		AES_DES
	}
	
	public enum KeyAgreementPreference {
		ECDH_DH,
		DH_ECDH
	}

	/**
	 * Each constant names CAM, GM and IM in one of their six possible orders.
	 */
	public enum AuthPreference {
		CAM_GM_IM,
		CAM_IM_GM,

		GM_IM_CAM,
		IM_GM_CAM,
		GM_CAM_IM,
		IM_CAM_GM
	}

	/**
	 * Read-only view, but the list can still change through the public field.
	 */
	public List<Short> getSupportedAlgorithms() { return this.supportedAlgorithms == null ? null : Collections.unmodifiableList(this.supportedAlgorithms); }

	/**
	 * @return the documentType
	 */
	public DocumentType getDocumentType() {
		return this.documentType;
	}

	/**
	 * @return the maxReadLength
	 */
	public int getMaxReadLength() {
		return maxReadLength;
	}

	/**
	 * @return the auxiliaryEnabled
	 */
	public boolean isAuxiliaryEnabled() {
		return auxiliaryEnabled;
	}

	/**
	 * @return the passiveAuthEnabled
	 */
	public boolean isPassiveAuthEnabled() {
		return passiveAuthEnabled;
	}

	/**
	 * Passes every field to the full constructor, so the list and data array are copied again and
	 * null preferences become defaults.
	 */
	public ServiceConfig(final ServiceConfig config) {
		this(config.documentType, config.supportedAlgorithms, config.paceEnabled, config.bacEnabled, config.bacByDefaultEnabled,
				config.aaEnabled, config.sfiEnabled, config.eacCaEnabled, config.auxiliaryEnabled,
				config.passiveAuthEnabled, config.fallbackEnabled, config.cipherPreference,
				config.keyAgreement, config.secondaryKeyAgreement, config.authPreference,
				config.data, config.checkMac, config.readLength, config.maxReadLength,
				config.bufferSize, config.skipAAWithExtendedLength
		);
	}
	
	/**
	 * Parameter order differs from field order: paceEnabled and bacEnabled come before
	 * bacByDefaultEnabled, and data sits between authPreference and checkMac.
	 */
	public ServiceConfig( final DocumentType documentType
			, final List<Short> supportedAlgorithms
			, boolean paceEnabled
			, boolean bacEnabled
			, boolean bacByDefaultEnabled
			, boolean aaEnabled
			, boolean sfiEnabled
			, boolean eacCaEnabled
			, boolean auxiliaryEnabled
			, boolean passiveAuthEnabled
			, boolean fallbackEnabled
			, final CipherPreference cipherPreference
			, final KeyAgreementPreference keyAgreement
			, final KeyAgreementPreference secondaryKeyAgreement
			, final AuthPreference authPreference
			, final byte[] data
			, final boolean checkMac
			, final int readLength
			, final int maxReadLength
			, final int bufferSize
			, final boolean skipAAWithExtendedLength
		) {
		this.documentType = documentType;
		// Copied so later changes to the caller's list don't show here; null stays null.
		this.supportedAlgorithms = supportedAlgorithms == null ? null : new ArrayList<>(supportedAlgorithms);
		this.paceEnabled = paceEnabled;
		this.bacEnabled = bacEnabled;
		this.bacByDefaultEnabled = bacByDefaultEnabled;
		this.aaEnabled = aaEnabled;
		this.sfiEnabled = sfiEnabled;
		this.eacCaEnabled = eacCaEnabled;
		this.auxiliaryEnabled = auxiliaryEnabled;
		this.passiveAuthEnabled = passiveAuthEnabled;
		this.fallbackEnabled = fallbackEnabled;

		// Net effect of this and the next three pairs of checks: a null preference becomes its
		// default, and any other value is kept.
		CipherPreference cipherPreferenceToUse;
		if (cipherPreference == null) {
			cipherPreferenceToUse = DEFAULT_CIPHER_PREFERENCE;
		} else {
			cipherPreferenceToUse = cipherPreference;
		}
		if (cipherPreferenceToUse == null) {
			this.cipherPreference = DEFAULT_CIPHER_PREFERENCE;
		} else {
			this.cipherPreference = cipherPreferenceToUse;
		}
		KeyAgreementPreference keyAgreementToUse;
		if (keyAgreement == null) {
			keyAgreementToUse = DEFAULT_KEY_AGREEMENT_PREFERENCE;
		} else {
			keyAgreementToUse = keyAgreement;
		}
		if (keyAgreementToUse == null) {
			this.keyAgreement = DEFAULT_KEY_AGREEMENT_PREFERENCE;
		} else {
			this.keyAgreement = keyAgreementToUse;
		}
		KeyAgreementPreference secondaryKeyAgreementToUse;
		if (secondaryKeyAgreement == null) {
			secondaryKeyAgreementToUse = DEFAULT_SECONDARY_KEY_AGREEMENT;
		} else {
			secondaryKeyAgreementToUse = secondaryKeyAgreement;
		}
		if (secondaryKeyAgreementToUse == null) {
			this.secondaryKeyAgreement = DEFAULT_SECONDARY_KEY_AGREEMENT;
		} else {
			this.secondaryKeyAgreement = secondaryKeyAgreementToUse;
		}
		AuthPreference authPreferenceToUse;
		if (authPreference == null) {
			authPreferenceToUse = DEFAULT_AUTH_PREFERENCE;
		} else {
			authPreferenceToUse = authPreference;
		}
		if (authPreferenceToUse == null) {
			this.authPreference = DEFAULT_AUTH_PREFERENCE;
		} else {
			this.authPreference = authPreferenceToUse;
		}
		// Goes through setData, which copies the array.
		setData(data);
		this.checkMac = checkMac;
		// The lengths and buffer size are stored as given, with no range check.
		this.readLength = readLength;
		this.maxReadLength = maxReadLength;
		this.bufferSize = bufferSize;
		this.skipAAWithExtendedLength = skipAAWithExtendedLength;
	}
}
