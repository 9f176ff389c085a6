/*
 * Runnable that applies the requested visibility to the owner's instruction carousel when it runs.
 */
package app.nfc.result;

import android.view.View;

import androidx.annotation.NonNull;

import com.pelmelin.nfc.components.InstructionCarousel;

public class InstructionsVisibilityRunnable implements Runnable {
	@NonNull
	public final CarouselPageFragment owner;
	public final boolean visible;

	public InstructionsVisibilityRunnable(@NonNull CarouselPageFragment owner, boolean visible) {
		this.owner = owner;
		this.visible = visible;
	}

	@Override
	public void run() {
		InstructionCarousel carousel = owner.instructionCarousel;
		if (carousel != null) {
			// The carousel is visible only if visibility is requested and a configuration exists
			// that enables instructions; visible=false or a null configuration gives GONE, and a
			// null carousel makes the run a no-op.
			carousel.setVisibility(
					visible && owner.configuration != null && owner.configuration.isShowInstructionsEnabled() ?
							View.VISIBLE :
							View.GONE
			);
		}
	}
}
