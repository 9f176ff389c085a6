package app.verification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.galtatia.mrtd.model.DocumentType;

public class ServiceConfig implements Serializable {
	public static final DocumentType DEFAULT_DOCUMENT_TYPE = DocumentType.ICAO_MRTD;
	public static final CipherPreference DEFAULT_CIPHER_PREFERENCE = CipherPreference.AES_DES;
	public static final AuthPreference DEFAULT_AUTH_PREFERENCE = AuthPreference.GM_CAM_IM;
	public static final KeyAgreementPreference DEFAULT_KEY_AGREEMENT_PREFERENCE = KeyAgreementPreference.ECDH_DH;
	/**
	 * The secondary key agreement defaults to the same value as the primary.
	 */
	public static final KeyAgreementPreference DEFAULT_SECONDARY_KEY_AGREEMENT = DEFAULT_KEY_AGREEMENT_PREFERENCE;

	public DocumentType documentType;
	public List<Short> supportedAlgorithms;
	public boolean flagJ;
	public int flagP;
	public boolean flagK;
	public boolean flagL;
	public boolean flagQ;
	public boolean flagR;
	public boolean auxiliaryEnabled;
	public boolean passiveAuthEnabled;
	public boolean flagU2;
	public CipherPreference cipherPreference;
	public KeyAgreementPreference keyAgreement;
	public KeyAgreementPreference secondaryKeyAgreement;
	public boolean flagH;
	public boolean flagI4;
	public boolean flagM;
	public AuthPreference authPreference;
	public int readLength;
	public int maxReadLength;

	/**
	 * Not serialized, so a deserialized config has null data.
	 */
	public transient byte[] data;

	/**
	 * Arguments bind by parameter position, not field order. flagH, flagI4, flagL, flagR and
	 * flagU2 are true; flagJ, flagK, auxiliaryEnabled, passiveAuthEnabled and flagM are false.
	 * readLength is 256, maxReadLength 223, flagP 1373, and flagQ true.
	 */
	public ServiceConfig() { this(DEFAULT_DOCUMENT_TYPE, null, true, true, false, true, false, true, false, false, true, DEFAULT_CIPHER_PREFERENCE, DEFAULT_KEY_AGREEMENT_PREFERENCE, DEFAULT_SECONDARY_KEY_AGREEMENT, DEFAULT_AUTH_PREFERENCE, null, false, 256, 223, 1373, true); }

	/**
	 * Uses exactly the fields equals compares. Configs that differ only in cipherPreference,
	 * keyAgreement, flagI4, flagL, flagU2, flagP, flagQ, the lengths or data are equal and hash
	 * alike. Keep the two methods in step.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((supportedAlgorithms == null) ? 0 : supportedAlgorithms.hashCode());
		result = prime * result + (passiveAuthEnabled ? 1231 : 1237);
		result = prime * result + ((documentType == null) ? 0 : documentType.hashCode());
		result = prime * result + (flagR ? 1231 : 1237);
		result = prime * result + (flagH ? 1231 : 1237);
		result = prime * result + (auxiliaryEnabled ? 1231 : 1237);
		result = prime * result + (flagK ? 1231 : 1237);
		result = prime * result + (flagJ ? 1231 : 1237);
		result = prime * result + ((secondaryKeyAgreement == null) ? 0 : secondaryKeyAgreement.hashCode());
		result = prime * result + ((authPreference == null) ? 0 : authPreference.hashCode());
		result = prime * result + (flagM ? 1231 : 1237);
		return result;
	}
	
	/**
	 * Stores a copy, so later changes to the caller's array do not reach this config. Null stays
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
		// Exact class match, so a subclass instance never equals a ServiceConfig.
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
		if (flagR != other.flagR)
			return false;
		if (flagH != other.flagH)
			return false;
		if (auxiliaryEnabled != other.auxiliaryEnabled)
			return false;
		if (flagK != other.flagK)
			return false;
		if (flagJ != other.flagJ)
			return false;
		if (secondaryKeyAgreement != other.secondaryKeyAgreement)
			return false;
		if (authPreference != other.authPreference)
			return false;
		if (flagM != other.flagM)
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

	public enum AuthPreference {
		CAM_GM_IM,
		CAM_IM_GM,

		GM_IM_CAM,
		IM_GM_CAM,
		GM_CAM_IM,
		IM_CAM_GM
	}

	/**
	 * Read-only view of the stored list; null stays null.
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
	 * Arguments follow the full constructor's parameter order, and the list and data are copied
	 * again there. A null config throws NullPointerException.
	 */
	public ServiceConfig(final ServiceConfig config) {
		this(config.documentType, config.supportedAlgorithms, config.flagH, config.flagI4, config.flagJ,
				config.flagL, config.flagK, config.flagR, config.auxiliaryEnabled,
				config.passiveAuthEnabled, config.flagU2, config.cipherPreference,
				config.keyAgreement, config.secondaryKeyAgreement, config.authPreference,
				config.data, config.flagM, config.readLength, config.maxReadLength,
				config.flagP, config.flagQ
		);
	}
	
	public ServiceConfig( final DocumentType documentType
			, final List<Short> supportedAlgorithms
			, boolean flagH
			, boolean flagI4
			, boolean flagJ
			, boolean flagL
			, boolean flagK
			, boolean flagR
			, boolean auxiliaryEnabled
			, boolean passiveAuthEnabled
			, boolean flagU2
			, final CipherPreference cipherPreference
			, final KeyAgreementPreference keyAgreement
			, final KeyAgreementPreference secondaryKeyAgreement
			, final AuthPreference authPreference
			, final byte[] data
			, final boolean flagM
			, final int readLength
			, final int maxReadLength
			, final int flagP
			, final boolean flagQ
		) {
		this.documentType = documentType;
		// Copied so that later changes to the caller's list do not affect this config.
		this.supportedAlgorithms = supportedAlgorithms == null ? null : new ArrayList<>(supportedAlgorithms);
		this.flagH = flagH;
		this.flagI4 = flagI4;
		this.flagJ = flagJ;
		this.flagL = flagL;
		this.flagK = flagK;
		this.flagR = flagR;
		this.auxiliaryEnabled = auxiliaryEnabled;
		this.passiveAuthEnabled = passiveAuthEnabled;
		this.flagU2 = flagU2;

		// Null preferences fall back to the DEFAULT_ constants.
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
		setData(data);
		this.flagM = flagM;
		this.readLength = readLength;
		this.maxReadLength = maxReadLength;
		this.flagP = flagP;
		this.flagQ = flagQ;
	}
}
