/*
 * Runnable that, when run, tells the owner's view listener whether the MRZ is visible, and does
 * nothing if no listener is set.
 */
package app.ocr.session;

import nl.galtatia.ocr.mrzocrview.MRZOCRView;

public class MrzVisibleNotifier implements Runnable
{
	public final MRZOCRView.OcrLoop owner;
	public final boolean            visible;

	public MrzVisibleNotifier(final MRZOCRView.OcrLoop owner, final boolean visible)
	{
		this.owner = owner;
		this.visible = visible;
	}

	public void run()
	{
		if (owner.view.listener != null)
			owner.view.listener.mrzVisible(this.visible);
	}
}
