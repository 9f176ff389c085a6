/*
 * Holds eight nullable Boolean flags that callers fill one at a time through setters after
 * creating an empty instance. It also gives those flags value semantics: equals, hashCode and
 * toString all read the same eight fields, so two instances with matching flags compare equal,
 * hash alike and print alike. Each flag is a Boolean object rather than a primitive, so null stays
 * distinct from true and false and is kept through serialization.
 */
package passport.edl.data;

import java.io.Serializable;

public class Dg11Flags implements Serializable {
    /**
     * Fixed stream identifier for Java serialization; changing it makes previously serialized
     * instances fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 85222L;
    /**
     * Every flag starts as null, and equals and hashCode keep null as its own state rather than
     * treating it as false.
     */
    private Boolean bsnPresent;
    private Boolean bsnIsElevenProof;
    private Boolean nationalityPresent;
    private Boolean placeOfBirthPresent;
    private Boolean genderPresent;
    private Boolean nameGBAPresent;
    private Boolean firstNameGBAExists;
    private Boolean firstNameICAOPresent;

    /**
     * Each setter stores the given reference as it is, including null, with no check.
     */
    public void setBsnIsElevenProof(Boolean bsnIsElevenProof) {
        this.bsnIsElevenProof = bsnIsElevenProof;
    }

    public void setBsnPresent(Boolean bsnPresent) {
        this.bsnPresent = bsnPresent;
    }

    /**
     * Compares the eight flags in declaration order and returns false at the first mismatch; two
     * null flags match, while null against true or false does not.
     */
    @java.lang.Override
    public boolean equals(java.lang.Object o) {
        if (o == this) return true;
        if (!(o instanceof Dg11Flags)) return false;
        Dg11Flags other = (Dg11Flags) o;
        // Asking the other object's canEqual as well keeps equality symmetric if a subclass
        // overrides canEqual to reject plain Dg11Flags instances.
        if (!other.canEqual((Object) this)) return false;
        java.lang.Object this$bsnPresent = this.bsnPresent;
        java.lang.Object other$bsnPresent = other.bsnPresent;
        if (this$bsnPresent == null ? other$bsnPresent != null : !this$bsnPresent.equals(other$bsnPresent))
            return false;
        java.lang.Object this$bsnIsElevenProof = this.bsnIsElevenProof;
        java.lang.Object other$bsnIsElevenProof = other.bsnIsElevenProof;
        if (this$bsnIsElevenProof == null ? other$bsnIsElevenProof != null : !this$bsnIsElevenProof.equals(other$bsnIsElevenProof))
            return false;
        java.lang.Object this$nationalityPresent = this.nationalityPresent;
        java.lang.Object other$nationalityPresent = other.nationalityPresent;
        if (this$nationalityPresent == null ? other$nationalityPresent != null : !this$nationalityPresent.equals(other$nationalityPresent))
            return false;
        java.lang.Object this$placeOfBirthPresent = this.placeOfBirthPresent;
        java.lang.Object other$placeOfBirthPresent = other.placeOfBirthPresent;
        if (this$placeOfBirthPresent == null ? other$placeOfBirthPresent != null : !this$placeOfBirthPresent.equals(other$placeOfBirthPresent))
            return false;
        java.lang.Object this$genderPresent = this.genderPresent;
        java.lang.Object other$genderPresent = other.genderPresent;
        if (this$genderPresent == null ? other$genderPresent != null : !this$genderPresent.equals(other$genderPresent))
            return false;
        java.lang.Object this$nameGBAPresent = this.nameGBAPresent;
        java.lang.Object other$nameGBAPresent = other.nameGBAPresent;
        if (this$nameGBAPresent == null ? other$nameGBAPresent != null : !this$nameGBAPresent.equals(other$nameGBAPresent))
            return false;
        java.lang.Object this$firstNameGBAExists = this.firstNameGBAExists;
        java.lang.Object other$firstNameGBAExists = other.firstNameGBAExists;
        if (this$firstNameGBAExists == null ? other$firstNameGBAExists != null : !this$firstNameGBAExists.equals(other$firstNameGBAExists))
            return false;
        java.lang.Object this$firstNameICAOPresent = this.firstNameICAOPresent;
        java.lang.Object other$firstNameICAOPresent = other.firstNameICAOPresent;
        if (this$firstNameICAOPresent == null ? other$firstNameICAOPresent != null : !this$firstNameICAOPresent.equals(other$firstNameICAOPresent))
            return false;
        return true;
    }

