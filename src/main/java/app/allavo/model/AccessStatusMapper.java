/*
 * Copies an AccessControlStatus into an AccessResult, turning each BAC, PACE and credential-type
 * value into text through the shared Utils name mapper. The holder builds one shared mapper around
 * Utils.InstanceHolder.INSTANCE. mapStatus fills the caller's result in place and hands that same
 * object back inside an OptionalRef.
 */
package app.allavo.model;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.document.verification.AccessResult;
import nl.galtatia.mrtd.model.AccessControlStatus;

import org.jmrtd.lds.PACEInfo;

public class AccessStatusMapper {
    /**
     * Creates the shared mapper on first access to instance, because the static block runs once,
     * when this holder class is initialized.
     */
    public static class AccessStatusMapperHolder {
        public static final AccessStatusMapper instance;

        static {
            // Reading a static field of Utils makes sure Utils is initialized first
            TimeZone timeZone = Utils.UTC;
            Utils nameMapper = Utils.InstanceHolder.INSTANCE;
            instance = new AccessStatusMapper(nameMapper);
        }
    }

    public final Utils nameMapper;

    public AccessStatusMapper(Utils nameMapper) {
        this.nameMapper = nameMapper;
    }

    /**
     * Writes into result and returns it. status must be non-null, since its getters are called
     * without a check once result is known to be non-null.
     */
    public OptionalRef<AccessResult> mapStatus(
            AccessControlStatus status,
            AccessResult result) {
        AccessResult aResult = result;
        // A null result returns before status is touched, so nothing is written.
        if (result == null) {
            return OptionalRef.EMPTY;
        }

        // BAC
        aResult.setBac(nameMapper.nameOf(status.getBAC()));
        // BACReason
        aResult.setBacReason(nameMapper.nameOf(status.getBACReason()));

        // PACE
        AccessControlStatus.Verdict verdict = status.getPACE();
        aResult.setPace(nameMapper.nameOf(verdict));
        // PACEReason
        aResult.setPaceReason(nameMapper.nameOf(status.getPACEReason()));

        // PACE protocol details are copied only when PACE was present, whether it succeeded or
        // failed. For any other verdict the protocol and parameter id on result are left as they
        // were.
        if (verdict == AccessControlStatus.Verdict.PRESENT_FAILED
                || verdict == AccessControlStatus.Verdict.PRESENT_SUCCEEDED) {
            PACEInfo pi = status.getPACEInfo();
            if (pi != null) {
                aResult.setPaceProtocol(pi.getObjectIdentifier());

                BigInteger pl = pi.getParameterId();
                // Parameter ids with a bit length above 32 are skipped. For example, an id of 14
                // has bit length 4 and is stored as 14.
                if (pl != null && pl.bitLength() <= 32) {
                    aResult.setPaceParameterId(pi.getParameterId().intValue());
                }
            }
        }

        String[] credentialsUsed;
        List<AccessControlStatus.AccessCredentialType> list = status.getCredentialTypesUsed();
        // A null list and an empty list both give a zero-length array, so setCredentialTypesUsed
        // always receives a non-null array.
        if (list == null) {
            credentialsUsed = new String[0];
        } else if (list.isEmpty()) {
            credentialsUsed = new String[0];
        } else {
            ArrayList<String> used = new ArrayList<>(list.size()); //< list size as initial capacity
            // Null entries are dropped, so the array can be shorter than the source list.
            for (AccessControlStatus.AccessCredentialType type : list) {
                if (type != null) {
                    used.add(nameMapper.nameOf(type));
                }
            }
            credentialsUsed = used.toArray(new String[used.size()]);
        }
        aResult.setCredentialTypesUsed(credentialsUsed);
        return new OptionalRef<>(aResult);
    }
}
