/*
 * Orders and filters chip security infos by configured preferences. The filter methods pull one
 * SecurityInfo subtype out of a collection into a new list, and selectPreferredCipherInfo collects
 * chip authentication infos, sorts them with CipherInfoComparator and returns the head. All three
 * comparators reduce to compareByPreference, which ranks two actual values against a
 * most-preferred and a least-preferred value, leaving any third option in the middle. The PACE and
 * cipher comparators rank by mapping or cipher first and use key agreement only when that primary
 * value is equal.
 */
package app.verification;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.TerminalAuthenticationInfo;

public final class SecurityInfoSorter {
    /**
     * Shared by every comparator here; warnings are logged whenever a pair cannot be ranked.
     */
    public static final Logger logger = Logger.getLogger("nl.galtatia");


    // x is the most preferred value, y the least preferred one
    public static int compareByPreference(Object x, Object y, Object actualX, Object actualY) {
        // actualX is dereferenced first, so it must be non-null; equal values tie before any
        // preference is checked.
        if (actualX.equals(actualY)) {
            // No preference
            return 0;
        }
        if (x.equals(actualX)) {
            // actualX is most preferred
            return -1; // x goes first
        }
        // For two-option orders such as x="DH", y="ECDH", comparing "ECDH" with "DH" lands here
        // through x.equals(actualY) and returns 1, so DH comes first.
        if (x.equals(actualY) || y.equals(actualX)) {
            // actualY is most preferred or actualX is least preferred
            return 1; // y goes first
        }
        // The middle option is never passed in: with x=CAM and y=GM, comparing IM with GM misses
        // every check above and returns -1 here, so IM precedes GM.
        if (y.equals(actualY)) {
            // actualY is least preferred
            return -1; // x goes first
        }
        // Reached only when the two values differ and neither matches x or y, for example two
        // unknown names; the pair is then treated as equal.
        logger.warning("Cannot compare " + actualX + " with " + actualY);
        return 0;
    }

    /**
     * Returns the first {@code ChipAuthenticationPublicKeyInfo} with the given {@code keyId}, or the first
     * {@code ChipAuthenticationPublicKeyInfo} if the keyId is null, or {@code null} when none is found.
     */
    public static ChipAuthenticationPublicKeyInfo findChipAuthKey(BigInteger keyId,
                                                        Collection<? extends SecurityInfo> infos)  {
        // Scans in the collection's iteration order and returns the first match; a null keyId
        // matches every chip authentication key info, so the first one found wins.
        for (SecurityInfo info: infos) {
            if (!(info instanceof ChipAuthenticationPublicKeyInfo)) {
                continue;
            }
            ChipAuthenticationPublicKeyInfo chipAuthPublicKeyInfo = (ChipAuthenticationPublicKeyInfo) info;
            if (keyId == null || keyId.equals(chipAuthPublicKeyInfo.getKeyId())) {
                return chipAuthPublicKeyInfo;
            }
        }
        // Also reached for an empty collection or one with no key infos. Unlike the filter
        // methods, infos itself must be non-null here.
        logger.warning("No ChipAuthenticationPublicKeyInfo found for keyId " + keyId);
        return null;
    }

    /**
     * Returns a new list only containing Chip Authentication public key infos.
     */
    public static List<ChipAuthenticationPublicKeyInfo> filterChipAuthKeys(Collection<SecurityInfo> infos) {
        // Always returns a fresh list; null or unmatched input gives an empty list, never null.
        List<ChipAuthenticationPublicKeyInfo> result = new ArrayList<ChipAuthenticationPublicKeyInfo>();
        if (infos == null) {
            return result;
        }
        for (SecurityInfo info: infos) {
            if (info instanceof ChipAuthenticationPublicKeyInfo) {
                result.add((ChipAuthenticationPublicKeyInfo) info);
            }
        }
        return result;
    }

    /**
     * Same pattern as filterChipAuthKeys, keeping PACEInfo entries in their input order.
     */
    public static List<PACEInfo> filterPaceInfos(Collection<SecurityInfo> infos) {
        List<PACEInfo> result = new ArrayList<PACEInfo>();
        if (infos == null) {
            return result;
        }
        for (SecurityInfo info : infos) {
            if (info instanceof PACEInfo) {
                result.add((PACEInfo) info);
            }
        }
        return result;
    }

