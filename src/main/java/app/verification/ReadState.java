package app.verification;

public enum ReadState {
	INIT(false),
	READING(false),
	FAILED_CAN_CONTINUE(false),
	FAILED_FATAL(true),
	STOP_REQUESTED(true),
	FINISHED(true),
	FAILED(true);

	public enum Reason {
		UNKNOWN,
		FINE,
		TAG_LOST,
		ACCESS_DENIED,
		COULD_NOT_SELECT_AID,
		COULD_NOT_READ_SOD
	}

	public boolean interrupted; // Whether this status cannot be recovered from
	public Reason reason;

	private ReadState(boolean interrupted) {
		this.interrupted = interrupted;
		this.reason = Reason.UNKNOWN;
	}

	public boolean isTerminal() {
		return this.interrupted;
	}

	/**
	 * Whether the read stops here: a fatal failure or a requested stop.
	 */
	public boolean shouldStop() {
		return this.interrupted;
	}

	/**
	 * Enum constants are shared, so this changes the status that every holder of the constant
	 * sees.
	 */
	public ReadState setReason(Reason reason) {
		this.reason = reason;
		return this;
	}
}
