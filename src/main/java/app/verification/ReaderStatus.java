package app.verification;

public enum ReaderStatus {
	INIT(false),
	READING(false),
	FAILED_CAN_CONTINUE(false),
	FAILED_FATAL(true),
	STOP_REQUESTED(true);

	public enum ReadStatus {
		UNKNOWN,
		FINE,
		TAG_LOST,
		ACCESS_DENIED,
		COULD_NOT_SELECT_AID,
		COULD_NOT_READ_SOD
	}

	public boolean terminal; // Whether this status cannot be recovered from
	public ReadStatus status;

	private ReaderStatus(boolean terminal) {
		this.terminal = terminal;
		this.status = ReadStatus.UNKNOWN;
	}

	public boolean isTerminal() {
		return this.terminal;
	}

	/**
	 * Enum constants are shared, so this changes the status that every holder of the constant
	 * sees.
	 */
	public ReaderStatus withStatus(ReadStatus status) {
		this.status = status;
		return this;
	}
}
