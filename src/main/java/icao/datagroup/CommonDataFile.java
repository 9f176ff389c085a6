package icao.datagroup;

import java.io.Serializable;

/**
 * Serializable model of the common data file (EF.COM): LDS version, Unicode
 * version and tag list.
 */
public class CommonDataFile implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 239558L;

	/** The LDS version. */
	private String LDSVersion;

	/** The tag list. */
	private String tagList;

	/** The Unicode version. */
	private String UnicodeVersion;

	/**
	 * @param LDSVersion the LDSVersion to set
	 */
	public void setLDSVersion(String LDSVersion) {
		this.LDSVersion = LDSVersion;
	}

	/**
	 * @param tagList the tagList to set
	 */
	public void setTagList(String tagList) {
		this.tagList = tagList;
	}

	/**
	 * @param unicodeVersion the unicodeVersion to set
	 */
	public void setUnicodeVersion(String unicodeVersion) {
		// The field name starts with a capital U, so it differs from the parameter and needs no
		// this qualifier.
		UnicodeVersion = unicodeVersion;
	}

	/**
	 * All three strings must match, and null matches only null. The instanceof test lets a
	 * subclass instance compare equal to this class.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof CommonDataFile)) return false;
		CommonDataFile other = (CommonDataFile) o;
		Object this$LDSVersion = this.LDSVersion;
		Object other$LDSVersion = other.LDSVersion;
		if (this$LDSVersion == null ? other$LDSVersion != null : !this$LDSVersion.equals(other$LDSVersion)) return false;
		Object this$tagList = this.tagList;
		Object other$tagList = other.tagList;
		if (this$tagList == null ? other$tagList != null : !this$tagList.equals(other$tagList)) return false;
		Object this$UnicodeVersion = this.UnicodeVersion;
		Object other$UnicodeVersion = other.UnicodeVersion;
		if (this$UnicodeVersion == null ? other$UnicodeVersion != null : !this$UnicodeVersion.equals(other$UnicodeVersion)) return false;
		return true;
	}

	/**
	 * Same fields as equals, 59 as multiplier and 43 for null. With all three null:
	 * ((1*59+43)*59+43)*59+43 = 357642.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		Object $LDSVersion = this.LDSVersion;
		result = result * 59 + ($LDSVersion == null ? 43 : $LDSVersion.hashCode());
		Object $tagList = this.tagList;
		result = result * 59 + ($tagList == null ? 43 : $tagList.hashCode());
		Object $UnicodeVersion = this.UnicodeVersion;
		result = result * 59 + ($UnicodeVersion == null ? 43 : $UnicodeVersion.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// The label printed is ICAOEFCOM, not the class name.
		return "ICAOEFCOM(LDSVersion=" + this.LDSVersion +
				", tagList=" + this.tagList +
				", UnicodeVersion=" + this.UnicodeVersion + ")";
	}
}
