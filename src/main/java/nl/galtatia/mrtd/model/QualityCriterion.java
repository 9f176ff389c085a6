/*
 * Pairs a required flag with a Result outcome for one image-quality check; these two fields alone
 * decide equality, hashing and the text form.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

public class QualityCriterion implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean required;
	private Result result;

	public QualityCriterion(boolean required, Result result) {
		this.required = required;
		this.result = result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		QualityCriterion that = (QualityCriterion) obj;
		if (required != that.required) {
			return false;
		}
		// Result is an enum, so identity comparison is exact and also matches two null results.
		return result == that.result;
	}

	public Result getResult() {
		return result;
	}

	@Override
	public int hashCode() {
		// Example: required true and result null give 31 * 1 + 0 = 31.
		int result1 = (required ? 1 : 0);
		result1 = 31 * result1 + (result != null ? result.hashCode() : 0);
		return result1;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "QualityCriterion[required=" + required + ", result=" + result + ']';
	}

	public enum Result {
		PASSED, FAILED, DEGRADED, DISABLED
	}
}
