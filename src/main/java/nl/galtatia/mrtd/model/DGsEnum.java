package nl.galtatia.mrtd.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public enum DGsEnum {
    DG1,
    DG2,
    DG5,
    DG6,
    DG7,
    DG8,
    DG9,
    DG10,
    DG11,
    DG12,
    DG13,
    DG16;

    /**
     * Each file id is 0x0100 plus the data group number. For example DG1 is 0x0101 = 257 and DG16
     * is 0x0110 = 272.
     */
    public static final Map<DGsEnum, Integer> fileIdByDg = Collections.unmodifiableMap(new HashMap<DGsEnum, Integer>() {
        {
            put(DG1, 257);
            put(DG2, 258);
            put(DG5, 261);
            put(DG6, 262);
            put(DG7, 263);
            put(DG8, 264);
            put(DG9, 265);
            put(DG10, 266);
            put(DG11, 267);
            put(DG12, 268);
            put(DG13, 269);
            put(DG16, 272);
        }
    });
    
    /**
     * Convert set of enums to set of file ids
     * @param dgs enum set
     * @return file id set
     */

    public static Set<Integer> convertToIdSet(Set<DGsEnum> dgs) {
        if (dgs == null) {
            return null;
        }
        if (dgs.isEmpty()) {
            return new HashSet<>();
        }
        Set<Integer> result = new HashSet<>();
        for (DGsEnum dg : dgs) {
            // A null element in dgs is looked up as a null key and adds null to the result.
            result.add(fileIdByDg.get(dg));
        }
        return result;
    }

    /**
     * Convert set of enums to set of strings
     * @param dgs enum set
     * @return string set
     */
    public static Set<String> convertToStringSet(Set<DGsEnum> dgs) {
        if (dgs == null) {
            return null;
        }
        if (dgs.isEmpty()) {
            return new HashSet<>();
        }
        Set<String> result = new HashSet<>();
        for (DGsEnum dg : dgs) {
            result.add(dg.name());
        }
        return result;
    }

}
