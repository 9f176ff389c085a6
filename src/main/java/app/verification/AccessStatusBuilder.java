/*
 * Collects the access control outcome of a document read in one mutable AccessControlStatus, which
 * every method reads or writes directly. Callers record PACE results and the credential type
 * through chained with-methods, may call applyIcaoDefaults to turn unset checks into NOT_PRESENT,
 * and then ask isAccessGranted or take a copyStatus snapshot. The query methods read the status at
 * call time, so their answers follow later updates.
 */
package app.verification;

import static nl.galtatia.mrtd.model.AccessControlStatus.AccessCredentialType.BAC;
import static nl.galtatia.mrtd.model.AccessControlStatus.AccessCredentialType.BAP;
import static nl.galtatia.mrtd.model.AccessControlStatus.AccessCredentialType.CAN;
import static nl.galtatia.mrtd.model.AccessControlStatus.AccessCredentialType.NONE;
import static nl.galtatia.mrtd.model.AccessControlStatus.AccessCredentialType.UNKNOWN;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import app.passport.BapKey;
import org.jmrtd.BACKey;
import org.jmrtd.PACEKeySpec;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.AccessControlStatus.AccessCredentialType;
import nl.galtatia.mrtd.model.AccessControlStatus.ReasonCode;
import nl.galtatia.mrtd.model.AccessControlStatus.Verdict;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.PACEResult;

/**
 * Builder for AccessControlStatus
 * <p>
 * Collects the access control status through chained calls and
 * hands out copies of it.
 */
public class AccessStatusBuilder {
	public static final Logger LOG = Logger.getLogger("nl.galtatia.mrtd");

	/**
	 * Public and mutable, so code outside the builder can change it, and all queries see those
	 * changes.
	 */
	public AccessControlStatus status = new AccessControlStatus();


	/**
	 * Return the current status as a copy that will not
	 * be affected by future calls to this builder
	 *
	 * @return snapshot of the status
	 */
	public AccessControlStatus copyStatus() {
		AccessControlStatus me = status;

		AccessControlStatus copy = new AccessControlStatus();
		// Each check's values go to the copy's setters in the same grouping the builder itself
		// uses.
		copy.setBAC(me.getBAC(), me.getBACReason(), me.getTriedBACEntry(), me.getBACResult());
		copy.setPACE(me.getPACE(), me.getPACEReason(), me.getTriedPACEKey(), me.getPACEInfo(), me.getPACEResult());
		copy.setEACTA(me.getEACTA(), me.getEACTAReason(), me.getEACTAResult());
		List<AccessCredentialType> credentialTypesUsed = me.getCredentialTypesUsed();
		// The credential list is wrapped in an unmodifiable view of the same list, not copied, so
		// the copy cannot alter it; null stays null.
		copy.setCredentialTypesUsed(credentialTypesUsed == null ? null : Collections.unmodifiableList(credentialTypesUsed));

		return copy;
	}

	public Verdict getBacVerdict() {
		return status.getBAC();
	}

	public Verdict getPaceVerdict() {
		return status.getPACE();
	}

	public boolean isBacSucceeded() {
		return status.isBACSucceeded();
	}

	public boolean isEactaPresent() {
		return status.isEACTAPresent();
	}

	public boolean isPacePresent() {
		return status.isPACEPresent();
	}

	public boolean isPaceSucceeded() {
		return status.isPACESucceeded();
	}

	/**
	 * Checks run in order, so BAP is tested before BAC, and either an algorithm name or a class
	 * match is enough; a null spec gives [NONE].
	 */
	public AccessStatusBuilder withCredentialType(AccessKeySpec ks) {
		List<AccessCredentialType> credentialTypes;
		if (ks == null) {
			credentialTypes = Collections.singletonList(NONE);
		} else if ("BAP".equals(ks.getAlgorithm()) || ks instanceof BapKey) {
			credentialTypes = Collections.singletonList(BAP);
		} else if ("BAC".equals(ks.getAlgorithm()) || ks instanceof BACKey) {
			credentialTypes = Collections.singletonList(BAC);
		} else if (ks instanceof PACEKeySpec) {
			// the key reference tells which credential the PACE key was made from
			switch (((PACEKeySpec) ks).getKeyReference()) {
				// For example, a PACEKeySpec with key reference 2 yields [CAN].
				case 1:
					credentialTypes = Collections.singletonList(BAC);
					break;
				case 2:
					credentialTypes = Collections.singletonList(CAN);
					break;
				// Any other reference is logged and recorded as UNKNOWN, the same as an
				// unrecognised spec type.
				default:
					LOG.warning("Not able to determine credential type for " + ks.getAlgorithm());
					credentialTypes = Collections.singletonList(UNKNOWN);
					break;
			}
		} else {
			LOG.warning("Not able to determine credential type for " + ks.getAlgorithm());
			credentialTypes = Collections.singletonList(UNKNOWN);
		}
		status.setCredentialTypesUsed(credentialTypes);

		return this;
	}

	/**
	 * Access to the files is granted once PACE or BAC succeeded, or when the chip needs no BAC.
	 */
	public boolean isAccessGranted() {
		// Example: with a BAC verdict of NOT_PRESENT and a failed PACE, access is still granted.
		return status.isPACESucceeded() || status.isBACSucceeded() || Verdict.NOT_PRESENT.equals(status.getBAC());
	}

	/**
	 * For an ICAO document, a check that access control left UNKNOWN counts as not present.
	 */
	public AccessStatusBuilder applyIcaoDefaults() {
		// BAC and PACE are rewritten only when both verdict and reason are still UNKNOWN, keeping
		// the tried entry or key but dropping the result. EAC-TA needs only an UNKNOWN verdict. A
		// second call changes nothing, because no verdict is UNKNOWN any more.
		if (Verdict.UNKNOWN.equals(status.getBAC()) && ReasonCode.UNKNOWN.equals(status.getBACReason())) {
			status.setBAC(Verdict.NOT_PRESENT, ReasonCode.NOT_SUPPORTED, status.getTriedBACEntry(), null);
		}
		if (Verdict.UNKNOWN.equals(status.getPACE()) && ReasonCode.UNKNOWN.equals(status.getPACEReason())) {
			status.setPACE(Verdict.NOT_PRESENT, ReasonCode.NOT_SUPPORTED, status.getTriedPACEKey(), null, null);
		}
		if (Verdict.UNKNOWN.equals(status.getEACTA())) {
			status.setEACTA(Verdict.NOT_PRESENT, ReasonCode.NOT_SUPPORTED, null);
		}
		return this;
	}

	/**
	 * Passes all five values straight to the status.
	 */
	public AccessStatusBuilder withPace(Verdict v, ReasonCode reason, AccessKeySpec matchingKey, PACEInfo paceInfo, PACEResult paceResult) {
		status.setPACE(v, reason, matchingKey, paceInfo, paceResult);

		return this;
	}
}
