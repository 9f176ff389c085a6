/*
 * Records a verdict for each of six security checks, with a reason code and, for all checks but
 * DS, further details. Each setter writes the verdict, reason and details in one call, and every
 * getter and setter is synchronized on the instance. As a result, a reader sees a verdict and a
 * reason that came from the same setter call. Every verdict and reason starts at UNKNOWN. The
 * isXPresent and isXSucceeded queries read the flags of the Verdict values, and there are no such
 * queries for NMA.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

/**
 * Outcome of the document's security checks: active authentication (AA), certificate signature
 * (CS), document signature (DS), hash table (HT), chip authentication (EAC-CA) and the
 * non-match alert (NMA).
 */
public class VerificationStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Represents reason code for verification checks.
	 */
	public static enum ReasonCode {
		UNKNOWN,
		SUCCEEDED,
		NOT_SUPPORTED,
		PRESENCE_DETECTED,
		UNEXPECTED_EXCEPTION_FAILURE,
		UNSUPPORTED_KEY_TYPE_FAILURE,
		UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE,
		UNSUPPORTED_DIGEST_ALGORITHM_FAILURE,
		SIGNATURE_CHECKED,
		SIGNATURE_FAILURE,
		READ_ERROR_SOD_FAILURE,
		READ_ERROR_CONFIGURATION_FAILURE,
		FOUND_A_CHAIN_SUCCEEDED,
		COULD_NOT_BUILD_CHAIN_FAILURE,
		NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE,
		ALL_HASHES_MATCH,
		STORED_HASH_NOT_FOUND_FAILURE,
		HASH_MISMATCH_FAILURE,
		CERTIFICATE_EXPIRED,
		NON_MATCH_ALERT,
		NO_VERIFIER,
		USING_ALTERNATIVE_CONTROL,
		INSUFFICIENT_CREDENTIALS
	}

	/**
	 * Represents verdict for verification checks.
	 */
	public static enum Verdict {
		/** Not yet set. */
		UNKNOWN(false, false),
		/** Relevant check is not present in the document. */
		NOT_PRESENT(false, false),
		/** Present, but not checked. */
		PRESENT_NOT_CHECKED(true, false),
		/** Present, but not performed. */
		PRESENT_NOT_PERFORMED(true, false),
		/** Present and FAILED. */
		PRESENT_FAILED(true, false),
		/** Present and SUCCEEDED. */
		PRESENT_SUCCEEDED(true, true);

		/**
		 * Only PRESENT_SUCCEEDED has both flags true. UNKNOWN and NOT_PRESENT have both flags
		 * false, so isPresent cannot tell an unset check from an absent one.
		 */
		private final boolean isPresent;

		private final boolean isSucceeded;

		private Verdict(boolean isPresent, boolean isSucceeded) {
			this.isPresent = isPresent;
			this.isSucceeded = isSucceeded;
		}

		public boolean isPresent() {
			return isPresent;
		}

		public boolean isSucceeded() {
			return isSucceeded;
		}
	}

	/**
	 * A check that is never set keeps UNKNOWN as its verdict and reason, and null as its details.
	 */
	private Verdict aa = Verdict.UNKNOWN;
	private ReasonCode aaReason = ReasonCode.UNKNOWN;
	private ActiveAuthenticationResult aaResult;

	private Verdict cs = Verdict.UNKNOWN;
	private ReasonCode csReason = ReasonCode.UNKNOWN;
	private List<Certificate> certificateChain;

	private Verdict ds = Verdict.UNKNOWN;
	private ReasonCode dsReason = ReasonCode.UNKNOWN;

	private Verdict ht = Verdict.UNKNOWN;
	private ReasonCode htReason = ReasonCode.UNKNOWN;
	/**
	 * Stored as the caller's map object, so later changes to that map show through getHashResults.
	 */
	private Map<Integer, HashMatchResult> hashResults;

	private Verdict eacCA = Verdict.UNKNOWN;
	private ReasonCode eacCAReason = ReasonCode.UNKNOWN;
	private CAResult eacCAResult;

	private Verdict nma = Verdict.UNKNOWN;
	private ReasonCode nmaReason = ReasonCode.UNKNOWN;
	private String nmaFormalKey;
	private String nmaActualKey;

	/**
	 * A getter that returns a list or map hands out the stored object itself, and any reading of
	 * it after the getter returns happens outside the lock.
	 */
	public synchronized Verdict getAA() {return aa;}
	public synchronized ReasonCode getAAReason() {return aaReason;}
	public synchronized ActiveAuthenticationResult getAAResult() {return aaResult;}
	public synchronized Verdict getCS() {return cs;}
	public synchronized ReasonCode getCSReason() {return csReason;}
	public synchronized List<Certificate> getCertificateChain() {return certificateChain;}
	public synchronized Verdict getDS() {return ds;}
	public synchronized ReasonCode getDSReason() {return dsReason;}
	public synchronized Verdict getHT() {return ht;}
	public synchronized ReasonCode getHTReason() {return htReason;}
	public synchronized Map<Integer, HashMatchResult> getHashResults() {return hashResults;}
	public synchronized Verdict getEACCA() {return eacCA;}
	public synchronized ReasonCode getEACCAReason() {return eacCAReason;}
	public synchronized CAResult getEACCAResult() {return eacCAResult;}
	public synchronized Verdict getNMA() {return nma;}
	public synchronized ReasonCode getNMAReason() {return nmaReason;}
	public synchronized String getNMAFormalKey() {return nmaFormalKey;}
	public synchronized String getNMAActualKey() {return nmaActualKey;}

	/**
	 * Each query reads the flags of the current Verdict. For example, PRESENT_FAILED gives
	 * isAAPresent true and isAASucceeded false.
	 */
	public synchronized boolean isAAPresent() {return aa.isPresent();}
	public synchronized boolean isAASucceeded() {return aa.isSucceeded();}
	public synchronized boolean isCSPresent() {return cs.isPresent();}
	public synchronized boolean isCSSucceeded() {return cs.isSucceeded();}
	public synchronized boolean isDSPresent() {return ds.isPresent();}
	public synchronized boolean isDSSucceeded() {return ds.isSucceeded();}
	public synchronized boolean isHTPresent() {return ht.isPresent();}
	public synchronized boolean isHTSucceeded() {return ht.isSucceeded();}
	public synchronized boolean isEACCAPresent() {return eacCA.isPresent();}
	public synchronized boolean isEACCASucceeded() {return eacCA.isSucceeded();}

	/**
	 * The verdict must not be null, because the isAA queries call methods on it and would throw
	 * NullPointerException.
	 */
	public synchronized void setAA(Verdict verdict, ReasonCode reasonCode, ActiveAuthenticationResult result) {
		this.aa = verdict;
		this.aaReason = reasonCode;
		this.aaResult = result;
	}

	public synchronized void setCS(Verdict verdict, ReasonCode reasonCode, List<Certificate> certificateChain) {
		this.cs = verdict;
		this.csReason = reasonCode;
		this.certificateChain = certificateChain;
	}

	/**
	 * DS has no details field, so only the verdict and reason change.
	 */
	public synchronized void setDS(Verdict verdict, ReasonCode reasonCode) {
		this.ds = verdict;
		this.dsReason = reasonCode;
	}

	public synchronized void setHT(Verdict verdict, ReasonCode reasonCode, Map<Integer, HashMatchResult> hashResults) {
		this.ht = verdict;
		this.htReason = reasonCode;
		this.hashResults = hashResults;
	}

	public synchronized void setEACCA(Verdict verdict, ReasonCode reasonCode, CAResult result) {
		this.eacCA = verdict;
		this.eacCAReason = reasonCode;
		this.eacCAResult = result;
	}

	/**
	 * Stores the two key strings as given and does not compare them here.
	 */
	public synchronized void setNMA(Verdict verdict, ReasonCode reasonCode, String formalKey, String actualKey) {
		this.nma = verdict;
		this.nmaReason = reasonCode;
		this.nmaFormalKey = formalKey;
		this.nmaActualKey = actualKey;
	}

	@Override
	public String toString() {
		// Lists only the six verdicts, without reason codes or details.
		return "VerificationStatus [AA=" + aa + ", CS=" + cs + ", DS=" + ds + ", HT=" + ht
				+ ", EACCA=" + eacCA + ", NMA=" + nma + "]";
	}
}
