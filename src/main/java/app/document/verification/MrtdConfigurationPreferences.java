/*
 * Holds two string preferences, one for access control and one for extended-length APDUs, as a
 * serializable bean with value-based equals, hashCode and toString over both fields.
 */
package app.document.verification;

import java.io.Serializable;

public class MrtdConfigurationPreferences implements Serializable
{
    /**
     * Stores the string unchecked; any value, null included, is accepted.
     */
    public void setAccessControlPreference(String accessControlPreference) {
        this.accessControlPreference = accessControlPreference;
    }

    public void setExtendedLengthAPDUPreference(String extendedLengthAPDUPreference) {
        this.extendedLengthAPDUPreference = extendedLengthAPDUPreference;
    }

    /**
     * Two preference objects are equal when both strings match exactly, with null matching only
     * null.
     */
    public boolean equals(final Object o) {
        if(o == this) return true;
        if(!(o instanceof MrtdConfigurationPreferences)) return false;
        final MrtdConfigurationPreferences other = (MrtdConfigurationPreferences) o;
        final Object this$accessControlPreference = this.accessControlPreference;
        final Object other$accessControlPreference = other.accessControlPreference;
        if(this$accessControlPreference == null ? other$accessControlPreference != null : !this$accessControlPreference.equals(other$accessControlPreference))
            return false;
        final Object this$extendedLengthAPDUPreference = this.extendedLengthAPDUPreference;
        final Object other$extendedLengthAPDUPreference = other.extendedLengthAPDUPreference;
        if(this$extendedLengthAPDUPreference == null ? other$extendedLengthAPDUPreference != null : !this$extendedLengthAPDUPreference.equals(other$extendedLengthAPDUPreference))
            return false;
        return true;
    }

    /**
     * Fixed serialization id; keep it unchanged so stored preferences still load.
     */
    private static final long serialVersionUID = 894471L;

	private String accessControlPreference;

	private String extendedLengthAPDUPreference;

    /**
     * Uses the same 59 and 43 scheme as the configuration class; with both fields null the result
     * is (1*59+43)*59+43 = 6061.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $accessControlPreference = this.accessControlPreference;
        result = result * PRIME + ($accessControlPreference == null ? 43 : $accessControlPreference.hashCode());
        final Object $extendedLengthAPDUPreference = this.extendedLengthAPDUPreference;
        result = result * PRIME + ($extendedLengthAPDUPreference == null ? 43 : $extendedLengthAPDUPreference.hashCode());
        return result;
    }

    /**
     * Prints both fields; the prefix is spelled MRTDConfigurationPreferences as written.
     */
    public String toString() {
        return "MRTDConfigurationPreferences(accessControlPreference=" + this.accessControlPreference + ", extendedLengthAPDUPreference=" + this.extendedLengthAPDUPreference + ")";
    }
}
