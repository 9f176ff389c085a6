/*
 * Holds two strings, a version label and a tag list, as a serializable value whose equals,
 * hashCode and toString all use both fields.
 */
package passport.edl.data;

import java.io.Serializable;

public class EfComData implements Serializable {
    private static final long serialVersionUID = 993715L;
    private String LDSVersion;
    /**
     * Kept as one string, and equality compares it character for character, so the same tags in
     * another order or with other separators count as different.
     */
    private String tagList;

    public void setLDSVersion(String LDSVersion) {
        this.LDSVersion = LDSVersion;
    }

    public void setTagList(String tagList) {
        this.tagList = tagList;
    }

    @java.lang.Override
    public boolean equals(java.lang.Object o) {
        if (o == this) return true;
        if (!(o instanceof EfComData)) return false;
        EfComData other = (EfComData) o;
        if (!other.canEqual((Object) this)) return false;
        java.lang.Object this$LDSVersion = this.LDSVersion;
        java.lang.Object other$LDSVersion = other.LDSVersion;
        if (this$LDSVersion == null ? other$LDSVersion != null : !this$LDSVersion.equals(other$LDSVersion))
            return false;
        java.lang.Object this$tagList = this.tagList;
        java.lang.Object other$tagList = other.tagList;
        if (this$tagList == null ? other$tagList != null : !this$tagList.equals(other$tagList))
            return false;
        return true;
    }

    protected boolean canEqual(java.lang.Object other) {
        return other instanceof EfComData;
    }

    @java.lang.Override
    public int hashCode() {
        // Uses the same null-aware fold as the other data classes: two null fields give 6061, and
        // each String contributes its content hash, so equal text always hashes alike.
        final int PRIME = 59;
        int result = 1;
        java.lang.Object $LDSVersion = this.LDSVersion;
        result = result * PRIME + ($LDSVersion == null ? 43 : $LDSVersion.hashCode());
        java.lang.Object $tagList = this.tagList;
        result = result * PRIME + ($tagList == null ? 43 : $tagList.hashCode());
        return result;
    }

    @java.lang.Override
    public String toString() {
        // Prints with the prefix EDLEFCOM and shows unset fields as null.
        return "EDLEFCOM(" +
                "LDSVersion=" + this.LDSVersion +
                ", tagList=" + this.tagList +
                ")";
    }

    /**
     * Both fields start null until their setters run.
     */
    public EfComData() {
    }
}
