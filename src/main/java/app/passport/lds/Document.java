/*
 * Holds one read document as fourteen nullable references, one per parsed file, in two families:
 * types from icao.datagroup and types from passport.edl.data, plus the EFCOM and EFSOD objects.
 * Callers fill it through setters in any order, and each field stays null until its setter runs;
 * only dg1 also has a getter. equals, hashCode and toString each walk all fourteen fields in
 * declaration order, so a new field must be added to all three to keep equal objects hashing
 * equally. On Java serialization, any non-null field whose runtime class is not Serializable makes
 * writeObject throw NotSerializableException.
 */
package app.passport.lds;

import icao.datagroup.CommonDataFile;
import icao.datagroup.DataGroup12;
import icao.datagroup.DataGroup14;
import icao.datagroup.DataGroup15;
import icao.datagroup.DataGroupSerializable;
import icao.datagroup.Dg1File;
import icao.datagroup.Dg2File;
import icao.datagroup.DisplayedSignatureFile;
import passport.edl.data.Dg11Flags;
import passport.edl.data.Dg12Info;
import passport.edl.data.Dg1Info;
import passport.edl.data.Dg5Image;
import passport.edl.data.EfComData;

import java.io.Serializable;

@SuppressWarnings("NullableProblems")
public class Document implements Serializable {
    /**
     * Fixed stream version: changing this number makes previously serialized Documents fail to
     * deserialize with InvalidClassException, even if the fields still match.
     */
    private static final long serialVersionUID = 40516;

    private Dg1File dg1;
    private DataGroupSerializable dg11;
    private DataGroup12 dg12;
    private DataGroup14 dg14;
    private DataGroup15 dg15;
    private Dg2File dg2;
    private DisplayedSignatureFile dg7;

    /**
     * These passport.edl.data fields are separate from the dg fields with the same numbers; both
     * may be set at once, and equals compares each pair on its own.
     */
    private Dg1Info edldg1;
    private Dg11Flags edldg11;
    private Dg12Info edldg12;
    private Dg5Image edldg5;

    private EfComData edlEFCOM;

    /**
     * EFSOD is the SecurityObjectData from this package, whose equals compares byte arrays by
     * content, so two Documents holding separately built but byte-identical security objects still
     * compare equal here.
     */
    private CommonDataFile EFCOM;
    private SecurityObjectData EFSOD;

    /**
     * Returns the stored reference, so changes made through it show up in this Document's equals
     * and hashCode.
     */
    public Dg1File getDg1() {
        return dg1;
    }

    public void setDg1(Dg1File dg1) {
        this.dg1 = dg1;
    }


