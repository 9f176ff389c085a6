/*
 * Adds a data page and an inner back cover to the passport view, stacked on the front image's
 * layout, so the cover and page can swing open around their left edge. init creates and adds both
 * extra views and records their drawables. reset restores every layer's elevation, pivot, rotation
 * and translation and reapplies the recorded drawables. open builds a set that turns cover and
 * page to -180 degrees while the touch point turns from 180 to 0, and close plays that same set
 * backwards; InstructionView.start calls reset before playing.
 */
package com.pelmelin.core.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;

import eu.quamera.passportreader.R;

@Keep
public class AnimatableOpenablePassport extends AnimatablePassport {

  public ImageView pageImage;
  public ImageView backCoverImage;

  /**
   * Drawables recorded by the setInitial methods; they are applied only in reset, not when set.
   */
  private int pageImageResource, backCoverImageResource;

  public AnimatableOpenablePassport(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public AnimatableOpenablePassport(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AnimatableOpenablePassport(Context context) {
    super(context);
  }

  /**
   * Builds a fresh set from open and reverses its progress, so at fraction 0.25 each property sits
   * where open would be at 0.75: cover and page at -45 degrees.
   */
  public AnimatorSet close() {
    AnimatorSet animatorSet = open();
    animatorSet.setInterpolator(new ReverseInterpolator());
    return animatorSet;
  }

  @Override
  public void init(Context context) {
    super.init(context);
    // Without contentView and frontImage neither extra view is created, and reset then skips its
    // own setup because pageImage stays null.
    if (contentView != null && frontImage != null) {
      {
        pageImage = new ImageView(context);
        pageImage.setAdjustViewBounds(true);
        pageImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Taking the front image's layout params puts the page in the same place as the cover.
        pageImage.setLayoutParams(frontImage.getLayoutParams());
        contentView.addView(pageImage);
      }
      {
        backCoverImage = new ImageView(context);
        backCoverImage.setAdjustViewBounds(true);
        backCoverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        backCoverImage.setLayoutParams(frontImage.getLayoutParams());
        contentView.addView(backCoverImage);
      }
      {
        // These only record drawables; the page and back cover images are filled in by reset.
        setInitialFrontImageResource(R.drawable.readid_svg_passport_front);
        setInitialPageImageResource(R.drawable.readid_svg_passport_data_page);
        setInitialBackCoverImageResource(R.drawable.readid_svg_passport_back_inner);
        setInitialBackImageResource(R.drawable.readid_svg_passport_back);
      }
    }
  }

  public AnimatorSet open() {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        if (touchPoint != null) {
          touchPoint.setPivotX(touchPointWidth / 2.0f);
          touchPoint.setPivotY(touchPointWidth / 2.0f);
        }
      }
    });
    // The front drops from elevation 3 to 1 and the touch point rises from 1 to 3, so the touch
    // point ends above the turned cover; the page animator holds 2.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(frontImage, ImageView.ROTATION_Y, 0.0f, -180.0f),
        ObjectAnimator.ofFloat(frontImage, "elevation", 3.0f, 1.0f),
        ObjectAnimator.ofFloat(pageImage, ImageView.ROTATION_Y, 0.0f, -180.0f),
        ObjectAnimator.ofFloat(pageImage, "elevation", 2.0f, 2.0f),
        ObjectAnimator.ofFloat(touchPoint, ImageView.ROTATION_Y, 180.0f, 0.0f),
        ObjectAnimator.ofFloat(touchPoint, "elevation", 1.0f, 3.0f)
    );
    return animatorSet;
  }

  public AnimatorSet replaceBackCoverImageResource(@DrawableRes int resID) {
    return replaceImageResource(backCoverImage, resID);
  }

  public AnimatorSet replacePageImageResource(@DrawableRes int resID) {
    return replaceImageResource(pageImage, resID);
  }

  @Override
  public void reset() {
    super.reset();
    // Every layer must exist; otherwise only super.reset runs.
    if (frontImage != null && backImage != null && pageImage != null && backCoverImage != null && touchPoint != null) {
      pageImage.setImageResource(pageImageResource);
      backCoverImage.setImageResource(backCoverImageResource);
      // Stacking order before opening: front 3, page 2, touch point 1, back cover 0, back -1, so
      // the cover hides everything behind it.
      frontImage.setElevation(3.0f);
      pageImage.setElevation(2.0f);
      touchPoint.setElevation(1.0f);
      backCoverImage.setElevation(0.0f);
      backImage.setElevation(-1.0f);
      // A large camera distance reduces perspective distortion while the views rotate about Y.
      pageImage.setCameraDistance(10000.0f);
      backCoverImage.setCameraDistance(10000.0f);
      // A pivot at x 0 and y mainImageHeight puts the hinge on the left edge, so -180 degrees
      // swings each layer over to the left.
      frontImage.setPivotX(0.0f);
      pageImage.setPivotX(0.0f);
      // Example: mainImageWidth 400, touchPointWidth 100, translationX 50 gives pivot X 200 + 50 -
      // 50 = 200.
      touchPoint.setPivotX(mainImageWidth / 2.0f + touchPointWidth / 2.0f - touchPoint.getTranslationX());
      backCoverImage.setPivotX(0.0f);
      backImage.setPivotX(0.0f);
      frontImage.setPivotY(mainImageHeight);
      pageImage.setPivotY(mainImageHeight);
      touchPoint.setPivotY(mainImageHeight / 2.0f + touchPointWidth / 2.0f - touchPoint.getTranslationY());
      backCoverImage.setPivotY(mainImageHeight);
      backImage.setPivotY(mainImageHeight);
      frontImage.setRotationY(0.0f);
      pageImage.setRotationY(0.0f);
      // Starts flipped so that open turns it to face forward together with the cover.
      touchPoint.setRotationY(180.0f);
      // Shifting every layer right by mainImageWidth moves the hinge that far right, leaving room
      // on the left for the opened cover.
      frontImage.setTranslationX(mainImageWidth);
      pageImage.setTranslationX(mainImageWidth);
      backCoverImage.setTranslationX(mainImageWidth);
      backImage.setTranslationX(mainImageWidth);
      frontImage.setTranslationY(0.0f);
      pageImage.setTranslationY(0.0f);
      backCoverImage.setTranslationY(0.0f);
      backImage.setTranslationY(0.0f);
    }
  }

  public void setInitialBackCoverImageResource(@DrawableRes int resID) {
    backCoverImageResource = resID;
  }

  public void setInitialPageImageResource(@DrawableRes int resID) {
    pageImageResource = resID;
  }

}
