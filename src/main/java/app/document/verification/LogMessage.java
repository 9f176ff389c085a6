/*
 * Holds everything recorded about one document reading as a mutable bean: api, app, lib,
 * deviceInfo, chip, NFC, MRZOCR, viz, the document, its metadata and a list of exception items.
 * Construction stamps the current time through the base class and draws a fresh random identifier,
 * and callers then fill the parts through setters. Equality and hashing fold in the base class
 * result and then all twelve own fields, so two messages match only when their identifiers match
 * too.
 */
package app.document.verification;

import app.passport.lds.Document;
import java.util.List;
import java.util.UUID;

public class LogMessage extends BaseLogEntry<LogMessage>
{
	/**
	 * Fixed serialization id: if instances are serialized, streams written under another value
	 * fail to load with InvalidClassException, so keep it unchanged when adding fields.
	 */
	private static final long serialVersionUID = 504328L;

	/**
	 * Passes the class token to the base constructor first, as Java requires, and only then sets
	 * the timestamp to wall-clock milliseconds, so the time reflects construction and not any
	 * later setter call.
	 */
	public LogMessage()
	{
		super(LogMessage.class);

		setTimestamp(System.currentTimeMillis());
	}

	private ApiInfo api;

	private AppInfo app;

	private ChipInfo chip;

	private DeviceInfo2 deviceInfo;

	private Document document;

	/**
	 * Public list with no accessor that may be null. It takes part in equals and hashCode, so
	 * changing its contents while the message sits in a hash-based collection makes later lookups
	 * miss.
	 */
	public List<ExceptionLogItem2> exceptionLogItems;

	/**
	 * Gets a random UUID per instance, so two messages built separately with identical data still
	 * differ in equals and hashCode unless setIdentifier copies one id onto the other.
	 */
	private UUID identifier = UUID.randomUUID();

	private LibraryInfo lib;

	private MrzOcrResult MRZOCR;

	public void setNFC(NfcReport nfcReport) {
		NFC = nfcReport;
	}

	private NfcReport NFC;

	private DocumentMetadata2 documentMetadata;

	private VizInfo viz;

	/**
	 * Accepts any LogMessage, subclasses included; a subclass that adds fields must override this
	 * to accept only its own type, or equality stops being symmetric.
	 */
	@Override
	public boolean canEqual(final Object other)
	{
		return other instanceof LogMessage;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (o == this)
			return true;
		if (!(o instanceof LogMessage))
			return false;
		final LogMessage other = (LogMessage)o;
		// Asks the other object whether it accepts this one, so a subclass with a narrower
		// canEqual refuses a plain LogMessage even after the instanceof test passed.
		if (!other.canEqual((Object)this))
			return false;
		// Base-class state must match before any own field is checked; hashCode likewise starts
		// from super.hashCode.
		if (!super.equals(o))
			return false;
		final Object this$app = this.app;
		final Object other$app = other.app;
		if (this$app == null ? other$app != null : !this$app.equals(other$app))
		{
			return false;
		}
		final Object this$chip = this.chip;
		final Object other$chip = other.chip;
		if (this$chip == null ? other$chip != null : !this$chip.equals(other$chip))
		{
			return false;
		}
		final Object this$deviceInfo = this.deviceInfo;
		final Object other$deviceInfo = other.deviceInfo;
		if (this$deviceInfo == null ? other$deviceInfo != null : !this$deviceInfo.equals(other$deviceInfo))
		{
			return false;
		}
		final Object this$document = this.document;
		final Object other$document = other.document;
		if (this$document == null ? other$document != null : !this$document.equals(other$document))
		{
			return false;
		}
		final Object this$exceptionLogItems = this.exceptionLogItems;
		final Object other$exceptionLogItems = other.exceptionLogItems;
		// List equality compares size and elements in order, so the same items in a different
		// order make the messages unequal.
		if (this$exceptionLogItems == null ? other$exceptionLogItems != null
				: !this$exceptionLogItems.equals(other$exceptionLogItems))
		{
			return false;
		}
		final Object this$identifier = this.identifier;
		final Object other$identifier = other.identifier;
		if (this$identifier == null ? other$identifier != null : !this$identifier.equals(other$identifier))
		{
			return false;
		}
		final Object this$lib = this.lib;
		final Object other$lib = other.lib;
		if (this$lib == null ? other$lib != null : !this$lib.equals(other$lib))
		{
			return false;
		}
		final Object this$MRZOCR = this.MRZOCR;
		final Object other$MRZOCR = other.MRZOCR;
		if (this$MRZOCR == null ? other$MRZOCR != null : !this$MRZOCR.equals(other$MRZOCR))
		{
			return false;
		}
		final Object this$NFC = this.NFC;
		final Object other$NFC = other.NFC;
		if (this$NFC == null ? other$NFC != null : !this$NFC.equals(other$NFC))
		{
			return false;
		}
		final Object this$documentMetadata = this.documentMetadata;
		final Object other$documentMetadata = other.documentMetadata;
		if (this$documentMetadata == null ? other$documentMetadata != null
				: !this$documentMetadata.equals(other$documentMetadata))
		{
			return false;
		}
		final Object this$viz = this.viz;
		final Object other$viz = other.viz;
		if (this$viz == null ? other$viz != null : !this$viz.equals(other$viz))
		{
			return false;
		}
		final Object this$api = this.api;
		final Object other$api = other.api;
		if (this$api == null ? other$api != null : !this$api.equals(other$api))
		{
			return false;
		}
		return true;
	}

