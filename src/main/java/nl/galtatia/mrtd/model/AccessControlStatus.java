package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.security.spec.KeySpec;
import java.util.List;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;

/**
 * This data class stores the result for MRTD access control protocol runs.
 * It includes status information on BAC, PACE, and EAC-TA.
 */
public class AccessControlStatus implements Serializable {

	/** Serial version UID. */
	private static final long serialVersionUID = 1223379260619466063L;

	/**
	 * Represents reason code for access control protocols.
	 */
	public static enum ReasonCode {
		/** Not yet set. */
		UNKNOWN,
		/** Succeeded. */
		SUCCEEDED,
		/** Presence of the protocol has been detected but it has not been performed. */
		PRESENCE_DETECTED,
		/** Relevant protocol is not supported. */
		NOT_SUPPORTED,
		/** A protocol failure error occurred due to an unexpected exception. */
		UNEXPECTED_EXCEPTION_FAILURE,
		/** A protocol failure error occurred due to the key type. */
		UNSUPPORTED_KEY_TYPE_FAILURE,
		/** A protocol failure error occurred due to the reader misconfiguration. */
		READ_ERROR_CONFIG_FAILURE,
		/** An alternative access control is used that prevents the execution of this protocol. */
		USING_ALTERNATIVE_CONTROL,
		/** Insufficient credentials to access data group or application. */
		INSUFFICIENT_CREDENTIALS
	}

	/**
	 * Represents verdict for access control protocols.
	 */
	public static enum Verdict {
		/** Not yet set. */
		UNKNOWN(false, false),
		/** Relevant protocol is not present in MRTD tag. */
		NOT_PRESENT(false, false),
		/** Relevant protocol is present but not performed. */
		PRESENT_NOT_PERFORMED(true, false),
		/** Relevant protocol is present and FAILED. */
		PRESENT_FAILED(true, false),
		/** Relevant protocol is present and SUCCEEDED. */
		PRESENT_SUCCEEDED(true, true);

		/** Relevant protocol is present in MRTD tag. */
		private final boolean isPresent;

		/** Relevant protocol succeeded. */
		private final boolean isSucceeded;

		/**
		 * isSucceeded is true only for PRESENT_SUCCEEDED, and every succeeded verdict is also
		 * present. UNKNOWN and NOT_PRESENT report neither.
		 */
		private Verdict(boolean isPresent, boolean isSucceeded) {
			this.isPresent = isPresent;
			this.isSucceeded = isSucceeded;
		}

		/**
		 * Whether the relevant protocol is present.
		 * 
		 * @return <code>true</code> if relevant protocol is present,
		 *         <code>false</code> otherwise
		 */
		public boolean isPresent() {
			return isPresent;
		}

		/**
		 * Whether the relevant protocol succeeded.
		 * 
		 * @return <code>true</code> if the relevant protocol succeeded,
		 *         <code>false</code> otherwise
		 */
		public boolean isSucceeded() {
			return isSucceeded;
		}
	}
	
	/**
	 * Designates the type of credential used for access.
	 */
	public static enum AccessCredentialType {
		NONE,
		UNKNOWN,
		BAC,
		BAP,
		CAN
	}

	/** Last known value of EAC-TA. */
	private Verdict eacTA;

	/** Reason code of EAC-TA. */
	private ReasonCode eacTAReason;

	/** Result obtained from BAC. */
	private BACResult bacResult;

	/** Terminal authentication result, obtained from EAC-TA. */
	private EACTAResult eacTAResult;

	/** Last known state of PACE. */
	private Verdict pace;

	/** Reason code of PACE. */
	private ReasonCode paceReason;

	/** Authentication result, obtained from PACE. */
	private PACEResult paceResult;

	/** Last known state of BAC. */
	private Verdict bac;

	/** Reason code of BAC. */
	private ReasonCode bacReason;

	/** BAC key, possibly tried. */
	private AccessKeySpec triedBACKey;

	/** PACE key, possibly tried. */
	private AccessKeySpec triedPACEKey;

	/** Types of credential used. */
	private List<AccessCredentialType> credentialTypesUsed;
	
	/**
	 * Set only through setPACE, together with the PACE verdict. It is not part of equals or
	 * hashCode.
	 */
	private PACEInfo paceInfo;

	/**
	 * Starts every protocol at UNKNOWN with no reason code, key, info or result. The is...Present
	 * and is...Succeeded queries then return false rather than failing on a null verdict.
	 */
	public AccessControlStatus() {
		setAll(Verdict.UNKNOWN, null);
	}

