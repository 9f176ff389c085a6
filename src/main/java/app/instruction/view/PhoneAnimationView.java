/*
 * Phone instruction animation that adds four views on top of the parent's phone images: a screen
 * bar, a translucent overlay bar of the same size, a sound icon and a checkmark icon. It places
 * the touch point from the device's NFC location. init builds the added views, onMeasure sizes the
 * two bars from the measured phone image, and reset returns each added view to its hidden starting
 * state. The create methods return unstarted animators that switch these views' visibility, so
 * reset should run before they play.
 */
package app.instruction.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.animations.AnimatablePhone;

import eu.quamera.passportreader.R;

import nl.galtatia.nfclocation.DeviceNFCLocation;

import app.nfc.NfcLocations;

/**
 * View that shows an animated phone
 */
public class PhoneAnimationView extends AnimatablePhone {

	public View screenView; //screen bar behind front image
	public View overlayView; //translucent overlay bar
	public ImageView soundImage;
	public ImageView checkmarkImage;
	/**
	 * When true, reset mirrors the whole content about the Y axis and puts the front image behind
	 * the touch point.
	 */
	public boolean flipped;

	public PhoneAnimationView(Context context) {
		super(context);
	}

	@Override
	public void init(Context context) {
		super.init(context);
		// This is skipped when the parent created no container or front image. Every added view
		// then stays null, and the null checks in the other methods rely on that.
		if (contentView != null && frontImage != null) {
			setInitialFrontImageResource(R.drawable.readid_svg_phone_front);
			setInitialBackImageResource(R.drawable.readid_svg_phone_back);
			// screen
			screenView = new View(context);
			RelativeLayout.LayoutParams screenViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			screenViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			screenView.setLayoutParams(screenViewLayoutParams);
			contentView.addView(screenView);

			// overlay
			overlayView = new View(context);
			RelativeLayout.LayoutParams overlayViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			overlayViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			overlayView.setLayoutParams(overlayViewLayoutParams);
			contentView.addView(overlayView);

			int progressBarColor = ReadIDData.getResourcesConfiguration().getProgressBarColor(context);

			screenView.setBackgroundColor(progressBarColor);
			overlayView.setBackgroundColor(progressBarColor);
			// The overlay uses the same colour as the screen bar but at 60% opacity, so it shows
			// as a paler band behind it.
			overlayView.setAlpha(0.6f);

			//sound image
			soundImage = new ImageView(context);
			soundImage.setAdjustViewBounds(true);
			soundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// This shares the front image's LayoutParams object, so the icon is sized and placed
			// like the phone image.
			soundImage.setLayoutParams(frontImage.getLayoutParams());
			soundImage.setImageResource(R.drawable.readid_svg_sound);
			contentView.addView(soundImage);
			//checkmark image
			checkmarkImage = new ImageView(context);
			checkmarkImage.setAdjustViewBounds(true);
			checkmarkImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			checkmarkImage.setLayoutParams(frontImage.getLayoutParams());
			checkmarkImage.setImageResource(R.drawable.readid_svg_checkmark);
			contentView.addView(checkmarkImage);
			//set default location
			setNFCLocation(NfcLocations.getDeviceNfcLocation(context));
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(screenView != null && overlayView != null) {
			// The bars are 75% of the phone image width and 2% of its height, truncated to int. A
			// 400x800 image gives bars of 300x16 px.
			int screenViewWidth = (int) (mainImageWidth * .75f);
			int screenViewHeight = (int) (mainImageHeight * .02f);
			screenView.getLayoutParams().width = screenViewWidth;
			screenView.getLayoutParams().height = screenViewHeight;
			overlayView.getLayoutParams().width = screenViewWidth;
			overlayView.getLayoutParams().height = screenViewHeight;

		}

	}

	@Override
	public void reset() {
		super.reset();
		// All added views must exist; before init, or when init skipped its setup, only the
		// parent's reset runs.
		if (contentView != null && frontImage != null && touchPoint != null && screenView != null && overlayView != null && soundImage != null && checkmarkImage != null) {
			screenView.setTranslationX(0);
			// The screen bar starts at zero width and double height, and createScreenAnimation
			// grows its X scale back to 1.
			screenView.setScaleX(0);
			screenView.setScaleY(2);
			screenView.setVisibility(View.INVISIBLE);
			overlayView.setVisibility(View.INVISIBLE);
			overlayView.setScaleY(2);
			screenView.setElevation(2);
			overlayView.setElevation(1);
			soundImage.setVisibility(View.INVISIBLE);
			soundImage.setScaleX(.5f);
			soundImage.setScaleY(.5f);
			// The sound icon starts one phone image width to the right at half size, level with
			// the touch point, which super.reset has already positioned.
			soundImage.setTranslationX(mainImageWidth);
			soundImage.setTranslationY(touchPoint.getTranslationY());
			checkmarkImage.setElevation(2);
			checkmarkImage.setVisibility(View.INVISIBLE);
			checkmarkImage.setScaleX(.35f);
			checkmarkImage.setScaleY(.35f);
			// Rotation is applied only when flipped; a later reset with flipped false leaves an
			// earlier 180 degree turn in place.
			if (flipped) {
				contentView.setRotationY(180);
				frontImage.setElevation(-1);
				touchPoint.setElevation(1);
			}
		}
	}

	/**
	 * This reveals checkmarkImage, not the sound image. The value animator carries no useful value
	 * and only times the updates that make the checkmark visible; nothing here hides it again
	 * before reset.
	 */
	public AnimatorSet createSoundAnimation() {
		ValueAnimator va = ValueAnimator.ofInt(0);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				// Only updates that arrive while the animator is running show the checkmark.
				if (animation.isRunning()) {
					if (checkmarkImage != null) {
						checkmarkImage.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(va);
		return animatorSet;
	}

	public Animator createScreenAnimation() {
		// The translation range is set in onAnimationStart from the bar's width, which onMeasure
		// has assigned by then.
		final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(screenView, RelativeLayout.TRANSLATION_X, 0);
		objectAnimator.setStartDelay(1);
		final AnimatorSet animatorSet = new AnimatorSet();
		// The set's interpolator applies to both children, so scale and shift stay in step and the
		// left edge stays fixed. For a 300 px bar at the halfway point, the scale is 0.5 and the
		// shift is -75 px, so the left edge is 150 px left of centre, the same as at the start and
		// the end.
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.playTogether(ObjectAnimator.ofFloat(screenView, RelativeLayout.SCALE_X, 0, 1), objectAnimator);
		animatorSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(final Animator animation) {
				if (screenView != null && overlayView != null) {
					// The width is read at start, so a 300 px bar slides in from -150 px.
					objectAnimator.setFloatValues(-.5f * screenView.getLayoutParams().width, 0);
					screenView.setVisibility(View.VISIBLE);
					overlayView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationCancel(final Animator animation) {
				if (screenView != null && overlayView != null) {
					screenView.setVisibility(View.INVISIBLE);
					overlayView.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				if (screenView != null && overlayView != null) {
					screenView.setVisibility(View.INVISIBLE);
					overlayView.setVisibility(View.INVISIBLE);
				}
			}
		});
		return animatorSet;
	}

	/**
	 * This shows soundImage while it runs and hides it on end or cancel; the value animator only
	 * supplies a duration.
	 */
	public Animator createCheckmarkAnimation() {
		final AnimatorSet as = new AnimatorSet();
		final ValueAnimator va = ValueAnimator.ofInt(1);
		as.play(va);
		as.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(final Animator animation) {
				if (soundImage != null) {
					soundImage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationCancel(final Animator animation) {
				if (soundImage != null) {
					soundImage.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				if (soundImage != null) {
					soundImage.setVisibility(View.INVISIBLE);
				}
			}
		});

		return as;
	}

	/**
	 * The location is wrapped so that the parent places the touch point at the offsets
	 * NfcLocationTouchPoint computes.
	 */
	public void setNFCLocation(DeviceNFCLocation location) {
		setTouchPointLocation(new NfcLocationTouchPoint(location));
	}
}