    /**
     * Subclasses that add state can override this to test for their own type, so that equals
     * refuses to match them against a base instance.
     */
    protected boolean canEqual(java.lang.Object other) {
        return other instanceof Dg11Flags;
    }

    @java.lang.Override
    public int hashCode() {
        // Folds each flag into result as result * 59 + part, where part is 43 for null and
        // otherwise the Boolean's own hash (1231 for true, 1237 for false), so equal objects
        // always hash alike.
        final int PRIME = 59;
        int result = 1;
        java.lang.Object $bsnPresent = this.bsnPresent;
        // Example with only bsnPresent set to true: the first step gives 1 * 59 + 1231 = 1290, and
        // each later null flag then applies x * 59 + 43. Int overflow simply wraps, which is
        // harmless for a hash.
        result = result * PRIME + ($bsnPresent == null ? 43 : $bsnPresent.hashCode());
        java.lang.Object $bsnIsElevenProof = this.bsnIsElevenProof;
        result = result * PRIME + ($bsnIsElevenProof == null ? 43 : $bsnIsElevenProof.hashCode());
        java.lang.Object $nationalityPresent = this.nationalityPresent;
        result = result * PRIME + ($nationalityPresent == null ? 43 : $nationalityPresent.hashCode());
        java.lang.Object $placeOfBirthPresent = this.placeOfBirthPresent;
        result = result * PRIME + ($placeOfBirthPresent == null ? 43 : $placeOfBirthPresent.hashCode());
        java.lang.Object $genderPresent = this.genderPresent;
        result = result * PRIME + ($genderPresent == null ? 43 : $genderPresent.hashCode());
        java.lang.Object $nameGBAPresent = this.nameGBAPresent;
        result = result * PRIME + ($nameGBAPresent == null ? 43 : $nameGBAPresent.hashCode());
        java.lang.Object $firstNameGBAExists = this.firstNameGBAExists;
        result = result * PRIME + ($firstNameGBAExists == null ? 43 : $firstNameGBAExists.hashCode());
        java.lang.Object $firstNameICAOPresent = this.firstNameICAOPresent;
        result = result * PRIME + ($firstNameICAOPresent == null ? 43 : $firstNameICAOPresent.hashCode());
        // Because the fields stay mutable, changing a flag after the instance is stored as a
        // HashMap key or HashSet member changes this value and hides the instance from lookup.
        return result;
    }

    public void setFirstNameGBAExists(Boolean firstNameGBAExists) {
        this.firstNameGBAExists = firstNameGBAExists;
    }

    public void setFirstNameICAOPresent(Boolean firstNameICAOPresent) {
        this.firstNameICAOPresent = firstNameICAOPresent;
    }

    public void setGenderPresent(Boolean genderPresent) {
        this.genderPresent = genderPresent;
    }

    public void setNameGBAPresent(Boolean nameGBAPresent) {
        this.nameGBAPresent = nameGBAPresent;
    }

    public void setNationalityPresent(Boolean nationalityPresent) {
        this.nationalityPresent = nationalityPresent;
    }

    public void setPlaceOfBirthPresent(Boolean placeOfBirthPresent) {
        this.placeOfBirthPresent = placeOfBirthPresent;
    }

    @java.lang.Override
    public String toString() {
        // Output starts with the literal EDLDG11 rather than the class name, and unset flags print
        // as null, for example EDLDG11(bsnPresent=true, bsnIsElevenProof=null, ...).
        return "EDLDG11(bsnPresent=" + this.bsnPresent + ", bsnIsElevenProof=" + this.bsnIsElevenProof + ", nationalityPresent=" + this.nationalityPresent + ", placeOfBirthPresent=" + this.placeOfBirthPresent + ", genderPresent=" + this.genderPresent + ", nameGBAPresent=" + this.nameGBAPresent + ", firstNameGBAExists=" + this.firstNameGBAExists + ", firstNameICAOPresent=" + this.firstNameICAOPresent + ")";
    }

    /**
     * Leaves all eight flags null; in this class, only the setters assign them.
     */
    public Dg11Flags() {
    }
}