    /**
     * Returns the preferred cipher info from the list, or {@code null} when the list does not contain any suitable
     * infos.
     */
    public static ChipAuthenticationInfo selectPreferredCipherInfo(Collection<SecurityInfo> infos,
                                                             ServiceConfig.CipherPreference cipher,
                                                             ServiceConfig.KeyAgreementPreference keyAgreement) {
        // Collects candidates into a local list so the sort below never reorders the caller's
        // collection.
        List<ChipAuthenticationInfo> ciphers = new ArrayList<ChipAuthenticationInfo>();
        if (infos != null) {
            for (SecurityInfo info : infos) {
                if (info instanceof ChipAuthenticationInfo) {
                    ciphers.add((ChipAuthenticationInfo) info);
                }
            }
        }
        if (ciphers.isEmpty()) {
            return null;
        }

        // The comparators return a negative value when their first argument is preferred, so after
        // the ascending sort index 0 holds the best match. Collections.sort is stable, so infos
        // the comparator ties keep their input order.
        Collections.sort(ciphers, new CipherInfoComparator(cipher, keyAgreement));
        return ciphers.get(0);
    }

    /**
     * Raw Comparator over PACEInfo: elements are cast from Object, so any other SecurityInfo
     * subtype throws ClassCastException. Nulls sort after non-null infos.
     */
    public static class PaceInfoComparator implements Comparator, Serializable {
        public ServiceConfig.AuthPreference mappingOrder;
        public ServiceConfig.KeyAgreementPreference agreementOrder;

        public PaceInfoComparator(ServiceConfig.AuthPreference mapping,
                                  ServiceConfig.KeyAgreementPreference agreement) {
            this.mappingOrder = mapping;
            this.agreementOrder = agreement;
        }

        @Override
        public int compare(Object o, Object o1) {
            PACEInfo infoX = (PACEInfo) o;
            PACEInfo infoY = (PACEInfo) o1;
            if (infoX != null && infoY == null) {
                return -1; // x goes first
            }
            if (infoX == null && infoY != null) {
                return 1; // y goes first
            }
            if (infoX == null && infoY == null) {
                return 0;
            }
            // The mapping type is derived from each info's object identifier.
            PACEInfo.MappingType mappingX = PACEInfo.toMappingType(infoX.getObjectIdentifier());
            PACEInfo.MappingType mappingY = PACEInfo.toMappingType(infoY.getObjectIdentifier());
            // Key agreement decides only between infos with the same mapping; for ECDH_DH, an ECDH
            // info against a DH info gives -1, ECDH first. With an unrecognised agreement order
            // the code falls through to the mapping switch, where equal mappings return 0.
            if (mappingX == mappingY) {
                String agreementX = PACEInfo.toKeyAgreementAlgorithm(infoX.getObjectIdentifier());
                String agreementY = PACEInfo.toKeyAgreementAlgorithm(infoY.getObjectIdentifier());
                switch (agreementOrder) {
                    case DH_ECDH:
                        return compareByPreference("DH", "ECDH", agreementX, agreementY);
                    case ECDH_DH:
                        return compareByPreference("ECDH", "DH", agreementX, agreementY);
                    default:
                        logger.warning("Unexpected agreement type preferred order: " + agreementOrder);
                }
            }
            // Each order passes only its first and last mapping; the middle one is ranked by
            // elimination inside compareByPreference.
            switch (mappingOrder) {
                case CAM_IM_GM:
                    return compareByPreference(PACEInfo.MappingType.CAM, PACEInfo.MappingType.GM, mappingX, mappingY);
                case CAM_GM_IM:
                    return compareByPreference(PACEInfo.MappingType.CAM, PACEInfo.MappingType.IM, mappingX, mappingY);
                case GM_IM_CAM:
                    return compareByPreference(PACEInfo.MappingType.GM, PACEInfo.MappingType.CAM, mappingX, mappingY);
                case IM_GM_CAM:
                    return compareByPreference(PACEInfo.MappingType.IM, PACEInfo.MappingType.CAM, mappingX, mappingY);
                case GM_CAM_IM:
                    return compareByPreference(PACEInfo.MappingType.GM, PACEInfo.MappingType.IM, mappingX, mappingY);
                case IM_CAM_GM:
                    return compareByPreference(PACEInfo.MappingType.IM, PACEInfo.MappingType.GM, mappingX, mappingY);
                default:
                    logger.warning("Unexpected mapping preferred order: " + mappingOrder);
                    logger.warning("Cannot compare " + infoX + " with " + infoY);
            }
            return 0;
        }
    }

