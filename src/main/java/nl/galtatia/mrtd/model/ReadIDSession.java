/*
 * Holds the data of one ID reading session as mostly public, mutable fields with getters and
 * setters, and can snapshot and restore part of that data. saveState builds a ReadIDSessionState
 * that deep-copies the session's sub-objects through their copy methods. restoreState writes fresh
 * copies back only when the snapshot carries this session's generated identifier. Creation and
 * expiry times are kept both as Date and as milliseconds, the milliseconds win on read, and the
 * creation time can be set only once.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A container to hold all data related to a single ID reading session.
 * 
 * Nothing in this implementation depends on any classes from Android's API
 * (e.g.<code>android.graphics.Bitmap</code>).
 */
public class ReadIDSession implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private static final long MAX_SESSION_EXPIRY_TIME = 72000000L;

	public String sessionId;
	public String customerApplicationReference;
	public API api;
	public Chip chip;
	public String clientId;
	public Date creationDate;
	public String deviceId;
	public DeviceInfo deviceInfo;
	private DocumentMetadata documentMetadata;
	/**
	 * Starts as an empty list so callers can append without a null check; setExceptions swaps the
	 * reference and getExceptions hands out the live list.
	 */
	public List<ExceptionLogItem> exceptions = new ArrayList<ExceptionLogItem>();
	public Date expiryDate;
	public MRZOCR mrzOCR;
	public NFCSession nfcSession;
	public VIZSession vizSession;
	public OCRSession ocrSession;
	public String opaqueId;
	public SessionType sessionType;
	public Map<String, Serializable> extras = new HashMap<String, Serializable>();
	
	public VIZ viz;
	private NFC nfc;
	public VIZImages vizImages;
	public ConsolidatedIdentityData consolidatedIdentityData;
	public DocumentContent documentContent;
	
	public App app;
	public Lib lib;
	public String instanceId;
	/**
	 * Creation time in milliseconds; takes precedence over creationDate when non-zero.
	 */
	public long creationTimeMillis;
	/**
	 * Expiry time in milliseconds; takes precedence over expiryDate when non-zero.
	 */
	public long expiryTimeMillis;
	public Set<DGsEnum> icaoDgsFilter;
	/**
	 * The chip reading configuration used to read the chip.
	 */
	public NFCReadingConfiguration nfcReadingConfiguration;
	/**
	 * Stays null until the first saveState call, then holds a random UUID string that ties every
	 * snapshot to this session; restoreState rejects snapshots that carry any other value.
	 */
	private String sammyJankId;

	/**
	 * Object.clone copies fields by reference, so the clone shares lists, maps, sub-sessions and
	 * this identifier with this session, and a snapshot from either one is accepted by both.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public API getApi() {
		return api;
	}

	public App getApp() {
		return app;
	}

	public Chip getChip() {
		return chip;
	}
	
	public String getClientId() {
		return clientId;
	}
	
	public ConsolidatedIdentityData getConsolidatedIdentityData() {return consolidatedIdentityData;}
	
	public Date getCreationDate() {
		// A non-zero millisecond value wins and gives a fresh Date on each call, so callers cannot
		// alter the stored time; with zero the stored creationDate comes back as is, and it may be
		// null.
		if (0 != creationTimeMillis) return new Date(creationTimeMillis);
		return creationDate;
	}

	public String getCustomerApplicationReference() {
		return customerApplicationReference;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}
	
	public DocumentContent getDocumentContent() {
		return documentContent;
	}
	
	public DocumentMetadata getDocumentMetadata() {
		return documentMetadata;
	}

	public List<ExceptionLogItem> getExceptions() {
		return exceptions;
	}

	public Date getExpiryDate() {
		// Same precedence as getCreationDate: with expiryTimeMillis 5000 this returns a new
		// Date(5000), with 0 it falls back to expiryDate.
		if (0 != expiryTimeMillis) return new Date(expiryTimeMillis);
		return expiryDate;
	}

	public Set<DGsEnum> getIcaoDgsFilter() {
		return icaoDgsFilter;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public Lib getLib() {
		return lib;
	}

	public MRZOCR getMrzOCR() {
		return mrzOCR;
	}
	
	public NFC getNFC() {return nfc;}
	
	@Deprecated
	public NFCReadingConfiguration getNFCReadingConfiguration() {
		return nfcReadingConfiguration;
	}

	/**
	 * Lazy getter, a new NFCSession is created when none is set.
	 */
	public NFCSession getNFCSession() {
		// The new session is stored in the field, so later calls return that same instance.
		if (null == nfcSession)
			nfcSession = new NFCSession();
		return nfcSession;
	}
	
	/**
	 * Get data wrapper related to the OCR document reading.
	 */
	public OCRSession getOCRSession() {return ocrSession;}
	
	public String getOpaqueId() {return opaqueId;}
	
	public String getSessionId() {return sessionId;}
	
	public SessionType getSessionType() {
		return sessionType;
	}
	
	public VIZImages getVIZImages() {return vizImages;}
	
	public VIZSession getVIZSession() {return vizSession;}
	
	public VIZ getViz() { return viz;}

	/**
	 * Restore the state saved by {@link #saveState()}. Fields like
	 * <code>expiryDate</code> and <code>api</code> are not restored.
	 */
	public void restoreState(ReadIDSessionState savedState) {
		// Throws for a snapshot with a null identifier and for one from another session, including
		// when this session has never saved and its own identifier is still null.
		if (null == savedState.sammyJankId
				|| !savedState.sammyJankId.equals(sammyJankId)) {
			throw new IllegalArgumentException("Invalid memento");
		}
		// Each getter below returns a new copy, so one snapshot can be restored several times and
		// later edits to this session do not leak into it. Fields not assigned here, such as viz,
		// nfc, chip and the time fields, keep their current values.
		sessionId = savedState.getSessionId();
		nfcSession = savedState.getNFCSession();
		ocrSession = savedState.getOCRSession();
		vizSession = savedState.getVIZSession();
		documentContent = savedState.getDocumentContent();
		consolidatedIdentityData = savedState.getConsolidatedIdentityData();
		opaqueId = savedState.getOpaqueId();
		vizImages = savedState.getVIZImages();
	}

	public ReadIDSessionState saveState() {
		// The identifier is made once and then reused, so every snapshot from this session carries
		// the same value and any of them can be restored.
		if (null == sammyJankId) {
			sammyJankId = UUID.randomUUID().toString();
		}
		return new ReadIDSessionState(sammyJankId, sessionId, nfcSession, ocrSession,
				vizSession, documentContent, consolidatedIdentityData, opaqueId,
				vizImages);
	}

	public void setApi(API api) {
		this.api = api;		
	}

	public void setApp(App app) {
		this.app = app;
	}

	public void setChip(Chip chip) {
		this.chip = chip;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setConsolidatedIdentityData(ConsolidatedIdentityData consolidatedIdentity) {this.consolidatedIdentityData = consolidatedIdentity;}

	public void setCreationDate(Date creationDate) {
		// Write-once: after a time has been set through either field, every further call throws,
		// even one that passes null. A null argument on an unset session leaves both empty, so a
		// later call can still set the time.
		if (0 != this.creationTimeMillis || null != this.creationDate) 
			throw new IllegalStateException("Creation time cannot be changed after the fact");
		if (null == creationDate) {
			this.creationTimeMillis = 0;
			this.creationDate = null;
		} else {
			// Keeps its own Date copy, so later changes to the caller's Date have no effect.
			// Example: a Date at epoch 0 stores creationTimeMillis 0 but a non-null creationDate,
			// so getCreationDate returns that Date and a second call still throws.
			this.creationTimeMillis = creationDate.getTime();
			this.creationDate = new Date(this.creationTimeMillis);
		}
	}

	public void setCustomerApplicationReference(String customerApplicationReference) {
		this.customerApplicationReference = customerApplicationReference;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setDocumentContent(DocumentContent documentContent) {
		this.documentContent = documentContent;
	}

	public void setDocumentMetadata(DocumentMetadata documentMetadata) {
		this.documentMetadata = documentMetadata;
	}

	public void setExceptions(List<ExceptionLogItem> exceptions) {
		this.exceptions = exceptions;
	}

	public void setExpiryDate(Date expiryDate) {
		// Unlike setCreationDate, this can be called any number of times; null clears both forms,
		// and a non-null Date is copied the same way.
		if (null == expiryDate) {
			this.expiryTimeMillis = 0;
			this.expiryDate = null;
		} else {
			this.expiryTimeMillis = expiryDate.getTime();
			this.expiryDate = new Date(this.expiryTimeMillis);
		}
	}

	/**
	 * Set the ICAO data group filter.
	 */
	public void setIcaoDgsFilter(Set<DGsEnum> icaoDgsFilter) {
		this.icaoDgsFilter = icaoDgsFilter;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public void setLib(Lib lib) {
		this.lib = lib;
	}

	public void setMrzOCR(MRZOCR mrzOCR) {
		this.mrzOCR = mrzOCR;
	}
	
	public void setNFC(NFC nfcSessionData) {
		this.nfc = nfcSessionData;
	}

	/**
	 * @see #getNFCReadingConfiguration
	 */
	@Deprecated
	public void setNFCReadingConfiguration(NFCReadingConfiguration nfcReadingConfiguration) {
		this.nfcReadingConfiguration = nfcReadingConfiguration;
	}

	public void setNFCSession(NFCSession nfcSession) {
		this.nfcSession = nfcSession;
	}

	public void setOCRSession(OCRSession ocrSession) {
		this.ocrSession = ocrSession;
	}

	/**
	 * @param opaqueId At most 255 characters, or null.
	 */
	public void setOpaqueId(String opaqueId) {
		// Example: an id of 255 characters is stored, while one of 256 characters throws and
		// leaves the previous value in place. Null is accepted and clears the id.
		if (null != opaqueId && opaqueId.length() > 255) {
			throw new IllegalArgumentException("OpaqueId cannot be longer that 255 characters");
		}
		this.opaqueId = opaqueId;
	}	

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setSessionType(SessionType sessionType) {
		this.sessionType = sessionType;
	}
	
	public void setVIZImages(VIZImages vizImages) {
		this.vizImages = vizImages;
	}
	
	public void setVIZSession(VIZSession ocrReading) {this.vizSession = ocrReading;}
	
	public void setViz(VIZ viz) {
		this.viz = viz;
	}

	/**
	 * Immutable snapshot of a session's state.
	 */
	public class ReadIDSessionState implements Serializable {
		/**
		 * As a non-static inner class, each snapshot holds a hidden reference to the session that
		 * made it, so serializing a snapshot also serializes that session. restoreState reads the
		 * private identifier directly, which Java allows because the class is nested.
		 */
		private static final long serialVersionUID = -7440686633057394826L;
		
		private String sammyJankId;
		private String sessionId;
		private NFCSession nfcSession;
		private OCRSession ocrSession;
		private VIZSession vizSession;
		private DocumentContent documentContent;
		private ConsolidatedIdentityData consolidatedIdentityData;
		private String opaqueId;
		private VIZImages vizImages;

		public ConsolidatedIdentityData getConsolidatedIdentityData() {
			// Every getter returns a fresh copy, so neither the caller nor a restored session can
			// change what this snapshot holds.
			return null == consolidatedIdentityData ? null : consolidatedIdentityData.copy();
		}
		public DocumentContent getDocumentContent() {
			return null == documentContent ? null : documentContent.copy();
		}
		public NFCSession getNFCSession() {return null == nfcSession ? null : nfcSession.copy();}
		public OCRSession getOCRSession() {return null == ocrSession ? null : ocrSession.copy();}
		public String getOpaqueId() {return opaqueId;}
		public String getSessionId() {return sessionId;};
		public VIZImages getVIZImages() {return null == vizImages ? null : vizImages.copy();}
		public VIZSession getVIZSession() {return null == vizSession ? null : vizSession.copy();}
		
		
		/**
		 * @param sammyJankId Identifier that restoreState checks, so only states
		 * saved by the same session are accepted
		 */
		private ReadIDSessionState(String sammyJankId, String sessionId,
				NFCSession nfcSession, OCRSession ocrSession,
				VIZSession vizSession, DocumentContent documentContent,
				ConsolidatedIdentityData consolidatedIdentityData, String opaqueId,
				VIZImages vizImages) {
			this.sammyJankId = sammyJankId;
			this.sessionId = sessionId;
			// Copies are taken at save time so later edits to the live session's sub-objects do
			// not reach the snapshot; null inputs stay null.
			this.nfcSession = null == nfcSession ? null : nfcSession.copy();
			this.ocrSession = null == ocrSession ? null : ocrSession.copy();
			this.vizSession = null == vizSession ? null : vizSession.copy();
			this.documentContent = null == documentContent ? null : documentContent.copy();
			this.consolidatedIdentityData = 
					null == consolidatedIdentityData ? null : consolidatedIdentityData.copy();
			/**
			 * String can safely be copied and shared, as it is immutable. 
			 */
			this.opaqueId = opaqueId;
			this.vizImages = null == vizImages ? null : vizImages.copy();
		}
	}
}