	/**
	 * Equality compares the BAC, PACE and EAC-TA verdicts and reason codes,
	 * the EAC-TA result, the tried BAC key and the credential types used.
	 * The BAC and PACE results, the tried PACE key and the PACE info are
	 * not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AccessControlStatus other = (AccessControlStatus) obj;
		if (bac != other.bac)
			return false;
		if (bacReason != other.bacReason)
			return false;
		if (eacTAReason != other.eacTAReason)
			return false;
		if (eacTAResult == null) {
			if (other.eacTAResult != null)
				return false;
		} else if (!eacTAResult.equals(other.eacTAResult))
			return false;
		if (eacTA != other.eacTA)
			return false;
		if (pace != other.pace)
			return false;
		if (paceReason != other.paceReason)
			return false;
		if (triedBACKey == null) {
			if (other.triedBACKey != null)
				return false;
		} else if (!triedBACKey.equals(other.triedBACKey))
			return false;
		if (credentialTypesUsed == null) {
			if (other.credentialTypesUsed != null)
				return false;
		} else if (!credentialTypesUsed.equals(other.credentialTypesUsed))
			return false;
		return true;
	}

	/**
	 * Gets the verdict for the BAC protocol.
	 * 
	 * @return last known verdict of the BAC protocol
	 */
	public synchronized Verdict getBAC() {
		return bac;
	}

	/**
	 * Gets the reason code for the given verdict of the BAC protocol (if any).
	 * 
	 * @return reason code
	 */
	public synchronized ReasonCode getBACReason() {
		return bacReason;
	}

	/**
	 * Gets the BAC result, in case it was performed.
	 * 
	 * @return result of BAC protocol
	 */
	public synchronized BACResult getBACResult() {
		return bacResult;
	}
	
	/**
	 * Gets the credential types used.
	 * @return the list of credential types used, possibly null
	 */
	public List<AccessCredentialType> getCredentialTypesUsed() {
		// Returns the list exactly as stored, not a copy, and without taking the lock the other
		// accessors use.
		return credentialTypesUsed;
	}

	/**
	 * Gets the verdict for the EAC-TA protocol.
	 * 
	 * @return last known verdict of the EAC-TA protocol
	 */
	public synchronized Verdict getEACTA() {
		return eacTA;
	}

	/**
	 * Gets the reason code for the given verdict of the EAC-TA protocol (if
	 * any).
	 * 
	 * @return reason code for the verdict of the EAC-TA protocol
	 */
	public synchronized ReasonCode getEACTAReason() {
		return eacTAReason;
	}

	/**
	 * Gets the EAC-TA result, in case it was performed.
	 * 
	 * @return result of EAC-TA protocol
	 */
	public synchronized EACTAResult getEACTAResult() {
		return eacTAResult;
	}

	/**
	 * Gets the verdict for the PACE protocol.
	 * 
	 * @return last known verdict of the PACE protocol
	 */
	public synchronized Verdict getPACE() {
		return pace;
	}

	/**
	 * Gets the PACE info, if set.
	 * 
	 * @return PACE info
	 */
	public synchronized PACEInfo getPACEInfo() {
		return paceInfo;
	}

	/**
	 * Gets the reason code for the verdict of the PACE protocol (if any).
	 * 
	 * @return reason code for the verdict of the PACE protocol
	 */
	public synchronized ReasonCode getPACEReason() {
		return paceReason;
	}

	/**
	 * Gets the PACE result, in case it was performed.
	 * 
	 * @return result of PACE protocol
	 */
	public synchronized PACEResult getPACEResult() {
		return paceResult;
	}

	/**
	 * Gets the tried BAC key, if set.
	 * 
	 * @return tried BAC key, possibly <code>null</code>
	 */
	public synchronized KeySpec getTriedBACEntry() {
		return triedBACKey;
	}

	/**
	 * Gets the tried PACE key, if set.
	 * 
	 * @return tried PACE key
	 */
	public synchronized KeySpec getTriedPACEKey() {
		return triedPACEKey;
	}

