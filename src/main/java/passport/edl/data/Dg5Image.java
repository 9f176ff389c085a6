/*
 * Pairs a MIME type string with an Integer image length, both nullable and set after construction.
 * It defines equality, hashing and a printable form over those two values only.
 */
package passport.edl.data;

import java.io.Serializable;

public class Dg5Image implements Serializable {
    private static final long serialVersionUID = 550909L;
    private String mimeType;
    /**
     * Only the length is kept, not image bytes, so two instances for different images with the
     * same type and length compare equal.
     */
    private Integer imageLength;

    public void setImageLength(Integer imageLength) {
        this.imageLength = imageLength;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @java.lang.Override
    public boolean equals(java.lang.Object o) {
        if (o == this) return true;
        if (!(o instanceof Dg5Image)) return false;
        Dg5Image other = (Dg5Image) o;
        if (!other.canEqual((Object) this)) return false;
        java.lang.Object this$imageLength = this.imageLength;
        java.lang.Object other$imageLength = other.imageLength;
        if (this$imageLength == null ? other$imageLength != null : !this$imageLength.equals(other$imageLength))
            return false;
        java.lang.Object this$mimeType = this.mimeType;
        java.lang.Object other$mimeType = other.mimeType;
        if (this$mimeType == null ? other$mimeType != null : !this$mimeType.equals(other$mimeType))
            return false;
        return true;
    }

    protected boolean canEqual(java.lang.Object other) {
        return other instanceof Dg5Image;
    }

    @java.lang.Override
    public int hashCode() {
        // With both fields null the hash is (1 * 59 + 43) * 59 + 43 = 6061. An Integer contributes
        // its own value, so a length of 0 gives 1 * 59 + 0 = 59 before the type is folded in.
        final int PRIME = 59;
        int result = 1;
        java.lang.Object $imageLength = this.imageLength;
        result = result * PRIME + ($imageLength == null ? 43 : $imageLength.hashCode());
        java.lang.Object $mimeType = this.mimeType;
        result = result * PRIME + ($mimeType == null ? 43 : $mimeType.hashCode());
        return result;
    }

    @java.lang.Override
    public String toString() {
        // Prints with the prefix EDLDG5, length first, with unset values shown as null.
        return "EDLDG5(" +
                "imageLength=" + this.imageLength +
                ", mimeType=" + this.mimeType +
                ")";
    }

    public Dg5Image() {
    }
}
