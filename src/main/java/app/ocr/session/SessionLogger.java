/*
 * Holds a reading session together with a remote logger created for it, and records the OCR
 * configuration into the session's library section before logging it. A null session always yields
 * a null logger, and applyConfiguration does nothing unless both are set.
 */
package app.ocr.session;

import android.content.Context;
import android.util.Pair;

import java.util.HashSet;
import java.util.List;

import nl.galtatia.logging.android.RemoteLogger;
import nl.galtatia.mrtd.model.Dimension;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.OCRConfiguration;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.ocr.cameramanager.CameraManager;
import nl.galtatia.ocr.engine.OCREngine;
import nl.galtatia.ocr.mrzocrview.CorrectnessCriterion;
import nl.galtatia.ocr.mrzocrview.DefaultCorrectnessCriterion;

public class SessionLogger
{
	public final ReadIDSession session;
	public final RemoteLogger logger;

	public SessionLogger(final Context context, final ReadIDSession session)
	{
		final RemoteLogger logger;
		if (session == null)
			logger = null;
		else
			logger = RemoteLogger.create(context, session);

		this.session = session;
		this.logger = logger;
	}

	public void applyConfiguration(final CorrectnessCriterion correctnessCriterion, final OCREngine.Diligence diligence,
								   final String focusMode, final CameraManager.ScaleMode scaleMode,
								   final List<Pair<Integer, Integer>> allowedSizes)
	{
		if (this.logger != null && this.session != null)
		{
			// Lib
			Lib lib = this.session.getLib();
			// Lib and OCRConfiguration are created and attached on first use, so later calls
			// update the same objects.
			if (lib == null)
			{
				lib = new Lib();
				this.session.setLib(lib);
			}

			// OCRConfiguration
			OCRConfiguration config = lib.getOCRConfiguration();
			if (config == null)
			{
				config = new OCRConfiguration();
				lib.setOCRConfiguration(config);
			}

			// Only records whether the criterion is the default type, not any of its settings.
			config.setDefaultCorrectnessCriterionUsed(correctnessCriterion instanceof DefaultCorrectnessCriterion);
			config.setDiligence(diligence.getValue());
			config.setFocusMode(focusMode);
			config.setScaleMode(scaleMode.toString());

			// A null or empty list leaves any sizes stored by an earlier call in place.
			if (allowedSizes != null && !allowedSizes.isEmpty())
			{
				final HashSet<Dimension> sizes = new HashSet<>();
				for (Pair<Integer, Integer> size : allowedSizes)
				{
					final Dimension d = new Dimension();
					// Each pair's second value becomes the width and its first value the height.
					d.setWidth(size.second);
					d.setHeight(size.first);
					sizes.add(d);
				}
				config.setAllowedSizes(sizes);
			}

			// Log configuration
			logger.logLib(lib);
		}
	}
}
