/*
 * Gathers counters for one chip read in public fields that callers update directly, then build
 * packs them with the elapsed time into a ChipRecord. The clock starts when the builder is
 * created, so the read time runs up to the build call.
 */
package app.verification;

import java.util.ArrayList;
import java.util.List;

public class ReadStatsBuilder {
	public long startTime = System.currentTimeMillis();
	public long bytesSent = 0;
	public long bytesReceived = 0;

	public int errorCount = 0;
	public int retryCount = 0;
	public int timeoutCount = 0;

	public List<TagCount> tagCounts = new ArrayList<>();
	public ReadState connection;


	/**
	 * Count starts at 1 for the first occurrence of a tag. Equals and hashCode both use tag and
	 * count, so two entries for the same tag with different counts are unequal.
	 */
	public static class TagCount implements ChipRecord.Item {
		public short tag;
		public int count;

		public TagCount(short tag) {
			this.tag = tag;
			this.count = 1;
		}

		@Override
		public short kind() {
			return tag;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			TagCount other = (TagCount) obj;
			if (count != other.count) {
				return false;
			}
			if (tag != other.tag) {
				return false;
			}
			return true;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + count;
			result = prime * result + tag;
			return result;
		}

		@Override
		public String toString() {
			// The mask stops sign extension of negative shorts: tag (short)0xA1B2 with count 1
			// prints as "A1B2 x 1", not "FFFFA1B2 x 1".
			return Integer.toHexString((int) tag & 0xFFFF).toUpperCase() + " x "
					+ count;
		}
	}

	public ReadStatsBuilder() {
	}

	public ChipRecord build() {
		long readTime = System.currentTimeMillis() - startTime;
		return new ChipRecord(
				readTime,
				bytesSent, bytesReceived,
				errorCount, retryCount, timeoutCount,
				tagCounts,
				connection
		);
	}

	public ReadStatsBuilder setConnection(ReadState connection) {
		this.connection = connection;
		return this;
	}
}