    /**
     * Ranks chip authentication public key infos by key agreement alone; it has no null checks, so
     * elements must be non-null.
     */
    public static class ChipAuthKeyComparator implements Comparator, Serializable {
        public ServiceConfig.KeyAgreementPreference agreementOrder;

        public ChipAuthKeyComparator(ServiceConfig.KeyAgreementPreference agreementOrder) {
            this.agreementOrder = agreementOrder;
        }

        @Override
        public int compare(Object x, Object y) {
            ChipAuthenticationPublicKeyInfo infoX = (ChipAuthenticationPublicKeyInfo) x;
            ChipAuthenticationPublicKeyInfo infoY = (ChipAuthenticationPublicKeyInfo) y;
            String agreementX = ChipAuthenticationPublicKeyInfo.toKeyAgreementAlgorithm(infoX.getObjectIdentifier());
            String agreementY = ChipAuthenticationPublicKeyInfo.toKeyAgreementAlgorithm(infoY.getObjectIdentifier());
            switch (agreementOrder) {
                case DH_ECDH:
                    return compareByPreference("DH", "ECDH", agreementX, agreementY);
                case ECDH_DH:
                    return compareByPreference("ECDH", "DH", agreementX, agreementY);
                default:
                    logger.warning("Cannot compare. Unexpected agreement type preferred order: " + agreementOrder);
            }
            // Reached only for an unrecognised order, which leaves every pair tied.
            return 0;
        }
    }

    /**
     * Ranks ChipAuthenticationInfo by cipher first, then by key agreement when ciphers match;
     * nulls go last.
     */
    public static class CipherInfoComparator implements Comparator, Serializable {
        public ServiceConfig.CipherPreference cipherOrder;
        public ServiceConfig.KeyAgreementPreference agreementOrder;

        public CipherInfoComparator(ServiceConfig.CipherPreference cipher,
                                    ServiceConfig.KeyAgreementPreference agreement) {
            this.cipherOrder = cipher;
            this.agreementOrder = agreement;
        }

        @Override
        public int compare(Object a, Object b) {
            ChipAuthenticationInfo infoA = (ChipAuthenticationInfo) a;
            ChipAuthenticationInfo infoB = (ChipAuthenticationInfo) b;
            if (infoA != null && infoB == null) {
                return -1; // x goes first
            }
            if (infoA == null && infoB != null) {
                return 1; // y goes first
            }
            if (infoA == null && infoB == null) {
                return 0;
            }
            String oidA = infoA.getObjectIdentifier();
            String oidB = infoB.getObjectIdentifier();
            // Cipher names are derived from the OID; cipherA must be non-null for the equals call
            // below.
            String cipherA = ChipAuthenticationInfo.toCipherAlgorithm(oidA);
            String cipherB = ChipAuthenticationInfo.toCipherAlgorithm(oidB);
            if (cipherA.equals(cipherB)) {
                String agreementA = ChipAuthenticationInfo.toKeyAgreementAlgorithm(oidA);
                String agreementB = ChipAuthenticationInfo.toKeyAgreementAlgorithm(oidB);
                switch (agreementOrder) {
                    case DH_ECDH:
                        return compareByPreference("DH", "ECDH", agreementA, agreementB);
                    case ECDH_DH:
                        return compareByPreference("ECDH", "DH", agreementA, agreementB);
                    default:
                        logger.warning("Unexpected agreement type preferred order: " + agreementOrder);
                }
            }
            // With AES_DES, comparing "DESede" against "AES" matches x against actualY and returns
            // 1, so AES comes first.
            switch (cipherOrder) {
                case DES_AES:
                    return compareByPreference("DESede", "AES", cipherA, cipherB);
                case AES_DES:
                    return compareByPreference("AES", "DESede", cipherA, cipherB);
                default:
                    logger.warning("Unexpected cipher algorithm preferred order: " + cipherOrder);
                    logger.warning("Cannot compare " + infoA + " with " + infoB);
            }
            return 0;
        }
    }

    /**
     * Keeps only TerminalAuthenticationInfo entries in input order; null input gives an empty
     * list.
     */
    public static List<TerminalAuthenticationInfo> filterSecurityInfos(Collection<SecurityInfo> infos) {
        List<TerminalAuthenticationInfo> result = new ArrayList<TerminalAuthenticationInfo>();
        if (infos == null) {
            return result;
        }
        for (SecurityInfo info: infos) {
            if (info instanceof TerminalAuthenticationInfo) {
                result.add((TerminalAuthenticationInfo) info);
            }
        }
        return result;
    }
}