	public AppInfo getApp()
	{
		return this.app;
	}

	public ChipInfo getChip()
	{
		return this.chip;
	}

	public DeviceInfo2 getDeviceInfo()
	{
		return this.deviceInfo;
	}

	public Document getDocument()
	{
		return this.document;
	}

	public DocumentMetadata2 getDocumentMetadata()
	{
		return this.documentMetadata;
	}

	public UUID getIdentifier()
	{
		return this.identifier;
	}

	public LibraryInfo getLib()
	{
		return this.lib;
	}

	public MrzOcrResult getMRZOCR()
	{
		return this.MRZOCR;
	}

	public NfcReport getNFC()
	{
		return this.NFC;
	}

	public void setApp(final AppInfo app)
	{
		this.app = app;
	}

	public void setChip(final ChipInfo chip)
	{
		this.chip = chip;
	}

	/**
	 * Mixes the same fields as equals with multiplier 59 and 43 for null, so equal messages hash
	 * equally. From base hash h, with app and chip null, the result becomes h*59+43 and then
	 * (h*59+43)*59+43; int overflow wraps silently.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = super.hashCode();
		final Object $app = this.app;
		result = result * PRIME + (($app == null) ? 43 : $app.hashCode());
		final Object $chip = this.chip;
		result = result * PRIME + (($chip == null) ? 43 : $chip.hashCode());
		final Object $deviceInfo = this.deviceInfo;
		result = result * PRIME + (($deviceInfo == null) ? 43 : $deviceInfo.hashCode());
		final Object $document = this.document;
		result = result * PRIME + (($document == null) ? 43 : $document.hashCode());
		final Object $exceptionLogItems = this.exceptionLogItems;
		result = result * PRIME + (($exceptionLogItems == null) ? 43 : $exceptionLogItems.hashCode());
		final Object $identifier = this.identifier;
		result = result * PRIME + (($identifier == null) ? 43 : $identifier.hashCode());
		final Object $lib = this.lib;
		result = result * PRIME + (($lib == null) ? 43 : $lib.hashCode());
		final Object $MRZOCR = this.MRZOCR;
		result = result * PRIME + (($MRZOCR == null) ? 43 : $MRZOCR.hashCode());
		final Object $NFC = this.NFC;
		result = result * PRIME + (($NFC == null) ? 43 : $NFC.hashCode());
		final Object $documentMetadata = this.documentMetadata;
		result = result * PRIME + (($documentMetadata == null) ? 43 : $documentMetadata.hashCode());
		final Object $viz = this.viz;
		result = result * PRIME + (($viz == null) ? 43 : $viz.hashCode());
		final Object $api = this.api;
		result = result * PRIME + (($api == null) ? 43 : $api.hashCode());
		return result;
	}

	public void setDeviceInfo(final DeviceInfo2 deviceInfo)
	{
		this.deviceInfo = deviceInfo;
	}

	public void setDocument(final Document document)
	{
		this.document = document;
	}

	public void setDocumentMetadata(final DocumentMetadata2 documentMetadata)
	{
		this.documentMetadata = documentMetadata;
	}

	public void setIdentifier(final UUID id)
	{
		this.identifier = id;
	}

	public void setLib(final LibraryInfo lib)
	{
		this.lib = lib;
	}

	public void setMRZOCR(final MrzOcrResult mrzocr)
	{
		this.MRZOCR = mrzocr;
	}

	/**
	 * Prints the twelve own fields in equals order through their own toString output, but nothing
	 * from the base class, such as the value given to setTimestamp.
	 */
	@Override
	public String toString() {
		return
				"LogMessage(app="
				+ this.app
				+ ", chip="
				+ this.chip
				+ ", deviceInfo="
				+ this.deviceInfo
				+ ", document="
				+ this.document
				+ ", exceptionLogItems="
				+ this.exceptionLogItems
				+ ", identifier="
				+ this.identifier
				+ ", lib="
				+ this.lib
				+ ", MRZOCR="
				+ this.MRZOCR
				+ ", NFC="
				+ this.NFC
				+ ", documentMetadata="
				+ this.documentMetadata
				+ ", viz="
				+ this.viz
				+ ", api="
				+ this.api
				+ ")"
		;
	}
}