	@Override
	public int hashCode() {
		// A null field contributes 0, so a default instance still hashes without error. Int
		// overflow in the multiplication wraps silently.
		final int prime = 333667;
		int result = 12345679;
		result = result + ((bac == null) ? 0 : bac.hashCode());
		result = prime * result + ((bacReason == null) ? 0 : bacReason.hashCode());
		result = prime * result + ((eacTAReason == null) ? 0 : eacTAReason.hashCode());
		result = prime * result + ((eacTAResult == null) ? 0 : eacTAResult.hashCode());
		result = prime * result + ((eacTA == null) ? 0 : eacTA.hashCode());
		result = prime * result + ((pace == null) ? 0 : pace.hashCode());
		result = prime * result + ((paceReason == null) ? 0 : paceReason.hashCode());
		result = prime * result + ((triedBACKey == null) ? 0 : triedBACKey.hashCode());
		result = prime * result + ((credentialTypesUsed == null) ? 0 : credentialTypesUsed.hashCode());
		return result;
	}

	/**
	 * Returns whether BAC is known to be present on the passport.
	 * 
	 * @return true if BAC is known to be present, false otherwise
	 */
	public boolean isBACPresent() {
		// Not synchronized. Throws NullPointerException if the BAC verdict was set to null through
		// setBAC or a constructor.
		return bac.isPresent();
	}

	/**
	 * Returns whether BAC is known to be succeeded on the passport.
	 * 
	 * @return true if BAC is succeeded, false otherwise
	 */
	public boolean isBACSucceeded() {
		return bac.isSucceeded();
	}

	/**
	 * Returns whether EAC-TA is known to be present on the passport.
	 * 
	 * @return true if EAC-TA is known to be present, false otherwise
	 */
	public boolean isEACTAPresent() {
		// Throws NullPointerException if the EAC-TA verdict is null.
		return eacTA.isPresent();
	}

	/**
	 * Returns whether EAC-TA is known to be succeeded on the passport.
	 * 
	 * @return true if EAC-TA is succeeded, false otherwise
	 */
	public boolean isEACTASucceeded() {
		return eacTA.isSucceeded();
	}

	/**
	 * Returns whether PACE is known to be present on the passport.
	 * 
	 * @return true if PACE is known to be present, false otherwise
	 */
	public boolean isPACEPresent() {
		// Throws NullPointerException if the PACE verdict is null.
		return pace.isPresent();
	}

	/**
	 * Returns whether PACE is known to be succeeded on the passport.
	 * 
	 * @return true if PACE is succeeded, false otherwise
	 */
	public boolean isPACESucceeded() {
		return pace.isSucceeded();
	}

	/**
	 * Sets all verdict and optional reasoning information in one call.
	 * This clears the tried keys, the PACE info and the results.
	 * 
	 * @deprecated Should not be used anymore
	 * 
	 * @param verdict
	 *            new verdict for protocols
	 * @param reasonCode
	 *            reason code for new verdicts (optional)
	 */
	@Deprecated
	public synchronized void setAll(Verdict verdict, ReasonCode reasonCode) {
		// Passes null for every key, info and result, so any earlier results are dropped. The key
		// type checks in setBAC and setPACE cannot fail here.
		setBAC(verdict, reasonCode, null, null);
		setEACTA(verdict, reasonCode, null);
		setPACE(verdict, reasonCode, null, null, null);
	}

	/**
	 * Sets the BAC status in one call.
	 * 
	 * @param verdict
	 *            new verdict
	 * @param reasonCode
	 *            reason code for new verdict (optional)
	 * @param keySpec
	 *            the BAC key, must be an access key spec if not null
	 * @param authResult
	 *            BAC result
	 */
	public synchronized void setBAC(Verdict verdict, ReasonCode reasonCode,
			KeySpec keySpec, BACResult authResult) {
		// The type is checked before any field is written, so a rejected key leaves the previous
		// BAC status intact. Null is allowed and clears the tried key.
		if (keySpec != null && !(keySpec instanceof AccessKeySpec)) {
			throw new IllegalArgumentException(
					"Was expecting an access key spec (BAC)");
		}
		this.bac = verdict;
		this.bacReason = reasonCode;
		// This cast cannot fail, because the check above admits only null or an AccessKeySpec.
		this.triedBACKey = (AccessKeySpec) keySpec;
		this.bacResult = authResult;
	}
	
	/**
	 * Stores the caller's list by reference and takes no lock, unlike the protocol setters.
	 */
	public void setCredentialTypesUsed(List<AccessCredentialType> credentialTypesUsed) {
		this.credentialTypesUsed = credentialTypesUsed;
	}

