/*
 * Carries a method string, a bit string and an Integer length, all nullable and set one by one
 * after the no-argument constructor. Equals, hashCode and toString are built over the same three
 * fields.
 */
package passport.edl.data;

import java.io.Serializable;

public class Dg12Info implements Serializable {
    private static final long serialVersionUID = 82085L;
    private String method;
    private String saiBitString;
    /**
     * Stored independently of saiBitString; nothing here checks that it matches that string's
     * length.
     */
    private Integer saiLength;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setSaiBitString(String saiBitString) {
        this.saiBitString = saiBitString;
    }

    /**
     * Checks saiLength first, then method, then saiBitString. The order only changes which
     * mismatch stops the comparison, not the result; two nulls match.
     */
    @java.lang.Override
    public boolean equals(java.lang.Object o) {
        if (o == this) return true;
        if (!(o instanceof Dg12Info)) return false;
        Dg12Info other = (Dg12Info) o;
        if (!other.canEqual((Object) this)) return false;
        java.lang.Object this$saiLength = this.saiLength;
        java.lang.Object other$saiLength = other.saiLength;
        if (this$saiLength == null ? other$saiLength != null : !this$saiLength.equals(other$saiLength))
            return false;
        java.lang.Object this$method = this.method;
        java.lang.Object other$method = other.method;
        if (this$method == null ? other$method != null : !this$method.equals(other$method))
            return false;
        java.lang.Object this$saiBitString = this.saiBitString;
        java.lang.Object other$saiBitString = other.saiBitString;
        if (this$saiBitString == null ? other$saiBitString != null : !this$saiBitString.equals(other$saiBitString))
            return false;
        return true;
    }

    protected boolean canEqual(java.lang.Object other) {
        return other instanceof Dg12Info;
    }

    @java.lang.Override
    public int hashCode() {
        // With all three fields null, the hash is ((1 * 59 + 43) * 59 + 43) * 59 + 43 = 357642.
        // Reordering the folds below changes every hash value but not equality.
        final int PRIME = 59;
        int result = 1;
        java.lang.Object $saiLength = this.saiLength;
        result = result * PRIME + ($saiLength == null ? 43 : $saiLength.hashCode());
        java.lang.Object $method = this.method;
        result = result * PRIME + ($method == null ? 43 : $method.hashCode());
        java.lang.Object $saiBitString = this.saiBitString;
        result = result * PRIME + ($saiBitString == null ? 43 : $saiBitString.hashCode());
        return result;
    }

    public void setSaiLength(Integer saiLength) {
        this.saiLength = saiLength;
    }

    @java.lang.Override
    public String toString() {
        // Prints with the literal prefix EDLDG12 and shows unset fields as null.
        return "EDLDG12(method=" + this.method + ", saiBitString=" + this.saiBitString + ", saiLength=" + this.saiLength + ")";
    }

    public Dg12Info() {
    }
}