    /**
     * Checks field by field and returns false at the first mismatch; a null field equals only a
     * null field. Example: two new Documents with every field null are equal. Calling canEqual on
     * the other object keeps the check symmetric when a subclass overrides canEqual to reject
     * plain Documents.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Document)) return false;
        final Document other = (Document)o;
        if (!other.canEqual(this)) return false;
        final Object this$dg1 = this.dg1;
        final Object other$dg1 = other.dg1;
        if (this$dg1 == null ? other$dg1 != null : !this$dg1.equals(other$dg1)) return false;
        final Object this$dg11 = this.dg11;
        final Object other$dg11 = other.dg11;
        if (this$dg11 == null ? other$dg11 != null : !this$dg11.equals(other$dg11)) return false;
        final Object this$dg12 = this.dg12;
        final Object other$dg12 = other.dg12;
        if (this$dg12 == null ? other$dg12 != null : !this$dg12.equals(other$dg12)) return false;
        final Object this$dg14 = this.dg14;
        final Object other$dg14 = other.dg14;
        if (this$dg14 == null ? other$dg14 != null : !this$dg14.equals(other$dg14)) return false;
        final Object this$dg15 = this.dg15;
        final Object other$dg15 = other.dg15;
        if (this$dg15 == null ? other$dg15 != null : !this$dg15.equals(other$dg15)) return false;
        final Object this$dg2 = this.dg2;
        final Object other$dg2 = other.dg2;
        if (this$dg2 == null ? other$dg2 != null : !this$dg2.equals(other$dg2)) return false;
        final Object this$dg7 = this.dg7;
        final Object other$dg7 = other.dg7;
        if (this$dg7 == null ? other$dg7 != null : !this$dg7.equals(other$dg7)) return false;
        final Object this$edldg1 = this.edldg1;
        final Object other$edldg1 = other.edldg1;
        if (this$edldg1 == null ? other$edldg1 != null : !this$edldg1.equals(other$edldg1)) return false;
        final Object this$edldg11 = this.edldg11;
        final Object other$edldg11 = other.edldg11;
        if (this$edldg11 == null ? other$edldg11 != null : !this$edldg11.equals(other$edldg11)) return false;
        final Object this$edldg12 = this.edldg12;
        final Object other$edldg12 = other.edldg12;
        if (this$edldg12 == null ? other$edldg12 != null : !this$edldg12.equals(other$edldg12)) return false;
        final Object this$edldg5 = this.edldg5;
        final Object other$edldg5 = other.edldg5;
        if (this$edldg5 == null ? other$edldg5 != null : !this$edldg5.equals(other$edldg5)) return false;
        final Object this$edlEFCOM = this.edlEFCOM;
        final Object other$edlEFCOM = other.edlEFCOM;
        if (this$edlEFCOM == null ? other$edlEFCOM != null : !this$edlEFCOM.equals(other$edlEFCOM)) return false;
        final Object this$EFCOM = this.EFCOM;
        final Object other$EFCOM = other.EFCOM;
        if (this$EFCOM == null ? other$EFCOM != null : !this$EFCOM.equals(other$EFCOM)) return false;
        final Object this$EFSOD = this.EFSOD;
        final Object other$EFSOD = other.EFSOD;
        if (this$EFSOD == null ? other$EFSOD != null : !this$EFSOD.equals(other$EFSOD)) return false;
        return true;
    }

    /**
     * A subclass that adds state should override this to test for its own type; otherwise the base
     * equals treats it as equal to a plain Document with the same fields.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof Document;
    }

    /**
     * Folds each field in as result * 59 + hash, using 43 for null, in the same order equals
     * checks them. Int overflow simply wraps. Example with dg1 and dg11 both null: 1 * 59 + 43 =
     * 102, then 102 * 59 + 43 = 6061.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $dg1 = this.dg1;
        result = result * PRIME + ($dg1 == null ? 43 : $dg1.hashCode());
        final Object $dg11 = this.dg11;
        result = result * PRIME + ($dg11 == null ? 43 : $dg11.hashCode());
        final Object $dg12 = this.dg12;
        result = result * PRIME + ($dg12 == null ? 43 : $dg12.hashCode());
        final Object $dg14 = this.dg14;
        result = result * PRIME + ($dg14 == null ? 43 : $dg14.hashCode());
        final Object $dg15 = this.dg15;
        result = result * PRIME + ($dg15 == null ? 43 : $dg15.hashCode());
        final Object $dg2 = this.dg2;
        result = result * PRIME + ($dg2 == null ? 43 : $dg2.hashCode());
        final Object $dg7 = this.dg7;
        result = result * PRIME + ($dg7 == null ? 43 : $dg7.hashCode());
        final Object $edldg1 = this.edldg1;
        result = result * PRIME + ($edldg1 == null ? 43 : $edldg1.hashCode());
        final Object $edldg11 = this.edldg11;
        result = result * PRIME + ($edldg11 == null ? 43 : $edldg11.hashCode());
        final Object $edldg12 = this.edldg12;
        result = result * PRIME + ($edldg12 == null ? 43 : $edldg12.hashCode());
        final Object $edldg5 = this.edldg5;
        result = result * PRIME + ($edldg5 == null ? 43 : $edldg5.hashCode());
        final Object $edlEFCOM = this.edlEFCOM;
        result = result * PRIME + ($edlEFCOM == null ? 43 : $edlEFCOM.hashCode());
        final Object $EFCOM = this.EFCOM;
        result = result * PRIME + ($EFCOM == null ? 43 : $EFCOM.hashCode());
        final Object $EFSOD = this.EFSOD;
        result = result * PRIME + ($EFSOD == null ? 43 : $EFSOD.hashCode());
        return result;
    }

    /**
     * Setters store the given reference without copying or checks; passing null clears the field.
     */
    public void setDg11(DataGroupSerializable dg11) {
        this.dg11 = dg11;
    }

    public void setDg12(DataGroup12 dg12) {
        this.dg12 = dg12;
    }

    public void setDg14(DataGroup14 dg14) {
        this.dg14 = dg14;
    }

    public void setDg15(DataGroup15 dg15) {
        this.dg15 = dg15;
    }

    public void setDg2(Dg2File dg2) {
        this.dg2 = dg2;
    }

    public void setDg7(DisplayedSignatureFile dg7) {
        this.dg7 = dg7;
    }

    /**
     * The property name is capitalised, so the accessor name follows the field as written.
     */
    public void setEFCOM(CommonDataFile EFCOM) {
        this.EFCOM = EFCOM;
    }

    public void setEFSOD(SecurityObjectData EFSOD) {
        this.EFSOD = EFSOD;
    }

    public void setEdlEFCOM(EfComData edlEFCOM) {
        this.edlEFCOM = edlEFCOM;
    }

    public void setEdldg1(Dg1Info edldg1) {
        this.edldg1 = edldg1;
    }

    public void setEdldg11(Dg11Flags edldg11) {
        this.edldg11 = edldg11;
    }

    /**
     * String concatenation prints null fields as "null" and calls each other field's toString;
     * EFSOD prints every byte array in full, so the result can be long.
     */
    @Override
    public String toString() {
        return "Document(dg1=" + this.dg1 + ", dg11=" + this.dg11 + ", dg12=" + this.dg12 + ", dg14=" + this.dg14 + ", dg15=" + this.dg15 + ", dg2=" + this.dg2 + ", dg7=" + this.dg7 + ", edldg1=" + this.edldg1 + ", edldg11=" + this.edldg11 + ", edldg12=" + this.edldg12 + ", edldg5=" + this.edldg5 + ", edlEFCOM=" + this.edlEFCOM + ", EFCOM=" + this.EFCOM + ", EFSOD=" + this.EFSOD + ")";
    }

    public void setEdldg12(Dg12Info edldg12) {
        this.edldg12 = edldg12;
    }

    public void setEdldg5(Dg5Image edldg5) {
        this.edldg5 = edldg5;
    }
}
