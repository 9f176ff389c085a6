/*
 * Takes one MRZ read and pushes it into the owner's reading session, notifies the view's listener,
 * records scan statistics and asks the remote logger to send. When the view holds a session, the
 * MRZ crop becomes a PNG image inside a new OCR session, any VIZ image becomes a JPEG in a new VIZ
 * session, and the MRZ fields are contributed to the consolidated identity data. Per-type
 * extraction then turns the parsed MRZ data into name lengths and presence flags that fill both a
 * remote log record and the session's MRZOCR entry. The configuration step and the send run last
 * and do not depend on parsed data being present.
 */
package app.ocr.session;

import android.graphics.Bitmap;

import app.document.verification.MrzOcrResult;

import java.io.ByteArrayOutputStream;

import nl.galtatia.logging.android.RemoteLogger;
import nl.galtatia.mrtd.model.ConsolidatedIdentityData;
import nl.galtatia.mrtd.model.ConsolidatedMRZContributor;
import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.model.MRZOCR;
import nl.galtatia.mrtd.model.MRZType;
import nl.galtatia.mrtd.model.OCRSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VIZSession;
import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.cnis.CNISData;
import nl.galtatia.ocr.engine.mrz.edl.EDLData;
import nl.galtatia.ocr.engine.mrz.edl.EDLFraData;
import nl.galtatia.ocr.engine.mrz.icao.TD1Data;
import nl.galtatia.ocr.engine.mrz.icao.TDData;
import nl.galtatia.ocr.engine.mrz.vehicle.VehicleFraData;
import nl.galtatia.ocr.mrzocrview.MRZOCRView;

public class OcrResultTask implements Runnable
{
	public final MRZOCRView.OcrLoop owner;
	public final Bitmap  image;
	public final MRZType mrzType;
	public final String  mrzText;
	public final OCRResult ocrResult;
	public final MRZData mrzData;

	public OcrResultTask(final MRZOCRView.OcrLoop owner, final Bitmap image, final MRZType mrzType,
				  final String mrzText, final OCRResult ocrResult, final MRZData mrzData)
	{
		this.owner = owner;
		this.image = image;
		this.mrzType = mrzType;
		this.mrzText = mrzText;
		this.ocrResult = ocrResult;
		this.mrzData = mrzData;
	}

