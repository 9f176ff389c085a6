/*
 * Fills a caller-supplied VerificationStatus2 from a reader's VerificationStatus and returns the
 * same object in an OptionalRef. Each verdict and reason, for AA, CS, DS, HT and EAC-CA, passes
 * through nameOf on the injected Utils before it is stored. A chip authentication result, when
 * present, is copied into a new EACCAResult2.
 */
package app.allavo.model;

import app.document.verification.EACCAResult2;
import app.document.verification.VerificationStatus2;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.VerificationStatus;

/**
 * Copies a chip's verification status into its log record: verdict and reason of each check,
 * and the EAC chip authentication key id and OID.
 */
public class VerificationStatusMapper {

    /**
     * Turns every verdict and reason into the text stored in the record.
     */
    public final Utils nameMapper;

    public VerificationStatusMapper(Utils nameMapper) {
        this.nameMapper = nameMapper;
    }

    public OptionalRef<VerificationStatus2> map(VerificationStatus status, VerificationStatus2 result) {
        // A null target gives an empty result, and status is not read.
        if (result == null) {
            return OptionalRef.EMPTY;
        }
        result.setAAVerdict(nameMapper.nameOf(status.getAA()));
        result.setAAReason(nameMapper.nameOf(status.getAAReason()));
        result.setCSVerdict(nameMapper.nameOf(status.getCS()));
        result.setCSReason(nameMapper.nameOf(status.getCSReason()));
        result.setDSVerdict(nameMapper.nameOf(status.getDS()));
        result.setDSReason(nameMapper.nameOf(status.getDSReason()));
        result.setHTVerdict(nameMapper.nameOf(status.getHT()));
        result.setHTReason(nameMapper.nameOf(status.getHTReason()));
        result.setEACCAVerdict(nameMapper.nameOf(status.getEACCA()));
        result.setEACCAReason(nameMapper.nameOf(status.getEACCAReason()));
        CAResult ca = status.getEACCAResult();
        // Without a chip authentication result, the target's EACCAResult is left as it was.
        if (ca != null) {
            EACCAResult2 eacca = new EACCAResult2();
            // The key id is stored as its toString text; a missing key id stays null.
            eacca.setKeyId(ca.getKeyId() == null ? null : ca.getKeyId().toString());
            eacca.setOID(ca.getOid());
            result.setEACCAResult(eacca);
        }
        return new OptionalRef<>(result);
    }
}
