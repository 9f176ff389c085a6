/*
 * Pairs a raw byte array with its deserialized value of type R; both are public and stored as
 * given.
 */
package app.verification;

public class TaggedData<R> {
	public byte[] bytes;
	public R deserializedData;

	public TaggedData(byte[] bytes, R deserializedData) {
		this.bytes = bytes;
		this.deserializedData = deserializedData;
	}

	public byte[] getBytes() {
		return this.bytes;
	}

	public R getValue() {
		return this.deserializedData;
	}
}