	/**
	 * Sets the EAC-TA status in one call.
	 * 
	 * @param verdict
	 *            new verdict
	 * @param reasonCode
	 *            reason code for new verdict (optional)
	 * @param authResult
	 *            result of EAC-TA
	 */
	public synchronized void setEACTA(Verdict verdict, ReasonCode reasonCode,
			EACTAResult authResult) {
		// All three EAC-TA fields are overwritten together, so passing a null result clears any
		// earlier one.
		this.eacTA = verdict;
		this.eacTAReason = reasonCode;
		this.eacTAResult = authResult;
	}

	/**
	 * Sets the PACE status in one call.
	 * 
	 * @param verdict
	 *            new verdict
	 * @param reasonCode
	 *            reason code for new verdict (optional)
	 * @param keySpec
	 *            used key, must be an access key spec if not null
	 * @param paceInfo
	 *            PACE info from the card
	 * @param authResult
	 *            result of PACE protocol
	 */
	public synchronized void setPACE(Verdict verdict, ReasonCode reasonCode,
			KeySpec keySpec, PACEInfo paceInfo,
			PACEResult authResult) {
		// As in setBAC, this check runs before any assignment, so a rejected key changes no PACE
		// field.
		if (keySpec != null && !(keySpec instanceof AccessKeySpec)) {
			throw new IllegalArgumentException(
					"Was expecting an access key spec (PACE)");
		}
		this.pace = verdict;
		this.paceReason = reasonCode;
		this.triedPACEKey = (AccessKeySpec) keySpec;
		// The PACE info is replaced as well, so a later call with null drops the info from an
		// earlier call.
		this.paceInfo = paceInfo;
		this.paceResult = authResult;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("bac: " + bac);
		builder.append(", pace: " + pace);
		builder.append(", eacTA: " + eacTA);
		// Only the three verdicts and the credential types are printed. Reason codes, keys and
		// results are left out.
		builder.append(", credentialTypesUsed: " + toString(credentialTypesUsed));
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Applies PACE, then BAC, then EAC-TA. The key parameters are already typed as AccessKeySpec,
	 * so the setter type checks never throw here. Null verdicts are stored as given.
	 */
	public AccessControlStatus(Verdict paceVerdict, ReasonCode paceReasonCode, AccessKeySpec triedPACEEntry, PACEInfo paceInfo, PACEResult paceResult, 
			Verdict bacVerdict, ReasonCode bacReasonCode, AccessKeySpec triedBACEntry, BACResult bacResult,
			Verdict eacTAVerdict, ReasonCode eacTAReasonCode, EACTAResult eacTAResult, List<AccessCredentialType> credentialTypesUsed) {
		setPACE(paceVerdict, paceReasonCode, triedPACEEntry, paceInfo, paceResult);
		setBAC(bacVerdict, bacReasonCode, triedBACEntry, bacResult);
		setEACTA(eacTAVerdict, eacTAReasonCode, eacTAResult);
		setCredentialTypesUsed(credentialTypesUsed);
	}

	/**
	 * Joins the names with commas and no spaces, e.g. [BAC, CAN] gives "BAC,CAN". A null or empty
	 * list gives an empty string, and a null element throws NullPointerException.
	 */
	private static String toString(List<AccessCredentialType> credentialTypesUsed) {
		if (credentialTypesUsed == null || credentialTypesUsed.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		for (AccessCredentialType type: credentialTypesUsed) {
			if (isFirst) {
				isFirst = false;
			} else {
				sb.append(',');
			}
			sb.append(type.toString());
		}
		return sb.toString();		
	}

	/**
	 * Constructor without credential types used.
	 */
	public AccessControlStatus(Verdict paceVerdict, ReasonCode paceReasonCode,
			AccessKeySpec triedPACEEntry, PACEInfo paceInfo, PACEResult paceResult, Verdict bacVerdict,
			ReasonCode bacReasonCode, AccessKeySpec triedBACEntry,
			BACResult bacResult, Verdict eacTAVerdict,
			ReasonCode eacTAReasonCode, EACTAResult eacTAResult) {
		// Delegates with a null credential type list. toString shows it as empty, but equals
		// matches it only against another null list, not an empty one.
		this(paceVerdict, paceReasonCode, triedPACEEntry, paceInfo, paceResult,
				bacVerdict, bacReasonCode, triedBACEntry, bacResult,
				eacTAVerdict, eacTAReasonCode, eacTAResult, null);
	}

}