	public void run()
	{
		// Without a session on the view, image encoding and the session models are skipped, but
		// the listener, logging and configuration steps below still run.
		if (owner.view.readIDSession != null)
		{
			//
			// MRZ Image
			//
			final ByteArrayOutputStream mrzImageData = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 0 has no effect on the encoded bytes.
			image.compress(Bitmap.CompressFormat.PNG, 0, mrzImageData);
			final Image img = new Image(this.image.getWidth(),
									   this.image.getHeight(),
									   Image.ImageDataType.TYPE_PNG,
									   mrzImageData.toByteArray());

			//
			// MRZ Model
			//
			final OCRSession ocrsession =
					OCRSession.withMRZ(this.mrzType, this.mrzText, img);

			this.owner.view.readIDSession.setOCRSession(ocrsession);

			//
			// VIZ Image
			//
			final Bitmap vizImage = this.ocrResult.getVIZImage();
			// When there is no VIZ image, no VIZ session is built and any VIZ session already on
			// the reading session is left untouched.
			if (vizImage != null)
			{
				final ByteArrayOutputStream vizImageData = new ByteArrayOutputStream();
				vizImage.compress(Bitmap.CompressFormat.JPEG, 100, vizImageData);
				final Image vizImg = new Image(vizImage.getWidth(), vizImage.getHeight(),
											   Image.ImageDataType.TYPE_JPEG, vizImageData.toByteArray());

				//
				// VIZ Model
				//
				final VIZSession vizSession = new VIZSession();
				// TD1 documents carry their MRZ on the back, so for TD1 the image goes to the back
				// slot; every other type uses the front slot.
				if (this.mrzType == MRZType.TD1)
					vizSession.setBackImage(vizImg);
				else
					vizSession.setFrontImage(vizImg);

				this.owner.view.readIDSession.setVIZSession(vizSession);
			}

			// Contribute to ConsolidatedIdentityData
			ConsolidatedIdentityData identityData = this.owner.view.readIDSession.getConsolidatedIdentityData();
			// The identity data is created and attached on first use, so later results contribute
			// into the same object.
			if (identityData == null)
			{
				identityData = new ConsolidatedIdentityData();
				this.owner.view.readIDSession.setConsolidatedIdentityData(identityData);
			}
			ConsolidatedMRZContributor.contributeTo(identityData, ocrsession);
		}
		// Push the result back to interested parties
		if (this.owner.view.listener != null)
			this.owner.view.listener.onOCRResult(this.ocrResult);

		// Log OCRed MRZ data
		final SessionLogger logger = owner.session;
		final MRZType type = this.mrzType;
		final MRZData data = this.mrzData;
		final long totalStartTime = this.owner.view.totalStartTime;
		// The start times are read when the task runs, and timeStamp is taken below, so durations
		// reflect run time rather than when the task was built.
		final long startTime = this.owner.view.sinceSeenLettersStartTime;
		// Logging needs a remote logger, a session and parsed MRZ data; if any is missing, only
		// the configuration step and the send below run.
		if (logger.logger != null)
			if (logger.session != null)
				if (data != null)
				{
					final long timeStamp = System.currentTimeMillis();

					// Each branch assigns every one of these finals exactly once; null, -1 and
					// false mark a field the document type does not have.
					final String documentCode;
					final String issuingCountry;
					final String nationality;
					final String dateOfExpiry;
					final boolean optionalData1, optionalData2;
					final int lastName;
					final int firstName;
					final boolean gender;

					if (data instanceof TDData)
					{
						final TDData d = (TDData) data;
						documentCode = d.getDocumentCode();
						issuingCountry = d.getIssuingCountry();
						nationality = d.getNationality();
						dateOfExpiry = d.getDateOfExpiry();
						// Only name lengths are kept, so the record holds how long the names are,
						// not the names themselves.
						lastName = d.getLastName().length();
						firstName = d.getFirstName().length();
						// A field counts as present unless it is made only of '<' filler: "<"
						// gives false, "F" gives true, and an empty string also gives true because
						// "<+" needs at least one character.
						gender = !d.getGender().matches("<+");
						optionalData1 = !d.getOptionalData().matches("<+");

						// TD1 data adds a second optional field; other TD formats report it
						// absent.
						if (data instanceof TD1Data)
						{
							final TD1Data dd = (TD1Data) data;
							optionalData2 = !dd.getOptionalData2().matches("<+");
						}
						else
							optionalData2 = false;
					}
					else if (data instanceof EDLData)
					{
						final EDLData d = (EDLData) data;
						documentCode = d.getDocumentCode();

						// Only the French EDL variant supplies issuing country, expiry and surname
						// length; plain EDL data leaves them null or -1.
						if (data instanceof EDLFraData)
						{
							final EDLFraData dd = (EDLFraData) data;
							issuingCountry = dd.getIssuingCountry();
							dateOfExpiry = dd.getDateOfExpiry();
							lastName = dd.getLastName().length();
						}
						else
						{
							issuingCountry = null;
							dateOfExpiry = null;
							lastName = -1;
						}

						nationality = null;
						optionalData1 = optionalData2 = false;
						firstName = -1;
						gender = false;
					}
					else if (data instanceof VehicleFraData)
					{
						final VehicleFraData d = (VehicleFraData) data;
						documentCode = d.getDocumentCode();
						issuingCountry = d.getIssuingCountry();
						nationality = dateOfExpiry = null;
						lastName = firstName = -1;
						optionalData1 = optionalData2 = gender = false;
					}
					else if (data instanceof CNISData)
					{
						final CNISData d = (CNISData) data;
						documentCode = d.getDocumentCode();
						issuingCountry = d.getIssuingCountry();
						dateOfExpiry = nationality = null;
						lastName = d.getLastName().length();
						firstName = d.getFirstName().length();
						gender = !d.getGender().matches("<+");
						optionalData1 = optionalData2 = false;
					}
					else
					{
						// Unrecognised MRZData subtypes are still logged, with every field marked
						// absent.
						documentCode = issuingCountry = dateOfExpiry = nationality = null;
						lastName = firstName = -1;
						optionalData1 = optionalData2 = gender = false;
					}

					// Log result to the remote logger
					final MrzOcrResult ocrResult = logger.logger.getDataRoot().getMRZOCR();
					final MrzOcrResult o = ocrResult == null ? new MrzOcrResult() : ocrResult;
					o.setOcrUsed(true);
					o.setManualkeyUsed(false);
					o.setDocumentType(type.name());
					// Line count and width come from the parsed zone, for example 3 and 30 for a
					// TD1 read.
					o.setMrzLineCount(data.getMachineReadableZone().getLineCount());
					o.setMrzLineLength(data.getMachineReadableZone().getLineWidth());
					o.setDocumentCode(documentCode);
					o.setIssuingStateOrOrganization(issuingCountry);
					o.setDateOfExpiry(dateOfExpiry);
					if (lastName > -1)
						o.setPrimaryIdentifierCount(lastName);
					if (firstName > -1)
						o.setSecondaryIdentifierCount(firstName);
					o.setGenderPresent(gender);
					o.setOptionalData1Present(optionalData1);
					o.setOptionalData2Present(optionalData2);
					// Nationality is null for every type except TD, so this flag and the equality
					// check below can only be positive for TD data.
					o.setNationalityPresent(!logger.logger.logMapper.isNullOrEmpty(nationality));
					o.setIssuingStateOrOrganizationEqualsNationality(logger.logger.logMapper.equalsOptional(nationality, issuingCountry).orNull());
					// Both durations end at the same timeStamp: with a total start of 1000, a
					// seen-letters start of 3000 and a timeStamp of 5000, they are 4000 and 2000.
					o.setTotalScanTime(timeStamp - totalStartTime);
					o.setSeenLettersScanTime(timeStamp - startTime);
					logger.logger.logMrzOcr(o);

					// Add result to session
					final ReadIDSession s = logger.session;
					// The session's MRZOCR entry is created on first use and gets the same usage
					// flags, type and times as the log record, but none of the field counts.
					MRZOCR m = s.getMrzOCR();
					if (m == null)
					{
						m = new MRZOCR();
						s.setMrzOCR(m);
					}
					m.setOcrUsed(true);
					m.setManualkeyUsed(false);
					m.setDocumentType(type.name());
					m.setTotalScanTime(timeStamp - totalStartTime);
					m.setSeenLettersScanTime(timeStamp - startTime);
				}

		// Record the OCR configuration
		this.owner.session.applyConfiguration(this.owner.view.correctnessCriterion,
											  this.owner.view.getDiligence(),
											  this.owner.view.getFocusMode(), this.owner.view.getScaleMode(),
											  this.owner.view.getAllowedSizes());

		// Sending comes last, after the MRZ record and the configuration have both been handed to
		// the logger; without a logger nothing is sent.
		final RemoteLogger l = this.owner.session.logger;
		if (l != null)
			l.send();
	}
}
